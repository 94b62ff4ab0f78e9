// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the model, typed by its DOM code: 1 element, 2 attribute, 4 CDATA, 7 processing
 * instruction, 8 comment, 9 document, 10 declaration. Text is not a node.
 */
public class XMLNode
{
	private int fType;
	private XMLNode fParent;
	private List fChildren = new ArrayList();
	NodeRegion fRegion;

	XMLNode(int type, XMLNode parent, int start, int end)
	{
		fType = type;
		fParent = parent;
		fRegion = new NodeRegion(start, end);
		if (parent != null && type != 2)
			parent.fChildren.add(this);
	}

	public int getNodeType()
	{
		return fType;
	}

	public INodeRegion getRegion()
	{
		return fRegion;
	}

	public int getChildrenCount()
	{
		return fChildren.size();
	}

	public XMLNode[] getChildren()
	{
		return (XMLNode[])fChildren.toArray(new XMLNode[fChildren.size()]);
	}

	public XMLNode getParent()
	{
		return fParent;
	}
}
