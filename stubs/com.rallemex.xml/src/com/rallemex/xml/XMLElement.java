// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

import java.util.ArrayList;
import java.util.List;

public class XMLElement extends XMLNode
{
	private String fName;
	NodeRegion fStartTag;
	NodeRegion fEndTag;
	List fAttrs = new ArrayList();

	XMLElement(String name, XMLNode parent, int start)
	{
		super(1, parent, start, start);
		fName = name;
	}

	public String getName()
	{
		return fName;
	}

	public INodeRegion getStartTagRegion()
	{
		return fStartTag;
	}

	/**
	 * Returns the region of the end tag, or null when the element is not closed by one.
	 */
	public INodeRegion getEndTagRegion()
	{
		return fEndTag;
	}

	public int getAttrCount()
	{
		return fAttrs.size();
	}

	public XMLAttr[] getAttrs()
	{
		return (XMLAttr[])fAttrs.toArray(new XMLAttr[fAttrs.size()]);
	}
}
