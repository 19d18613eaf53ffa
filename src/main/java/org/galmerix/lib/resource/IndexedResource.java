/*
 * A Resource that also carries a public position index.
 */
package org.galmerix.lib.resource;

/**
 * 带索引的资源
 *
 */
public final class IndexedResource extends Resource
{
	public int index;
}
