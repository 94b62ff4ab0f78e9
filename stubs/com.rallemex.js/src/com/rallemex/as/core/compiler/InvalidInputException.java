// Stand-in for the script scanner of the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.as.core.compiler;

/**
 * Thrown by the scanner on input it cannot read.
 */
public class InvalidInputException extends Exception
{
	public InvalidInputException(String message)
	{
		super(message);
	}
}
