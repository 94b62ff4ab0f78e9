// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.formatter;

import com.rallemex.as.core.compiler.InvalidInputException;
import com.rallemex.as.internal.compiler.parser.Scanner;

import java.util.Map;

import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class CodeFormatterUtil
{
	/**
	 * Formats statements: a line a statement, indented by brace depth from the level, with the
	 * line breaks and blank lines of the source kept, a // comment left at the end of its line,
	 * the * lines of a block comment aligned with its start and the spacing inside a line left
	 * alone.
	 * The result starts with its indentation and ends with a line delimiter where the source
	 * ends in one. Answers an edit of the range, or null when the source cannot be scanned.
	 */
	public static TextEdit reformat(int kind, String source, int offset, int length, int indentationLevel, String lineSeparator, Map options)
	{
		// One level of indentation: a tab, or js_indent_size spaces
		String unit = "\t";
		if (options != null && "space".equals(options.get("js_indent_char")))
		{
			unit = "";
			int size = Integer.parseInt((String)options.get("js_indent_size"));
			for (int i = 0; i < size; i++)
				unit += " ";
		}
		Scanner scanner = new Scanner();
		scanner.tokenizeComments = true;
		// Script in XML text writes '<' as "&lt;"; CDATA comes with the same kind, so entities are
		// always read as one character each
		scanner.flags = 4;
		scanner.setSource(source.substring(offset, offset + length).toCharArray());
		StringBuffer result = new StringBuffer();
		// Brace depth, the depth of parentheses (the ";" of a for header ends no statement), and
		// the end of the previous token, -1 before the first
		int depth = 0;
		int parens = 0;
		int previousEnd = -1;
		String previous = null;
		String indentation = "";
		try
		{
			for (int token = scanner.getNextToken(); token != Scanner.TokenNameEOF; token = scanner.getNextToken())
			{
				String text = scanner.getCurrentTokenString();
				int start = scanner.getCurrentTokenStartPosition();
				// A "}" stands at the depth of its "{"
				if ("}".equals(text))
					depth--;
				int breaks = 0;
				if (previousEnd >= 0)
				{
					// The white space between the tokens, kept as it is within a line
					String space = new String(scanner.source, previousEnd, start - previousEnd);
					breaks = countLines(space);
					boolean afterStatement = ";".equals(previous) && parens == 0;
					// After "}" a new line starts, but not before "else", "catch", "finally", the
					// "while" of a do loop, or the ")", "," or ";" that goes on the expression
					boolean afterBrace = "}".equals(previous) && ";,)".indexOf(text.charAt(0)) < 0 && !"else".equals(text)
						&& !"catch".equals(text) && !"finally".equals(text) && !"while".equals(text);
					// A // comment on the line of code stays at its end
					boolean trailingComment = text.startsWith("//");
					if (breaks == 0 && ("}".equals(text) || previous.startsWith("//") || (!trailingComment && ("{".equals(previous) || afterStatement || afterBrace))))
						breaks = 1;
					if (breaks == 0)
						result.append(space);
				}
				if (previousEnd < 0 || breaks > 0)
				{
					for (int i = 0; i < breaks; i++)
						result.append(lineSeparator);
					indentation = "";
					for (int i = 0; i < indentationLevel + depth; i++)
						indentation += unit;
					result.append(indentation);
				}
				// Example: "/**\n      * f\n*/" at a tab becomes "/**\n\t * f\n\t */"
				if (token == Scanner.TokenNameComment)
					text = text.replaceAll("(\r\n|\r|\n)[ \t]*\\*", lineSeparator + indentation + " *");
				result.append(text);
				if ("{".equals(text))
					depth++;
				else if ("(".equals(text))
					parens++;
				else if (")".equals(text))
					parens--;
				previous = text;
				previousEnd = scanner.getCurrentTokenEndPosition();
			}
		}
		catch (InvalidInputException x)
		{
			return null;
		}
		// A line break after the last token is kept as one delimiter
		if (previousEnd >= 0 && countLines(new String(scanner.source, previousEnd, scanner.eofPosition - previousEnd)) > 0)
			result.append(lineSeparator);
		return new ReplaceEdit(offset, length, result.toString());
	}

	/**
	 * Counts the line delimiters; "\r\n" counts once.
	 */
	private static int countLines(String space)
	{
		int lines = 0;
		for (int i = 0; i < space.length(); i++)
		{
			if (space.charAt(i) == '\n' || (space.charAt(i) == '\r' && (i + 1 == space.length() || space.charAt(i + 1) != '\n')))
				lines++;
		}
		return lines;
	}
}
