// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

public interface INodeRegion
{
	int getStart();

	/**
	 * Returns the offset after the region.
	 */
	int getEnd();

	int getLength();
}
