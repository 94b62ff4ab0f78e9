// Stand-in for the com.rallemex.xml plug-in, which cannot be had here.
package com.rallemex.xml.internal.text;

import com.rallemex.ui.text.IColorManager;
import com.rallemex.ui.text.SingleTokenScanner;

import org.eclipse.jface.preference.IPreferenceStore;

public class XMLCommentScanner extends SingleTokenScanner
{
	public XMLCommentScanner(IColorManager colorManager, IPreferenceStore store, String key)
	{
		super(colorManager, store, key);
	}
}
