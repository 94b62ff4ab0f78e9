// Stand-in for the script scanner of the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.as.internal.compiler.parser;

import com.rallemex.as.core.compiler.InvalidInputException;

/**
 * Tokenizer of JavaScript 1.6 source. Token positions are offsets in the source; the end is
 * exclusive.
 */
public class Scanner
{
	public static final int TokenNameEOF = 0;
	public static final int TokenNameIdentifier = 37;
	public static final int TokenNameKeyword = 38;
	public static final int TokenNameNumber = 39;
	public static final int TokenNameString = 40;
	public static final int TokenNameRegExp = 41;
	public static final int TokenNameOperator = 42;
	public static final int TokenNameComment = 43;

	private static final String KEYWORDS = " break case catch const continue default delete do else false finally for function if in instanceof new null return switch this throw true try typeof var void while with ";
	private static final String[] OPERATORS = {">>>=", "===", "!==", ">>>", "<<=", ">>=", "==", "!=", "<=", ">=", "&&", "||",
		"++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>"};
	private static final String OPERATOR_CHARS = "{}()[];,<>+-*/%&|^!~?:=.";

	public char[] source;
	/**
	 * Length of the source.
	 */
	public int eofPosition;
	public int startPosition;
	public int currentPosition;
	/**
	 * Whether getNextToken answers comments as tokens too.
	 */
	public boolean tokenizeComments;
	private int fLastToken;
	private String fLastOperator;

	public void setSource(char[] source)
	{
		this.source = source;
		eofPosition = source.length;
		currentPosition = 0;
		fLastToken = TokenNameEOF;
	}

	public int getCurrentTokenStartPosition()
	{
		return startPosition;
	}

	public int getCurrentTokenEndPosition()
	{
		return currentPosition;
	}

	public String getCurrentTokenString()
	{
		return new String(source, startPosition, currentPosition - startPosition);
	}

	public int getNextToken() throws InvalidInputException
	{
		for (;;)
		{
			while (currentPosition < eofPosition && Character.isWhitespace(source[currentPosition]))
				currentPosition++;
			startPosition = currentPosition;
			if (currentPosition >= eofPosition)
				return TokenNameEOF;
			char c = source[currentPosition];
			int token;
			if (c == '/' && peek(1) == '/')
			{
				while (currentPosition < eofPosition && source[currentPosition] != '\n' && source[currentPosition] != '\r')
					currentPosition++;
				recordComment(startPosition + 2, currentPosition);
				token = TokenNameComment;
			}
			else if (c == '/' && peek(1) == '*')
			{
				int end = indexOf("*/", currentPosition + 2);
				currentPosition = end < 0 ? eofPosition : end + 2;
				recordComment(startPosition + 2, end < 0 ? eofPosition : end);
				if (end < 0)
					throw new InvalidInputException("Unterminated_Comment");
				token = TokenNameComment;
			}
			else if (c == '"' || c == '\'')
			{
				token = scanString(c);
			}
			else if (Character.isJavaIdentifierStart(c))
			{
				while (currentPosition < eofPosition && Character.isJavaIdentifierPart(source[currentPosition]))
					currentPosition++;
				token = KEYWORDS.indexOf(" " + getCurrentTokenString() + " ") < 0 ? TokenNameIdentifier : TokenNameKeyword;
			}
			else if (Character.isDigit(c) || (c == '.' && Character.isDigit((char)peek(1))))
			{
				for (currentPosition++; currentPosition < eofPosition; currentPosition++)
				{
					char n = source[currentPosition];
					boolean exponent = (n == '+' || n == '-') && (source[currentPosition - 1] == 'e' || source[currentPosition - 1] == 'E') && source[startPosition + 1] != 'x';
					if (!Character.isLetterOrDigit(n) && n != '.' && !exponent)
						break;
				}
				token = TokenNameNumber;
			}
			else if (c == '/' && isRegExpAllowed())
			{
				token = scanRegExp();
			}
			else if (OPERATOR_CHARS.indexOf(c) >= 0)
			{
				currentPosition++;
				for (int i = 0; i < OPERATORS.length; i++)
				{
					if (startsWith(OPERATORS[i], startPosition))
					{
						currentPosition = startPosition + OPERATORS[i].length();
						break;
					}
				}
				fLastOperator = getCurrentTokenString();
				token = TokenNameOperator;
			}
			else
			{
				currentPosition++;
				throw new InvalidInputException("Invalid_Character");
			}
			if (token == TokenNameComment && !tokenizeComments)
				continue;
			if (token != TokenNameComment)
				fLastToken = token;
			return token;
		}
	}

	/**
	 * Called with the text range of each comment, its delimiters left out.
	 */
	protected void recordComment(int start, int end)
	{
	}

	private int scanString(char quote) throws InvalidInputException
	{
		for (currentPosition++; currentPosition < eofPosition; currentPosition++)
		{
			char c = source[currentPosition];
			if (c == '\\')
				currentPosition++;
			else if (c == quote)
			{
				currentPosition++;
				return TokenNameString;
			}
			else if (c == '\n' || c == '\r')
				break;
		}
		throw new InvalidInputException("Unterminated_String");
	}

	private int scanRegExp() throws InvalidInputException
	{
		boolean inClass = false;
		for (currentPosition++; currentPosition < eofPosition; currentPosition++)
		{
			char c = source[currentPosition];
			if (c == '\\')
				currentPosition++;
			else if (c == '[')
				inClass = true;
			else if (c == ']')
				inClass = false;
			else if (c == '\n' || c == '\r')
				break;
			else if (c == '/' && !inClass)
			{
				for (currentPosition++; currentPosition < eofPosition && Character.isJavaIdentifierPart(source[currentPosition]); currentPosition++);
				return TokenNameRegExp;
			}
		}
		throw new InvalidInputException("Unterminated_RegExp");
	}

	/**
	 * A '/' starts a regular expression where a value may start, that is not after a value.
	 */
	private boolean isRegExpAllowed()
	{
		switch (fLastToken)
		{
		case TokenNameIdentifier:
		case TokenNameNumber:
		case TokenNameString:
		case TokenNameRegExp:
			return false;
		case TokenNameOperator:
			return !")".equals(fLastOperator) && !"]".equals(fLastOperator);
		}
		return true;
	}

	private int peek(int distance)
	{
		int position = currentPosition + distance;
		return position < eofPosition ? source[position] : -1;
	}

	private boolean startsWith(String s, int position)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (position + i >= eofPosition || source[position + i] != s.charAt(i))
				return false;
		}
		return true;
	}

	private int indexOf(String s, int from)
	{
		for (int i = from; i < eofPosition; i++)
		{
			if (startsWith(s, i))
				return i;
		}
		return -1;
	}
}
