// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.model;

import com.rallemex.as.internal.compiler.parser.BufferedScanner;

/**
 * The scripts of a document and the global object they run in.
 */
public interface ILexerContext
{
	/**
	 * Returns the scanners of all scripts of the document, or null when only the script at an
	 * offset is known.
	 */
	BufferedScanner[] getScripts();

	JSObject getGlobalForEdit();

	/**
	 * Returns the lexer provider of the script at the document offset.
	 */
	ILexerProvider getLexerProvider(int offset);
}
