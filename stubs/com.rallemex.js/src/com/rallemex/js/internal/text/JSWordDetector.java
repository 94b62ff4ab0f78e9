// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class JSWordDetector
{
	/**
	 * Returns the identifier around the offset, empty at the offset when there is none.
	 */
	public static IRegion findWord(IDocument document, int offset)
	{
		int start = offset;
		int end = offset;
		try
		{
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
				start--;
			while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end)))
				end++;
			// The name of an entity, as "amp" in "&amp;", is no identifier outside CDATA
			if (start > 0 && end < document.getLength() && document.getChar(end) == ';' && (document.getChar(start - 1) == '&'
				|| (start > 1 && document.getChar(start - 1) == '#' && document.getChar(start - 2) == '&')))
			{
				String before = document.get(0, start);
				int cdata = before.lastIndexOf("<![CDATA[");
				if (cdata < 0 || before.indexOf("]]>", cdata) >= 0)
					start = end = offset;
			}
		}
		catch (BadLocationException x)
		{
		}
		return new Region(start, end - start);
	}
}
