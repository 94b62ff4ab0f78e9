// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

public class XMLDocument extends XMLNode
{
	XMLDocument(int length)
	{
		super(9, null, 0, length);
	}
}
