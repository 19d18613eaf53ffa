/*
 * Supplies the base address to which the selector appends a name parameter.
 */
package org.galmerix.lib.resource.view;

public interface UrlProvider
{
	String getUrl();
}
