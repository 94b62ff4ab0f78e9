// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.model;

import com.rallemex.as.internal.compiler.parser.BufferedScanner;

/**
 * Gives the scanner of one script.
 */
public interface ILexerProvider
{
	BufferedScanner getLexer();

	/**
	 * Returns the script context of the document, or null.
	 */
	Context getContext();
}
