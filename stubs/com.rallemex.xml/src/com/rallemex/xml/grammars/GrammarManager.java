// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.grammars;

import java.util.Hashtable;
import java.util.Map;

public class GrammarManager
{
	private static Map symbolTable = new Hashtable();

	/**
	 * Returns the table in which the parsers keep one instance of each name.
	 */
	public static Map getSymbolTable()
	{
		return symbolTable;
	}
}
