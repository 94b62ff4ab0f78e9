// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.internal.text;

import com.rallemex.xml.editors.XMLEditor;

import java.util.LinkedList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;
import org.eclipse.jface.text.formatter.FormattingContextProperties;
import org.eclipse.jface.text.formatter.IFormattingContext;

/**
 * Formats the model of the editor's document with the formatter that createFormatter gives.
 */
public class XMLFormattingStrategy extends ContextBasedFormattingStrategy
{
	protected XMLEditor fEditor;
	private LinkedList fDocuments = new LinkedList();
	private LinkedList fRegions = new LinkedList();

	public XMLFormattingStrategy(XMLEditor editor)
	{
		fEditor = editor;
	}

	public void formatterStarts(IFormattingContext context)
	{
		super.formatterStarts(context);
		fDocuments.addLast(context.getProperty(FormattingContextProperties.CONTEXT_MEDIUM));
		fRegions.addLast(context.getProperty(FormattingContextProperties.CONTEXT_PARTITION));
	}

	public void format()
	{
		super.format();
		IDocument document = (IDocument)fDocuments.removeFirst();
		Position region = (Position)fRegions.removeFirst();
		try
		{
			createFormatter().format(document, fEditor.getModel().getDocument(), region.getOffset() + region.getLength());
		}
		catch (BadLocationException x)
		{
		}
	}

	public void formatterStops()
	{
		super.formatterStops();
		fDocuments.clear();
		fRegions.clear();
	}

	protected XMLFormatter createFormatter()
	{
		return new XMLFormatter();
	}
}
