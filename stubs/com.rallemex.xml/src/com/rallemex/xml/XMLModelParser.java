// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

import com.rallemex.buffer.IBuffer;

import java.util.Map;

/**
 * A tolerant parser: an end tag closes the nearest open element of its name and leaves the
 * elements opened after it unclosed; an unclosed CDATA section or comment runs to the end.
 */
public class XMLModelParser
{
	private Map fSymbolTable;
	private IBuffer fBuffer;
	private int fLength;
	private XMLDocument fDocument;

	public XMLModelParser(Map symbolTable)
	{
		fSymbolTable = symbolTable;
	}

	/**
	 * Returns the parsed document, or null when it holds no node.
	 */
	public XMLDocument getDocument()
	{
		return fDocument.getChildrenCount() == 0 ? null : fDocument;
	}

	public void parse(IBuffer buffer)
	{
		fBuffer = buffer;
		fLength = buffer.getLength();
		fDocument = new XMLDocument(fLength);
		XMLNode current = fDocument;
		int i = 0;
		while (i < fLength)
		{
			// Text between the markup belongs to no node of its own
			if (buffer.get(i) != '<')
			{
				i++;
			}
			else if (startsWith(i, "<!--"))
			{
				// Node types: 8 a comment, 4 CDATA, 7 a processing instruction, 10 a declaration
				i = close(new XMLNode(8, current, i, 0), indexOf(i + 4, "-->"), 3);
			}
			else if (startsWith(i, "<![CDATA["))
			{
				int end = indexOf(i + 9, "]]>");
				i = close(new XMLCDATA(current, i, 0, end < fLength), end, 3);
			}
			else if (startsWith(i, "<?"))
			{
				i = close(new XMLNode(7, current, i, 0), indexOf(i + 2, "?>"), 2);
			}
			else if (startsWith(i, "<!"))
			{
				i = close(new XMLNode(10, current, i, 0), indexOf(i + 2, ">"), 1);
			}
			else if (startsWith(i, "</") && XMLUtils.isValidNameStartChar(get(i + 2)))
			{
				// The end tag runs to its ">" or, unclosed, to the end of the buffer
				int end = indexOf(i, ">");
				end = end < fLength ? end + 1 : fLength;
				String name = scanName(i + 2);
				for (XMLNode node = current; node instanceof XMLElement; node = node.getParent())
				{
					if (((XMLElement)node).getName().equals(name))
					{
						// the elements opened after it stay unclosed and end here
						for (; current != node; current = current.getParent())
							current.fRegion.fEnd = i;
						((XMLElement)node).fEndTag = new NodeRegion(i, end);
						node.fRegion.fEnd = end;
						current = node.getParent();
						break;
					}
				}
				i = end;
			}
			else if (XMLUtils.isValidNameStartChar(get(i + 1)))
			{
				XMLElement element = new XMLElement(scanName(i + 1), current, i);
				i = scanAttributes(element, i + 1 + element.getName().length());
				element.fStartTag = new NodeRegion(element.fRegion.fStart, i);
				element.fRegion.fEnd = i;
				// An empty element "<a/>" has no content; any other start tag opens one
				if (get(i - 2) != '/' || get(i - 1) != '>')
					current = element;
			}
			else
			{
				i++;
			}
		}
		// The elements still open at the end run to the end of the buffer
		for (; current != fDocument; current = current.getParent())
			current.fRegion.fEnd = fLength;
	}

	/**
	 * Ends the node after its closing string at end, whose length is given, or at the end of the
	 * buffer when it is not closed; returns the offset after the node.
	 */
	private int close(XMLNode node, int end, int closeLength)
	{
		node.fRegion.fEnd = end < fLength ? end + closeLength : fLength;
		return node.fRegion.fEnd;
	}

	/**
	 * Reads the attributes of a start tag and returns the offset after its end.
	 */
	private int scanAttributes(XMLElement element, int i)
	{
		while (i < fLength)
		{
			int ch = get(i);
			if (ch == '>')
				return i + 1;
			// A "<" ends an unclosed start tag before it
			if (ch == '<')
				return i;
			if (!XMLUtils.isValidNameStartChar(ch))
			{
				i++;
				continue;
			}
			String name = scanName(i);
			i = skipSpaces(i + name.length());
			// An attribute without a value is passed over
			if (get(i) != '=')
				continue;
			i = skipSpaces(i + 1);
			int quote = get(i);
			int start = i;
			if (quote == '"' || quote == '\'')
			{
				// To the closing quote, or to a "<" where the value is not closed
				for (i++; i < fLength && get(i) != quote && get(i) != '<'; i++);
				if (get(i) == quote)
					i++;
			}
			else
			{
				// An unquoted value runs to white space or the end of the tag
				for (; i < fLength && !XMLUtils.isSpace(get(i)) && get(i) != '>' && get(i) != '<'; i++);
			}
			// The value with its quotes; XMLAttr keeps its region relative to the start tag
			new XMLAttr(name, element, start, i);
		}
		return i;
	}

	private String scanName(int i)
	{
		int start = i;
		while (XMLUtils.isValidNameChar(get(i)))
			i++;
		String name = fBuffer.get(start, i - start);
		// Equal names share one string through the symbol table
		String symbol = (String)fSymbolTable.get(name);
		if (symbol == null)
			fSymbolTable.put(name, symbol = name);
		return symbol;
	}

	private int skipSpaces(int i)
	{
		while (XMLUtils.isSpace(get(i)))
			i++;
		return i;
	}

	private int get(int i)
	{
		return i < fLength ? fBuffer.get(i) : -1;
	}

	private boolean startsWith(int i, String s)
	{
		for (int j = 0; j < s.length(); j++)
		{
			if (get(i + j) != s.charAt(j))
				return false;
		}
		return true;
	}

	/**
	 * Returns the offset of the string from i on, or the length of the buffer.
	 */
	private int indexOf(int i, String s)
	{
		for (; i < fLength; i++)
		{
			if (startsWith(i, s))
				return i;
		}
		return fLength;
	}
}
