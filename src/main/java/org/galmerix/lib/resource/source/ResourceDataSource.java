/*
 * Supplies resources by position, with getCount giving the valid range.
 */
package org.galmerix.lib.resource.source;

import org.galmerix.lib.resource.Resource;

public interface ResourceDataSource 
{
	int getCount();
	Resource getResource(int position);
}
