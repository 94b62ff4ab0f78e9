// Example caller of the abstract MIME editor classes: an editor of *.xhtml files whose <script> elements hold script.
package com.rallemex.mime.example;

import com.rallemex.js.model.Context;
import com.rallemex.mime.text.LexerProvider;
import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.PositionInfo;
import com.rallemex.xml.XMLAttr;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLNode;

/**
 * Script lies in the body, a CDATA section or a comment of a script element, and in the value of
 * an on... attribute.
 */
public class ExampleLexerProvider extends LexerProvider
{
	public ExampleLexerProvider(ExampleModel model, int offset)
	{
		super(model, offset);
	}

	public Context getContext()
	{
		return ((ExampleModel)fModel).getContext();
	}

	/**
	 * For node type 3 the node itself is the element tested; for 4 and 5 its parent must be a
	 * script element.
	 */
	protected boolean isScript()
	{
		PositionInfo position = getPosition();
		XMLNode node = position.node;
		switch (position.nodeType)
		{
		case 3:
			return ((ExampleModel)fModel).isScript((XMLElement)node);
		case 4:
		case 5:
			return node.getParent() instanceof XMLElement && ((ExampleModel)fModel).isScript((XMLElement)node.getParent());
		// Attribute value regions are compared with the offset taken from the element's start, and
		// both ends are exclusive. An offset that falls in no value gives false.
		case 100:
			XMLAttr[] attrs = ((XMLElement)node).getAttrs();
			int offset = fOffset - node.getRegion().getStart();
			for (int i = 0; i < attrs.length; i++)
			{
				INodeRegion value = attrs[i].getValueRegion();
				if (value.getStart() < offset && offset < value.getEnd())
					return attrs[i].getName().startsWith("on");
			}
		}
		return false;
	}
}
