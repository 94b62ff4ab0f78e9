// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

class NodeRegion implements INodeRegion
{
	int fStart;
	int fEnd;

	NodeRegion(int start, int end)
	{
		fStart = start;
		fEnd = end;
	}

	public int getStart()
	{
		return fStart;
	}

	public int getEnd()
	{
		return fEnd;
	}

	public int getLength()
	{
		return fEnd - fStart;
	}
}
