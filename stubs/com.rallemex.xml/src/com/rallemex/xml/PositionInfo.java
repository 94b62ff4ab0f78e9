// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

/**
 * Where an offset lies, as XMLUtils.findNode tells it: nodeType 1 in a tag of element node, 3 in
 * the text body of element node, 4 in CDATA node, 5 in comment node, 100 in an attribute value of
 * element node, 0 anywhere else.
 */
public class PositionInfo
{
	public XMLNode node;
	public int nodeType;
}
