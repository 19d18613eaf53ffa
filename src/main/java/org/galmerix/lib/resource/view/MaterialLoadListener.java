/*
 * Receives a fetched material URL string, or a failure signal.
 */
package org.galmerix.lib.resource.view;

public interface MaterialLoadListener 
{
	public void onLoaded(String string);
	public void onFailed();
}
