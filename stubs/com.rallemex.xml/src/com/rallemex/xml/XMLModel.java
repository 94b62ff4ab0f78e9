// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml;

import com.rallemex.buffer.DocumentBuffer;
import com.rallemex.buffer.IBuffer;
import com.rallemex.ui.util.Compatibility;
import com.rallemex.xml.grammars.GrammarManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.ui.IEditorInput;

/**
 * The parsed model of the document of an editor input, parsed again when the document has
 * changed.
 */
public class XMLModel
{
	protected IEditorInput fInput;
	private IDocument fDocument;
	private long fStamp;
	private IBuffer fBuffer;
	private XMLDocument fRoot;

	public XMLModel(IEditorInput input)
	{
		fInput = input;
	}

	public void setDocument(IDocument document)
	{
		fDocument = document;
	}

	private void reconcile()
	{
		long stamp = ((IDocumentExtension4)fDocument).getModificationStamp();
		if (fBuffer == null || stamp != fStamp)
		{
			XMLModelParser parser = new XMLModelParser(GrammarManager.getSymbolTable());
			fBuffer = new DocumentBuffer(this, fDocument);
			parser.parse(fBuffer);
			fRoot = parser.getDocument();
			fStamp = stamp;
		}
	}

	public IBuffer getBuffer()
	{
		reconcile();
		return fBuffer;
	}

	/**
	 * Returns the root of the model, or null when the document holds no node.
	 */
	public XMLDocument getDocument()
	{
		reconcile();
		return fRoot;
	}

	public IPath getPath()
	{
		try
		{
			return Compatibility.getPath(fInput);
		}
		catch (CoreException x)
		{
			return null;
		}
	}
}
