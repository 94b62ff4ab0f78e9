// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.editors;

import org.eclipse.swt.graphics.Point;

/**
 * A declared item of a script; range x is its document offset and y its inclusive end.
 */
public class JSItem
{
	public String name;
	public Point range;

	public JSItem(String name, Point range)
	{
		this.name = name;
		this.range = range;
	}
}
