// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

public class XMLUtils
{
	public static void findNode(XMLModel model, int offset, PositionInfo info)
	{
		XMLDocument document = model.getDocument();
		if (document != null)
			findNode(document, offset, info);
	}

	/**
	 * Fills info with the innermost node around the offset; see PositionInfo.
	 */
	public static void findNode(XMLNode root, int offset, PositionInfo info)
	{
		// Between the children of an element the offset lies in its body, position type 3
		info.node = root.getNodeType() == 1 ? root : null;
		info.nodeType = root.getNodeType() == 1 ? 3 : 0;
		XMLNode[] children = root.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			XMLNode child = children[i];
			INodeRegion region = child.getRegion();
			int start = region.getStart();
			int end = region.getEnd();
			switch (child.getNodeType())
			{
			case 1:
				XMLElement element = (XMLElement)child;
				INodeRegion endTag = element.getEndTagRegion();
				// Right after the start of an element up to its end; the end offset itself only
				// where the element is open to the end, with no end tag and some content
				if (offset <= start || offset > end || (offset == end && (endTag != null || element.getStartTagRegion().getEnd() == end)))
					break;
				info.node = element;
				// In the start tag: type 1, or 100 inside the quotes of an attribute value, whose
				// region is relative to the start of the tag
				if (offset < element.getStartTagRegion().getEnd())
				{
					info.nodeType = 1;
					XMLAttr[] attrs = element.getAttrs();
					for (int j = 0; j < attrs.length; j++)
					{
						INodeRegion value = attrs[j].getValueRegion();
						if (offset > start + value.getStart() && offset < start + value.getEnd())
							info.nodeType = 100;
					}
				}
				// In the end tag past its "<"
				else if (endTag != null && offset > endTag.getStart())
					info.nodeType = 1;
				else
					findNode(element, offset, info);
				return;
			case 4:
				// Between "<![CDATA[" and "]]>", or to the end of an unclosed section
				if (offset >= start + 9 && (offset <= end - 3 || (offset <= end && !((XMLCDATA)child).isClosed())))
				{
					info.node = child;
					info.nodeType = 4;
					return;
				}
				break;
			case 8:
				// Between "<!--" and "-->": position type 5
				if (offset >= start + 4 && offset <= end - 3)
				{
					info.node = child;
					info.nodeType = 5;
					return;
				}
				break;
			}
		}
	}

	public static boolean isValidNameStartChar(int ch)
	{
		return ch >= 0 && (Character.isLetter((char)ch) || ch == '_' || ch == ':');
	}

	public static boolean isValidNameChar(int ch)
	{
		return isValidNameStartChar(ch) || (ch >= 0 && Character.isDigit((char)ch)) || ch == '-' || ch == '.';
	}

	public static boolean isSpace(int ch)
	{
		return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
	}
}
