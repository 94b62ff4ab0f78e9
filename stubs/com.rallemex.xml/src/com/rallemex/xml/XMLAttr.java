// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

public class XMLAttr extends XMLNode
{
	private String fName;
	private NodeRegion fValueRegion;

	XMLAttr(String name, XMLElement owner, int valueStart, int valueEnd)
	{
		super(2, owner, valueStart, valueEnd);
		fName = name;
		int tagStart = owner.getRegion().getStart();
		fValueRegion = new NodeRegion(valueStart - tagStart, valueEnd - tagStart);
		owner.fAttrs.add(this);
	}

	public String getName()
	{
		return fName;
	}

	/**
	 * Returns the region of the value with its quotes, relative to the start of the owner's start
	 * tag.
	 */
	public INodeRegion getValueRegion()
	{
		return fValueRegion;
	}
}
