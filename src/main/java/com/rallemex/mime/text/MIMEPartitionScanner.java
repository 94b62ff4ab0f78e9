/*
 * Splits a document into partitions for XML markup (tags, attribute values, comments, CDATA,
 * processing instructions, doctype) and for JavaScript held in a script element or a CDATA section
 * (code, strings, comments, JSDoc, regular expressions). fState holds the current state, an int
 * that indexes tokens and decides how each character is read. setPartialRange must be called
 * first: it resets the per-scan fields and rebuilds the state from the content type of the
 * partition being resumed. nextToken0 reads characters from fScanner until one ends the current
 * state, then calls preFix, which returns that state's token, stores the next state and credits
 * characters already read to the next token. getParentState gives the state a partition falls back
 * to when it ends, and the doctype helpers consume a whole declaration in one step.
 */
package com.rallemex.mime.text;

import com.rallemex.ui.text.BufferedDocumentScanner;
import com.rallemex.xml.XMLUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Partition token scanner for MIME documents containing XML markup with
 * embedded JavaScript.
 */
public class MIMEPartitionScanner implements IPartitionTokenScanner, MIMEPartitions {

	/**
	 * Gives the state that encloses a state, used when a partition ends: the XML states 1 to 5 and
	 * both JavaScript containers fall back to 0, an attribute value (6) to its tag (5), and each
	 * JavaScript string, comment, JSDoc or regexp state to the container it opened in; unlisted
	 * states give 0.
	 */
	public static int getParentState(int state) {
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return 0;
		case 6:
			return 5;
		case S_JS:
		case S_JS_CDATA:
			return 0;
		// JavaScript inside a script element
		case S_JS_COMMENT:
		case S_JS_MULTI_COMMENT:
		case S_JS_JAVADOC:
		case S_JS_STRING:
		case S_JS_REGEXP:
			return S_JS;
		// JavaScript inside a CDATA section
		case S_CDATA_COMMENT:
		case S_CDATA_MULTI_COMMENT:
		case S_CDATA_JAVADOC:
		case S_CDATA_STRING:
		case S_CDATA_REGEXP:
			return S_JS_CDATA;
		}
		return 0;
	}

	/**
	 * Holds one token per state: entry 0 has null data and stands for the default state, and entry
	 * i carries TYPES[i], so every state number used in this class is an index here.
	 */
	protected static final IToken[] tokens = {
			new Token(null),
			new Token(TYPES[1]),
			new Token(TYPES[2]),
			new Token(TYPES[3]),
			new Token(TYPES[4]),
			new Token(TYPES[5]),
			new Token(TYPES[6]),
			new Token(TYPES[7]),
			new Token(TYPES[8]),
			new Token(TYPES[9]),
			new Token(TYPES[10]),
			new Token(TYPES[11]),
			new Token(TYPES[12]),
			new Token(TYPES[13]),
			new Token(TYPES[14]),
			new Token(TYPES[15]),
			new Token(TYPES[16]),
			new Token(TYPES[17]),
			new Token(TYPES[18]), };

	/**
	 * Only the low 16 bits of the argument select the entry.
	 */
	protected static final IToken getToken(int token) {
		return tokens[token & 0xFFFF];
	}

	/**
	 * Reverses the partition types, turning the content type of an existing partition into the
	 * state scanning resumes in; null and any unlisted type give the default state 0.
	 */
	public static int getState(String contentType) {
		if(contentType == null)
			return 0;
		if("__xml_tag".equals(contentType))
			return 5;
		if("__xml_attr_value".equals(contentType))
			return 6;
		if("__xml_cdata".equals(contentType))
			return 4;
		if("__xml_comment".equals(contentType))
			return 3;
		if("__xml_pi".equals(contentType))
			return 1;
		if("__xml_doctype".equals(contentType))
			return 2;

		if("__js_elem".equals(contentType))
			return S_JS;
		if("__js_cdata".equals(contentType))
			return S_JS_CDATA;

		if("__js_string".equals(contentType))
			return S_JS_STRING;
		if("_js_c_string".equals(contentType))
			return S_CDATA_STRING;

		if("__js_multiline_comment".equals(contentType))
			return S_JS_MULTI_COMMENT;
		if("_js_c_multi_comment".equals(contentType))
			return S_CDATA_MULTI_COMMENT;
		if("__js_jsdoc".equals(contentType))
			return S_JS_JAVADOC;
		if("_js_c_doc".equals(contentType))
			return S_CDATA_JAVADOC;
		if("__js_singleline_comment".equals(contentType))
			return S_JS_COMMENT;
		if("_js_c_comment".equals(contentType))
			return S_CDATA_COMMENT;
		if("__js_regexp".equals(contentType))
			return S_JS_REGEXP;
		if("_js_c_regexp".equals(contentType))
			return S_CDATA_REGEXP;
		return 0;

	}

	/**
	 * Holds the characters read by scanName; it is replaced by one twice as large when a name
	 * fills it.
	 */
	protected char[] fNameBuffer = new char[256];
	/**
	 * Positions from getOffset and passed to getChar are document offsets, the same scale as
	 * fTokenOffset.
	 */
	protected final BufferedDocumentScanner fScanner = new BufferedDocumentScanner(2048);
	private int fState;
	private int fTokenOffset;
	private int fTokenLength;
	/**
	 * Counts characters already read that belong to the next token; nextToken0 starts the next
	 * token's length from this value.
	 */
	private int fPrefixLength;
	/**
	 * Holds the previous character; it is set to 0 after an escaped backslash so that the second
	 * backslash escapes nothing.
	 */
	private int fLast;
	private String fPartitioning;
	/**
	 * Holds the quote that opened the current attribute value; only the same character closes it.
	 */
	private int fAttrQuote;
	/**
	 * Holds the document offset of a start tag's name, just after its '<', for isScriptTag; it is
	 * -1 for end tags and when no tag is open.
	 */
	private int fTagStart;
	private int fJavaQuote;

	/**
	 * The partitioning name is used to look up existing partitions through IDocumentExtension3;
	 * null selects "__dftl_partitioning".
	 */
	public MIMEPartitionScanner(String partitioning) {
		if (partitioning == null) {
			this.fPartitioning = "__dftl_partitioning";
		} else {
			this.fPartitioning = partitioning;
		}
	}

	public int getTokenLength() {
		return fTokenLength;
	}

	public int getTokenOffset() {
		return fTokenOffset;
	}

	/**
	 * Tokens of length zero are dropped; they arise when a boundary falls at a token's start, e.g.
	 * a quote that opens a string exactly where the previous token ended.
	 */
	public IToken nextToken() {
		IToken token = nextToken0();
		while (fTokenLength == 0 && (token != Token.EOF)) {
			token = nextToken0();
		}
		return token;
	}

	public void setRange(IDocument document, int offset, int length) {
		setPartialRange(document, offset, length, null, -1);
	}

	/**
	 * Prepares to resume at offset inside a partition that starts at partitionOffset: the text
	 * between them becomes a prefix of the first token, so that token starts at the partition
	 * start. Example: partitionOffset 100 and offset 120 give fTokenOffset 100 and a prefix of 20.
	 */
	public void setPartialRange(IDocument document, int offset, int length,
			String contentType, int partitionOffset) {
		fJavaQuote = 0;
		fAttrQuote = 0;
		fTokenLength = 0;
		fTagStart = -1;
		fLast = -1;
		this.fTokenOffset = partitionOffset;
		this.fPrefixLength = offset - partitionOffset;
		fScanner.setRange(document, offset, length);
		if (offset > 0 && offset == partitionOffset
				&& contentType == "__dftl_partition_content_type") {// 分区首部
			// When resuming exactly at the start of a default-content partition past offset 0, the
			// state is taken from the partition the document currently reports at that offset
			// instead of from contentType.
			ITypedRegion partition = null;
			try {
				partition = getPartition(document, offset);
			} catch (BadLocationException ex) {
			}
			if (partition == null)
				fState = getState(contentType);
			else {
				fState = getState(partition.getType());
				// An attribute value partition begins with its quote, so the character at the
				// partition start becomes the closing quote.
				if (fState == 6) {
					try {
						fAttrQuote = document.getChar(partition.getOffset());
					} catch (BadLocationException e) {
						fAttrQuote = '"';
					}
				}
			}
		} else
		{
			fState = getState(contentType);
			// A string or attribute value partition begins with its own quote, so that character is
			// read back as the closing quote. '"' is assumed if it cannot be read.
			if (partitionOffset > 0) {
				switch (fState) {
				case S_JS_STRING:
				case S_CDATA_STRING:
				case 6:
					try {
						fJavaQuote = document.getChar(partitionOffset);
					} catch (BadLocationException e) {
						fJavaQuote = '"';
					}
					// an attribute value closes on fAttrQuote
					if (fState == 6)
						fAttrQuote = fJavaQuote;
					break;
				}
			}
		}

		// A doctype is not resumed midway: scanning restarts at the partition start with no prefix
		// in state 0, so the '<' case reads the whole declaration again; a negative partition
		// offset is clamped to 0.
		if (2 == fState) {
			fPrefixLength = 0;
			int doctypeOffset = partitionOffset;
			if (doctypeOffset < 0)
				doctypeOffset = 0;
			fScanner.setRange(document, doctypeOffset, length);
			fState = getParentState();
		}
	}

	/**
	 * Looks up the partition under this scanner's partitioning name when the document supports
	 * IDocumentExtension3, giving null if that partitioning is unknown there; other documents
	 * answer from their own partitioning.
	 */
	protected ITypedRegion getPartition(IDocument document, int offset)
			throws BadLocationException {
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 implementation = (IDocumentExtension3) document;
			try {
				return implementation.getPartition(fPartitioning, offset, false);
			} catch (BadPartitioningException ex) {
			}
			return null;
		}
		return document.getPartition(offset);
	}

	protected final int getParentState() {
		return getParentState(fState);
	}

	/**
	 * Ends the current token: token is the type returned for the characters counted so far, state
	 * is where scanning continues, last becomes fLast, and fixLength characters already read start
	 * the next token. Example: in a tag, '"' is dropped from the tag token and preFix(5, 6, '"',
	 * 1) makes the attribute value token begin with that quote.
	 */
	protected final IToken preFix(int token, int state, int last, int fixLength) {
		this.fPrefixLength = fixLength;
		this.fLast = last;
		this.fState = state;
		return getToken(token);
	}

	/**
	 * Moves the offset past the previous token, starts the new one at the carried prefix, then
	 * counts each character read into the token until one ends the current state.
	 */
	protected IToken nextToken0() {
		fTokenOffset += fTokenLength;
		fTokenLength = fPrefixLength;
		// Regexp states need no per-character dispatch here; scanRegExp reads the whole literal.
		switch (fState) {
		case S_JS_REGEXP:
		case S_CDATA_REGEXP:
			return scanRegExp();
		}
		for (;;) {
			int ch = fScanner.read();
			if (ch != -1)
				++fTokenLength;
			WHILE_CHAR: switch (ch) {
			case -1:
			{
				// At end of input the characters counted so far are returned as a last token of
				// the current state; the following call then returns EOF.
				if(fTokenLength > 0)//超出文档
					return preFix(fState, getParentState(), -1, 0);
				fPrefixLength = 0;
				return Token.EOF;
			}
			// A single-line comment ends with the newline included; a string ends there too unless
			// a backslash precedes the newline, which continues it on the next line.
			case '\n':
				switch (fState) {
				case S_JS_COMMENT:
				case S_CDATA_COMMENT:
					return preFix(fState, getParentState(), ch, 0);
				case S_JS_STRING:
				case S_CDATA_STRING:
					if (fLast == '\\') {
						fLast = 0;
						// continue skips the fLast update at the loop's end, so fLast stays 0.
						continue;
					}
					return preFix(fState, getParentState(), ch, 0);
				}
				break;
			// Two CRs in a row end a comment or string after the first: the second is removed from
			// this token and becomes a one-character prefix of the next. A CR after a backslash in
			// a string keeps fLast at '\\', so in "\\\r\n" the following newline also continues
			// the string.
			case '\r':
				if (fLast == '\r') {
					switch (fState) {
					case S_JS_COMMENT:
					case S_JS_STRING:
					case S_CDATA_COMMENT:
					case S_CDATA_STRING:
						--fTokenLength;
						return preFix(fState, getParentState(), ch, 1);
					}
					break;
				}
				if (fLast == '\\') {
					switch (fState) {
					case S_JS_STRING:
					case S_CDATA_STRING:
						continue;
					}
				}
				break;
			// In a tag a quote opens an attribute value, and in a JavaScript container it opens a
			// string, each time carried as a one-character prefix; in a value or string only the
			// matching quote closes, included in the token, and for strings only when no backslash
			// precedes it.
			case '\'':
			case '"':
				switch (fState) {
				case 5:
					fAttrQuote = ch;
					--fTokenLength;
					return preFix(fState, 6, ch, 1);
				case 6:
					if (ch == fAttrQuote)
						return preFix(fState, 5, ch, 0);
					break;
				case S_JS:
				case S_JS_CDATA:
					--fTokenLength;
					fJavaQuote = ch;
					return preFix(fState, fState == S_JS ? S_JS_STRING : S_CDATA_STRING, ch, 1);
				case S_JS_STRING:
				case S_CDATA_STRING:
					if (ch == fJavaQuote && fLast != '\\')
						return preFix(fState, getParentState(), ch, 0);
					break;
				}
				break;
			case '&':
				switch (fState) {
				case S_JS:
				case S_JS_STRING:
				{
					// &quot; and &apos; act as string quotes inside a script element
					int quote = 0;
					if (fScanner.skipString("quot;"))
						quote = '"';
					else if (fScanner.skipString("apos;"))
						quote = '\'';
					if (quote == 0)
						break;
					// Opening a string removes the '&' from the code token and gives the whole
					// six-character entity to the string as prefix. Inside a string, skipString
					// consumed "quot;" or "apos;" without counting them, so 5 is added, and only
					// the entity matching fJavaQuote closes the string.
					switch (fState) {
					case S_JS:
						--fTokenLength;
						fJavaQuote = quote;
						return preFix(fState, S_JS_STRING, ch, 6);
					case S_JS_STRING:
						fTokenLength += 5;
						if (quote == fJavaQuote)
							return preFix(fState, getParentState(), ';', 0);
						break;
					}
					break;
				}
				}
				break;
			case '*':
				switch (fState) {
				case S_JS:
				case S_JS_CDATA:
					if (fLast == '/')
					{
						fTokenLength-=2;
						return preFix(fState, fState == S_JS ? S_JS_MULTI_COMMENT : S_CDATA_MULTI_COMMENT, ch, 2);
					}
					break;
				case S_JS_MULTI_COMMENT:
				case S_CDATA_MULTI_COMMENT:
					if (fTokenLength == 3)
						fState = fState == S_JS_MULTI_COMMENT ? S_JS_JAVADOC : S_CDATA_JAVADOC;
					break;
				}
				break;
			case '/':
			{
				switch (fState) {
				case 0:
					// "</" followed by a name start character begins an end tag: the token
					// restarts at the '<' with length 2, and fTagStart is -1 because an end tag
					// cannot open script.
					if(fLast == '<' && XMLUtils.isValidNameStartChar(fScanner.peekChar()))
					{
						fTagStart = -1;
						fTokenOffset += fTokenLength-2;
						fTokenLength = 2;
						fState = 5;
					}
					break;
				case S_JS:
					{
					// In script code a '/' opens a comment when followed by '*' or '/', consuming
					// that character, or a regexp when isRegExp accepts the text before it; "/<"
					// is left to the '<' case, which makes that test itself.
					int ch2 = fScanner.peekChar();
					switch(ch2)
					{
					case '*':
						--fTokenLength;
						fScanner.read();
						return preFix(fState, S_JS_MULTI_COMMENT, ch, 2);
					case '/':
						--fTokenLength;
						fScanner.read();
						return preFix(fState, S_JS_COMMENT, ch, 2);
					case '<':
						break;
					default:
						// If code precedes the slash, that code token ends here and the regexp
						// starts with the slash as its one-character prefix; at the token's start
						// the regexp is scanned at once.
						if (isRegExp(0)) {
							if (fTokenLength > 1) {//前向预读
								--fTokenLength;
								return preFix(fState, S_JS_REGEXP, ch, 1);
							}
							fState = S_JS_REGEXP;
							return scanRegExp();
						}
					}
					}
					break;
				case S_JS_CDATA:
					{
						int ch2 = fScanner.peekChar();
						switch(ch2)
						{
						case '*':
							--fTokenLength;
							fScanner.read();
							return preFix(fState, S_CDATA_MULTI_COMMENT, ch, 2);
						case '/':
							--fTokenLength;
							fScanner.read();
							return preFix(fState, S_CDATA_COMMENT, ch, 2);
						case ']':
							{
								// end of the CDATA section
								int off = fScanner.getOffset();
								// "/]]>" ends the CDATA section, so the labeled break skips the
								// regexp test and the '>' case later matches the "]]>".
								if (fScanner.getChar(off + 1) == ']' && fScanner.getChar(off + 2) == '>')
									break WHILE_CHAR;
								break;
							}
						}
						if (isRegExp(0)) {
							if (fTokenLength > 1) {//前向预读
								--fTokenLength;
								return preFix(fState, S_CDATA_REGEXP, ch, 1);
							}
							fState = S_CDATA_REGEXP;
							return scanRegExp();
						}
					}
					break;
				case S_JS_MULTI_COMMENT:
				case S_CDATA_MULTI_COMMENT:
					if (fLast == '*' && fTokenLength > 2)
						return preFix(fState, getParentState(), ch, 0);
					break;
				case S_JS_JAVADOC:
				case S_CDATA_JAVADOC:
					if (fLast == '*')
					{
						if (fTokenLength > 4)
							return preFix(fState, getParentState(), ch, 0);
						return preFix(fState == S_JS_JAVADOC ? S_JS_MULTI_COMMENT : S_CDATA_MULTI_COMMENT, getParentState(), ch, 0);
					}
					break;
				}
			}
				break;
			case '<':
				switch (fState) {
				case 0:
					// Text read in state 0 gets no token of its own: the offset jumps to this '<'
					// so any markup token starts there. Example: for "ab<x" the token is at offset
					// 2 with length 1 before x is read.
					fTokenOffset += fTokenLength - 1;
					fTokenLength = 1;
					// "<!--" enters comment state with length 4, while "<!-" without the second
					// dash stays in state 0; "<![CDATA[" enters CDATA with length 9; "<!DOCTYPE"
					// is consumed whole by scanDoctypeDecl and returned as a doctype token at
					// once.
					if (fScanner.skipChar('!')) {
						fTokenLength++;
						if (fScanner.skipChar('-')) {
							fTokenLength++;
							if (fScanner.skipChar('-')) {
								fTokenLength++;
								fState = 3;
							}
							break;
						} else if (fScanner.skipString("[CDATA[")) {
							fState = 4;
							fTokenLength = 9;
							break;
						} else if (fScanner.skipString("DOCTYPE")) {
							fTokenLength = 9;
							scanDoctypeDecl();
							return preFix(2, 0, ch, 0);
						}
					} else if (fScanner.skipChar('?')) {
						fTokenLength = 2;
						fState = 1;
						break;
					} else if (XMLUtils.isValidNameStartChar(fScanner.peekChar())) {
						fState = 5;
						fTagStart = fTokenOffset+1;
					}
					break;
				case 1:
				case 3:
				case 4:
				case S_JS_CDATA:
					break;
				case S_JS:
				{
					// In script code "<![CDATA[" opens a JavaScript CDATA section with those nine
					// characters as prefix.
					int ch2 = fScanner.peekChar();
					if(ch2 == '!' && fScanner.skipString("![CDATA["))
					{
						--fTokenLength;
						return preFix(fState, S_JS_CDATA, '[', 9);
					}
					// A '<' not followed by '/' or a name start is an operator, unless it follows
					// a slash the '/' case deferred; isRegExp(1) then looks one character further
					// back, and "/<" opens the regexp.
					if(ch2 != '/' && !XMLUtils.isValidNameStartChar(ch2))
					{
						if (fLast == '/' && isRegExp(1)) {
							if (fTokenLength > 2) {//前向预读
								fTokenLength -=2;
								return preFix(fState, S_JS_REGEXP, ch, 2);
							}
							fState = S_JS_REGEXP;
							return scanRegExp();
						}
						break;
					}
					// Any other '<' ends the script block; it is unread so state 0 reads it again
					// as markup.
					--fTokenLength;
					fScanner.unread();
					return preFix(fState, 0, fLast, 0);
				}
				default:
				{
					// In tags, attribute values and JavaScript substates of a script element, '<'
					// ends the partition and is unread for state 0; inside JavaScript in a CDATA
					// section it stays text.
					int pState = getParentState();
					if(pState != S_JS_CDATA && pState != 4)
					{
						--fTokenLength;
						fScanner.unread();
						return preFix(fState, 0, fLast, 0);
					}
					break;
				}
				}
				break;
			case '>':
				switch (fState) {
				case 1:
					if (fLast == '?')
						return preFix(fState, getParentState(), ch, 0);
					break;
				case 3:
					if (fLast == '-') {
						// With fLast '-', the character two places before '>' in the document
						// confirms "-->".
						if (fScanner.getChar(fTokenOffset + fTokenLength - 3) == '-')
							return preFix(fState, getParentState(), ch, 0);
					}
					break;
				case 4:
				case S_JS_CDATA:
					if (fLast == ']') {
						// The same check confirms "]]>" ending a CDATA section.
						if (fScanner.getChar(fTokenOffset + fTokenLength - 3) == ']')
							return preFix(fState, getParentState(), ch, 0);
					}
					break;
				case 5:
					// The tag ends with its '>'; a start tag that is not self-closing continues as
					// script only when isScriptTag accepts its name offset, otherwise scanning
					// returns to state 0.
					if(fLast != '/' && fTagStart > 0 && isScriptTag(fTagStart))
						return preFix(fState, S_JS, ch, 0);
					fTagStart = -1;
					return preFix(fState, 0, ch, 0);
				case S_CDATA_COMMENT:
				case S_CDATA_MULTI_COMMENT:
				case S_CDATA_JAVADOC:
				case S_CDATA_STRING:
					if (fLast == ']') {
						// "]]>" inside a JavaScript string or comment within CDATA ends both that
						// partition and the section: the three characters leave this token, the
						// '>' is unread, and "]]" becomes a two-character prefix of the next
						// token, whose state is the parent of the JavaScript CDATA state, 0.
						if (fScanner.getChar(fTokenOffset + fTokenLength - 3) == ']') {
							fScanner.unread();
							fTokenLength -= 3;
							return preFix(fState, getParentState(getParentState()), ']', 2);
						}
					}
					break;
				}
				break;
			case '\\':
				// An escaped backslash resets fLast so it escapes nothing: in 'a\\' the quote
				// after the two backslashes still closes the string.
				if (fLast == '\\') {
					switch (fState) {
					case S_JS_STRING:
					case S_CDATA_STRING:
						fLast = 0;
						continue;
					}
				}
				break;
			}
			fLast = ch;
		}
	}

	/**
	 * Returns true when at least one space was consumed; the scanner is left on the first
	 * non-space, or at end of input.
	 */
	protected boolean skipSpaces() {
		int ch = fScanner.read();
		if (XMLUtils.isSpace(ch)) {
			do {
				ch = fScanner.read();
				if (ch == -1)
					return true;
			} while (XMLUtils.isSpace(ch));
			fScanner.unread();
			return true;
		}
		if (ch != -1)
			fScanner.unread();
		return false;
	}

	/**
	 * Reads an XML name starting at the current character into fNameBuffer; returns null when no
	 * name start character is there, consuming nothing.
	 */
	protected String scanName() {
		int idx = 0;
		int ch = fScanner.peekChar();
		if (XMLUtils.isValidNameStartChar(ch)) {
			fScanner.scanChar();
			fNameBuffer[idx++] = (char) ch;
			for (;;) {
				ch = fScanner.peekChar();
				if (!XMLUtils.isValidNameChar(ch))
					break;
				fScanner.scanChar();
				// When full the buffer doubles: a 256-character name grows it to 512 before the
				// 257th character is stored.
				if (idx == fNameBuffer.length) {
					char[] temp = new char[idx << 1];
					System.arraycopy(fNameBuffer, 0, temp, 0, idx);
					fNameBuffer = temp;
				}
				fNameBuffer[idx++] = (char) ch;
			}
		}
		if (idx > 0)
			return new String(fNameBuffer, 0, idx);
		return null;
	}

	/**
	 * Skips the rest of a declaration through its '>', ignoring '>' inside quotes; a '<' stops it
	 * before that character, within quotes too unless maybeDTDDecl is set.
	 */
	protected void scanDecl(boolean maybeDTDDecl) {
		int ch = -1;
		int quote = -1;
		for (;;) {
			ch = fScanner.read();
			switch (ch) {
			case '>':
				if (quote == -1)
					return;
				break;
			case '<':
				if (maybeDTDDecl) {
					if (quote == -1) {
						// open angle bracket is allowed in the
						// internal subset but is not allowed
						// within a quoted string.
						fScanner.unread();// step back
						return;
					}
				} else {
					// open angle bracket is not allowed in declaration
					fScanner.unread();// step back
					return;
				}
				break;
			case -1:
				return;
			case '\'':
			case '"':
				// Only the quote that opened a literal closes it; the other kind inside it is
				// text.
				if (quote == ch) {
					quote = -1;
				}
				else if (quote == -1)
					quote = ch;
			}
		}
	}

	/**
	 * Returns with the '>' of "-->" consumed, tracking the last two characters read; end of input
	 * also stops it.
	 */
	protected void scanComment() {
		// scan until we hit "-->"
		int dash = -1;
		int dash2 = -1;
		int ch = -1;
		for (;;) {
			ch = fScanner.read();
			if (ch == '>' && dash == '-' && dash2 == '-')
				return;
			dash2 = dash;
			dash = ch;
			if (ch == -1)
				break;
		}
	}

	/**
	 * Returns with the '>' of "?>" consumed, or at end of input.
	 */
	protected void scanPI() {
		int ch = -1;
		int question = -1;
		for (;;) {
			ch = fScanner.read();
			if (ch == '>' && question == '?')
				return;
			question = ch;
			if (ch == -1)
				break;
		}
	}

	/**
	 * Reads a quoted literal and returns its content, consuming the closing quote; a '<' stops it
	 * and is unread, and null means no opening quote or an empty literal.
	 */
	protected String scanLiteral() {
		final int quote = fScanner.peekChar();
		if (quote != '\'' && quote != '"')
			return null;
		fScanner.scanChar();
		StringBuffer value = new StringBuffer();
		int ch;
		for (;;) {
			ch = fScanner.scanChar();
			if (ch == quote)// finished
				break;
			if (ch == '<') {
				fScanner.unread();
				break;
			}
			if (ch == -1)
				break;
			value.append((char) ch);
		}
		if (value.length() > 0)
			return value.toString();
		return null;
	}

	/**
	 * When the doctype has no root name, scanName has already read the keyword, so it is matched
	 * by name as well as by skipString.
	 */
	protected void scanExternalID(String rootElementName) {
		// PUBLIC
		if ("PUBLIC".equals(rootElementName) || fScanner.skipString("PUBLIC")) {
			skipSpaces();
			// PubidLiteral
			scanLiteral();
			skipSpaces();
			// SystemLiteral
			scanLiteral();
			return;
		}
		// SYSTEM
		if ("SYSTEM".equals(rootElementName) || fScanner.skipString("SYSTEM")) {
			skipSpaces();// required
			// SystemLiteral
			scanLiteral();
		}
	}

	/**
	 * Skips an internal DTD subset, passing over comments, declarations and processing
	 * instructions inside it.
	 */
	protected void scanDTDInternalSubset() {
		for (;;) {
			int ch = fScanner.read();
			switch (ch) {
			case -1:
				return;
			case '<':
				if (fScanner.skipChar('!')) {
					if (fScanner.skipString("--"))
						scanComment();
					else
						scanDecl(true);
					break;
				}
				if (fScanner.skipChar('?'))
					scanPI();
				break;
			case ']':
				// After ']', characters are skipped until '>' is consumed, a '<' is unread, or
				// input ends.
				do {
					ch = fScanner.read();
					if (ch == '>')
						return;
					if (ch == '<') {
						fScanner.unread();// Step back
						return;
					}
				} while (ch != -1);
				break;
			}
		}
	}

	/**
	 * Consumes a whole doctype declaration after "<!DOCTYPE" and adds the characters read to the
	 * token. Example: 9 counted for "<!DOCTYPE" plus 20 more read gives fTokenLength 29.
	 */
	protected void scanDoctypeDecl() {
		int t = fTokenLength;
		int opos = fScanner.getOffset();
		// S Name S ('PUBLIC' S PubidLiteral S SystemLiteral | 'SYSTEM' S SystemLiteral)? S ('[' intSubset ']' S)? '>'
		skipSpaces();// required
		String rootElementName = scanName();
		if (skipSpaces()) {// skip S
			scanExternalID(rootElementName);
			skipSpaces();
		}

		if (fScanner.skipChar('['))// ([S] intSubset ']' [S])?
			scanDTDInternalSubset();
		else
			scanDecl(false);// skipSpaces().skipChar('>')
		fTokenLength = t + fScanner.getOffset() - opos;
	}

	/**
	 * Decides from a start tag's name offset whether the tag opens script; returning false keeps
	 * the content after every tag in state 0.
	 */
	protected boolean isScriptTag(int offset) {
		// no tag starts a script block by default
		return false;
	}

	protected IToken scanRegExp() {
		// With no prefix, the first character read is taken as the opening slash.
		if (fTokenLength == 0) {
			if (fScanner.read() == -1) {
				fPrefixLength = 0;
				return Token.EOF;
			}
			++fTokenLength;
		}
		int ch = -1;
		int last = fLast;
		boolean inClass = false;
		for (;;) {
			ch = fScanner.read();
			++fTokenLength;
			switch (ch) {
			// End of input falls through to the newline case: an unterminated literal ends there,
			// the newline counted but the end of input not.
			case -1:
				--fTokenLength;
			case '\n':
				return preFix(fState, getParentState(), 0, 0);
			case '\r':
				if (last == '\r') {
					--fTokenLength;
					return preFix(fState, getParentState(), ch, 1);
				}
				break;
			case ']':
				// In a CDATA section "]]>" ends the literal before the first ']', which becomes
				// the next token's prefix.
				if (fState == S_CDATA_REGEXP) {
					if (fScanner.peekChar() == ']') {
						int off = fScanner.getOffset();
						if (fScanner.getChar(off + 1) == '>') {
							--fTokenLength;
							return preFix(fState, getParentState(), ch, 1);
						}
					}
				}
				if (last != '\\')
					inClass = false;
				ch = 0;
				break;
			default:
				// An escaped character sets last to 0, so in /a\\/ the final slash is not escaped
				// and closes the literal.
				if (last == '\\') {// escaped character
					ch = 0;
					break;
				}
				// A '/' inside a character class is text: /[/]/ ends at its third slash.
				if (ch == '/') {
					if (!inClass) {
						// end of the literal, consume the flags
						loop: for (;;) {
							switch (fScanner.read()) {
							default:
								fScanner.unread();
								break loop;
							case -1:
								return preFix(fState, getParentState(), 0, 0);
							case 'g':
							case 'i':
							case 'm':
								++fTokenLength;
								continue loop;
							}
						}
						return preFix(fState, getParentState(), 0, 0);
					}
				} else if (ch == '[')
					inClass = true;
			}
			last = ch;
		}
	}

	/**
	 * Decides whether a slash opens a regexp from the nearest non-whitespace character before it,
	 * starting beforeStart characters further back. Examples: "a /b" is division, "x = /b/" a
	 * regexp since the operator breaks the loop, "i++ / 2" division, "a - /b/" a regexp, and "}
	 * /x/" a regexp. Reaching offset 0 also gives a regexp; the character at offset 0 is never
	 * examined.
	 */
	protected boolean isRegExp(int beforeStart) {
		int off = fScanner.getOffset() - 2 - beforeStart;
		while (off > 0) {
			int ch = fScanner.getChar(off--);
			switch (ch) {
			case '}':
			case -1:
				return true;

			case '-':
			case '+':
				return fScanner.getChar(off) != ch;

			case ']':
			case ')':
			case '"':
			case '\'':
				return false;

			default:
				if (!((ch >= '0' && ch <= '9') || Character.isJavaIdentifierPart((char) ch)))
					if (Character.isWhitespace((char) ch))
						continue;
					else
						break;
				return false;
			}
			break;
		}
		return true;
	}

}
