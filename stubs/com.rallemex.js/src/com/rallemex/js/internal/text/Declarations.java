// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import com.rallemex.as.core.compiler.InvalidInputException;
import com.rallemex.as.internal.compiler.parser.BufferedScanner;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.js.editors.JSItem;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.js.model.ILexerProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Point;

/**
 * Finds the names that scripts declare: var and function names and parameters.
 */
public class Declarations
{
	// What the next identifier is: nothing, a var name, a function name, or (after the name) the
	// "(" and then the parameters of a function
	private static final int NONE = 0;
	private static final int VAR = 1;
	private static final int FUNCTION = 2;
	private static final int PARAMETERS_START = 3;
	private static final int PARAMETERS = 4;

	/**
	 * Returns the declarations of the scripts of the context, or of the script at the offset
	 * when the context does not know all, as JSItems in document offsets.
	 */
	public static List collect(ILexerContext context, int offset)
	{
		BufferedScanner[] scripts = context.getScripts();
		if (scripts == null)
		{
			ILexerProvider provider = context.getLexerProvider(offset);
			BufferedScanner lexer = provider == null ? null : provider.getLexer();
			scripts = lexer == null ? new BufferedScanner[0] : new BufferedScanner[] {lexer};
		}
		List items = new ArrayList();
		for (int i = 0; i < scripts.length; i++)
			collect(scripts[i], items);
		return items;
	}

	private static void collect(BufferedScanner scanner, List items)
	{
		// from the start, wherever an earlier reader left the scanner
		scanner.setSource(scanner.source);
		int expected = NONE;
		for (;;)
		{
			int token;
			try
			{
				token = scanner.getNextToken();
			}
			catch (InvalidInputException x)
			{
				// the scanner has moved past what it cannot read
				continue;
			}
			if (token == Scanner.TokenNameEOF)
				return;
			String text = scanner.getCurrentTokenString();
			if (token == Scanner.TokenNameIdentifier && expected != NONE && expected != PARAMETERS_START)
			{
				// Example: "a" at 4 in a script at 100 gives the inclusive range 104 to 104
				int start = scanner.getSourceOffset() + scanner.getCurrentTokenStartPosition();
				items.add(new JSItem(text, new Point(start, start + text.length() - 1)));
				// A function name is followed by its parameters, a parameter by the next one
				expected = expected == FUNCTION ? PARAMETERS_START : expected == PARAMETERS ? PARAMETERS : NONE;
			}
			else if ("var".equals(text))
				expected = VAR;
			else if ("function".equals(text))
				expected = FUNCTION;
			else if ("(".equals(text) && (expected == FUNCTION || expected == PARAMETERS_START))
				expected = PARAMETERS;
			// Only the "," between parameters keeps the state; "var a, b" declares a alone
			else if (!",".equals(text) || expected != PARAMETERS)
				expected = NONE;
		}
	}

	/**
	 * Returns the declaration of the identifier at the offset, when the offset is in script.
	 */
	public static JSItem find(ILexerContext context, IDocument document, int offset) throws BadLocationException
	{
		IRegion word = JSWordDetector.findWord(document, offset);
		ILexerProvider provider = word.getLength() == 0 ? null : context.getLexerProvider(offset);
		if (provider == null || provider.getLexer() == null)
			return null;
		String name = document.get(word.getOffset(), word.getLength());
		List items = collect(context, offset);
		for (int i = 0; i < items.size(); i++)
		{
			if (name.equals(((JSItem)items.get(i)).name))
				return (JSItem)items.get(i);
		}
		return null;
	}

	/**
	 * Returns the line of the declaration, with the /** comment right before it when there is one.
	 */
	public static String describe(IDocument document, JSItem item) throws BadLocationException
	{
		IRegion line = document.getLineInformationOfOffset(item.range.x);
		int start = line.getOffset();
		String before = document.get(0, start);
		int end = before.length();
		// The comment counts only when nothing but white space lies between it and the line
		while (end > 0 && Character.isWhitespace(before.charAt(end - 1)))
			end--;
		int comment = before.lastIndexOf("/**");
		if (comment >= 0 && before.indexOf("*/", comment) == end - 2)
			start = document.getLineOffset(document.getLineOfOffset(comment));
		return document.get(start, line.getOffset() + line.getLength() - start).trim();
	}
}
