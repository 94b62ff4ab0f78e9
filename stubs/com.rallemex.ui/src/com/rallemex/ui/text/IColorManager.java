// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public interface IColorManager
{
	Color getColor(RGB rgb);
}
