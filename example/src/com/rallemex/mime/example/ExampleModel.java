// Example caller of the abstract MIME editor classes: an editor of *.xhtml files whose <script> elements hold script.
package com.rallemex.mime.example;

import com.rallemex.as.internal.compiler.parser.BufferedScanner;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.js.model.ILexerProvider;
import com.rallemex.js.model.JSObject;
import com.rallemex.mime.text.IScriptDetector;
import com.rallemex.xml.XMLDocument;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLModel;
import com.rallemex.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;
import org.w3c.dom.Node;

/**
 * The model of an example document: its script elements are script.
 */
public class ExampleModel extends XMLModel implements ILexerContext, IScriptDetector
{
	public ExampleModel(IEditorInput input)
	{
		super(input);
	}

	/**
	 * Only the element name decides, compared exactly, so "SCRIPT" is not script; the name is the
	 * argument of equals, so a null name gives false.
	 */
	public boolean isScript(XMLElement elem)
	{
		return "script".equals(elem.getName());
	}

	/**
	 * Each call makes a new provider for this model and offset; getScripts uses it to turn an
	 * offset into a scanner.
	 */
	public ILexerProvider getLexerProvider(int offset)
	{
		return new ExampleLexerProvider(this, offset);
	}

	public Context getContext()
	{
		// The context is looked up from the editor input on every call, and getGlobalForEdit goes
		// through it.
		return Context.getContext(fInput);
	}

	public JSObject getGlobalForEdit()
	{
		return getContext().getGlobalForEdit();
	}

	/**
	 * Returns the scanners of the bodies and CDATA sections of the script elements.
	 */
	public BufferedScanner[] getScripts()
	{
		List scripts = new ArrayList();
		XMLDocument document = getDocument();
		if (document != null)
			addScripts(document, scripts);
		// A model without a document gives an empty array.
		return (BufferedScanner[])scripts.toArray(new BufferedScanner[scripts.size()]);
	}

	private void addScripts(XMLNode node, List scripts)
	{
		// Depth-first over the children; the walk does not go down into a script element, so
		// elements inside one are not searched.
		XMLNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof XMLElement && isScript((XMLElement)children[i]))
			{
				XMLElement script = (XMLElement)children[i];
				XMLNode[] sections = script.getChildren();
				for (int j = 0; j < sections.length; j++)
				{
					if (sections[j].getNodeType() == Node.CDATA_SECTION_NODE)
						addScript(sections[j].getRegion().getStart() + 9, scripts);
				}
				if (sections.length == 0)
					addScript(script.getStartTagRegion().getEnd(), scripts);
			}
			else
			{
				addScripts(children[i], scripts);
			}
		}
	}

	private void addScript(int offset, List scripts)
	{
		// A provider may give no lexer for the offset; such offsets are dropped, so the result
		// holds no null scanners.
		BufferedScanner lexer = getLexerProvider(offset).getLexer();
		if (lexer != null)
			scripts.add(lexer);
	}
}
