// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.internal.text;

/**
 * Replaces length characters at offset by text; a null text deletes them.
 */
public class CodeEdit
{
	public int offset;
	public int length;
	public String text;

	public CodeEdit(int offset, int length, String text)
	{
		this.offset = offset;
		this.length = length;
		this.text = text;
	}
}
