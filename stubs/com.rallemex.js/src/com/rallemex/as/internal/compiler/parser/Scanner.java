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
	private static final String[] ENTITIES = {"amp", "lt", "gt", "quot", "apos"};
	private static final String ENTITY_CHARS = "&<>\"'";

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
	/**
	 * Flag 4 reads XML entities, such as "&lt;", as the characters they stand for; positions stay
	 * those of the source.
	 */
	public int flags;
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
			while (currentPosition < eofPosition && Character.isWhitespace(charAt(currentPosition)))
				currentPosition = next(currentPosition);
			startPosition = currentPosition;
			if (currentPosition >= eofPosition)
				return TokenNameEOF;
			char c = charAt(currentPosition);
			int token;
			// A comment runs to the end of its line, or to "*/"; recordComment gets its text
			// without the two opening characters
			if (c == '/' && peek(1) == '/')
			{
				while (currentPosition < eofPosition && charAt(currentPosition) != '\n' && charAt(currentPosition) != '\r')
					currentPosition = next(currentPosition);
				recordComment(next(next(startPosition)), currentPosition);
				token = TokenNameComment;
			}
			else if (c == '/' && peek(1) == '*')
			{
				int end = indexOf("*/", next(next(currentPosition)));
				currentPosition = end < 0 ? eofPosition : match("*/", end);
				recordComment(next(next(startPosition)), end < 0 ? eofPosition : end);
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
				while (currentPosition < eofPosition && Character.isJavaIdentifierPart(charAt(currentPosition)))
					currentPosition = next(currentPosition);
				// KEYWORDS has a space before and after each word, so "in" matches no part of "int"
				token = KEYWORDS.indexOf(" " + getCurrentTokenString() + " ") < 0 ? TokenNameIdentifier : TokenNameKeyword;
			}
			else if (Character.isDigit(c) || (c == '.' && Character.isDigit((char)peek(1))))
			{
				// Digits, letters (hexadecimal, exponents) and dots; a sign only right after the
				// "e" of a decimal exponent, as in 1e+5, and not in 0xe+5
				char previous = c;
				for (currentPosition = next(currentPosition); currentPosition < eofPosition; currentPosition = next(currentPosition))
				{
					char n = charAt(currentPosition);
					boolean exponent = (n == '+' || n == '-') && (previous == 'e' || previous == 'E') && charAt(next(startPosition)) != 'x';
					if (!Character.isLetterOrDigit(n) && n != '.' && !exponent)
						break;
					previous = n;
				}
				token = TokenNameNumber;
			}
			// A "/" left after the comments and numbers is a division or a regular expression
			else if (c == '/' && isRegExpAllowed())
			{
				token = scanRegExp();
			}
			else if (OPERATOR_CHARS.indexOf(c) >= 0)
			{
				// One character, or the longest operator that starts here: OPERATORS is sorted by
				// length, so ">>>=" wins over ">>"
				currentPosition = next(currentPosition);
				for (int i = 0; i < OPERATORS.length; i++)
				{
					int end = match(OPERATORS[i], startPosition);
					if (end >= 0)
					{
						currentPosition = end;
						break;
					}
				}
				fLastOperator = getCurrentTokenString();
				token = TokenNameOperator;
			}
			else
			{
				currentPosition = next(currentPosition);
				throw new InvalidInputException("Invalid_Character");
			}
			// A comment is passed over where comments are not tokens, and never counts as the
			// last token that isRegExpAllowed looks at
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
		for (currentPosition = next(currentPosition); currentPosition < eofPosition; currentPosition = next(currentPosition))
		{
			char c = charAt(currentPosition);
			if (c == '\\')
				currentPosition = next(currentPosition);
			else if (c == quote)
			{
				currentPosition = next(currentPosition);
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
		for (currentPosition = next(currentPosition); currentPosition < eofPosition; currentPosition = next(currentPosition))
		{
			char c = charAt(currentPosition);
			if (c == '\\')
				currentPosition = next(currentPosition);
			else if (c == '[')
				inClass = true;
			else if (c == ']')
				inClass = false;
			else if (c == '\n' || c == '\r')
				break;
			else if (c == '/' && !inClass)
			{
				// The flags after the closing "/", as in /ab+c/g
				for (currentPosition = next(currentPosition); currentPosition < eofPosition && Character.isJavaIdentifierPart(charAt(currentPosition)); currentPosition = next(currentPosition));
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
		int position = currentPosition;
		for (int i = 0; i < distance; i++)
			position = next(position);
		return position < eofPosition ? charAt(position) : -1;
	}

	/**
	 * Answers the character at the position: the one that an entity stands for, or the source's.
	 */
	private char charAt(int position)
	{
		int c = entity(position);
		return c < 0 ? source[position] : (char)c;
	}

	/**
	 * Answers the position after the character at the position, past all of an entity.
	 */
	private int next(int position)
	{
		return entity(position) < 0 ? position + 1 : semicolon(position) + 1;
	}

	/**
	 * Answers the character that the entity at the position stands for where flag 4 is set, or
	 * -1 where there is none. Example: "&#x41;" and "&#65;" stand for 'A'.
	 */
	private int entity(int position)
	{
		if ((flags & 4) == 0 || position >= eofPosition || source[position] != '&')
			return -1;
		int end = semicolon(position);
		if (end < 0)
			return -1;
		String name = new String(source, position + 1, end - position - 1);
		for (int i = 0; i < ENTITIES.length; i++)
		{
			if (ENTITIES[i].equals(name))
				return ENTITY_CHARS.charAt(i);
		}
		try
		{
			// "#x" takes hexadecimal digits and "#" decimal ones; a negative number is none
			if (name.startsWith("#x"))
				return Integer.parseInt(name.substring(2), 16);
			if (name.startsWith("#"))
				return Integer.parseInt(name.substring(1));
		}
		catch (NumberFormatException x)
		{
		}
		return -1;
	}

	/**
	 * Answers the position of the ';' that ends an entity name at the position, or -1. No name
	 * is longer than "#x10FFFF".
	 */
	private int semicolon(int position)
	{
		for (int i = position + 1; i < eofPosition && i <= position + 9; i++)
		{
			if (source[i] == ';')
				return i;
		}
		return -1;
	}

	/**
	 * Answers the position after s where the characters from the position are s, else -1.
	 */
	private int match(String s, int position)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (position >= eofPosition || charAt(position) != s.charAt(i))
				return -1;
			position = next(position);
		}
		return position;
	}

	private int indexOf(String s, int from)
	{
		for (int i = from; i < eofPosition; i = next(i))
		{
			if (match(s, i) >= 0)
				return i;
		}
		return -1;
	}
}
