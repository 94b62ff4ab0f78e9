// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.buffer;

public interface IBuffer
{
	int getLength();

	char get(int offset);

	String get(int offset, int length);
}
