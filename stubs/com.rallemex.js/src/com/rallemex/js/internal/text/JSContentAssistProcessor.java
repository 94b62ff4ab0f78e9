// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import com.rallemex.js.editors.JSItem;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.js.model.JSObject;
import com.rallemex.ui.text.IResetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes the names that the scripts declare and the names of the global object, or after
 * "Name." the members of Name, that start with the identifier before the offset. The names are
 * kept until reset, at the end of a session.
 */
public class JSContentAssistProcessor implements IContentAssistProcessor, IResetable
{
	private ILexerContext fContext;
	private char[] fActivationCharacters;
	private Set fNames;

	public JSContentAssistProcessor(ILexerContext context, Partitioner partitioner)
	{
		fContext = context;
	}

	public void setActivationCharacters(char[] characters)
	{
		fActivationCharacters = characters;
	}

	public void reset()
	{
		fNames = null;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		IDocument document = viewer.getDocument();
		List proposals = new ArrayList();
		try
		{
			int start = offset;
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
				start--;
			String prefix = document.get(start, offset - start);
			Iterator names;
			if (start > 0 && document.getChar(start - 1) == '.')
			{
				int qualifier = start - 1;
				while (qualifier > 0 && Character.isJavaIdentifierPart(document.getChar(qualifier - 1)))
					qualifier--;
				JSObject global = fContext.getGlobalForEdit();
				JSObject object = global == null ? null : global.get(document.get(qualifier, start - 1 - qualifier));
				names = Arrays.asList(object == null ? new String[0] : object.getMemberNames()).iterator();
			}
			else
			{
				names = getNames(offset).iterator();
			}
			while (names.hasNext())
			{
				String name = (String)names.next();
				if (name.startsWith(prefix))
					proposals.add(new CompletionProposal(name, start, prefix.length(), name.length()));
			}
		}
		catch (BadLocationException x)
		{
		}
		return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	private Set getNames(int offset)
	{
		if (fNames == null)
		{
			fNames = new TreeSet();
			List items = Declarations.collect(fContext, offset);
			for (int i = 0; i < items.size(); i++)
				fNames.add(((JSItem)items.get(i)).name);
			JSObject global = fContext.getGlobalForEdit();
			if (global != null)
				fNames.addAll(Arrays.asList(global.getMemberNames()));
		}
		return fNames;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return fActivationCharacters;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}
}
