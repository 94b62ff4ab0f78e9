// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

public class XMLCDATA extends XMLNode
{
	private boolean fClosed;

	XMLCDATA(XMLNode parent, int start, int end, boolean closed)
	{
		super(4, parent, start, end);
		fClosed = closed;
	}

	public boolean isClosed()
	{
		return fClosed;
	}
}
