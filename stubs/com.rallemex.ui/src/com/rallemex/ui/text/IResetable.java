// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

public interface IResetable
{
	void reset();
}
