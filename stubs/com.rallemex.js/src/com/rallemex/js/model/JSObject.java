// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * A named object and its members.
 */
public class JSObject
{
	private String fName;
	private Map fMembers = new TreeMap();

	public JSObject(String name)
	{
		fName = name;
	}

	public String getName()
	{
		return fName;
	}

	public JSObject get(String name)
	{
		return (JSObject)fMembers.get(name);
	}

	public void put(JSObject member)
	{
		fMembers.put(member.getName(), member);
	}

	/**
	 * Returns the names of the members in order.
	 */
	public String[] getMemberNames()
	{
		return (String[])fMembers.keySet().toArray(new String[fMembers.size()]);
	}
}
