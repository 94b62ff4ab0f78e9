// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import com.rallemex.ui.text.IColorManager;
import com.rallemex.ui.text.SingleTokenScanner;

import org.eclipse.jface.preference.IPreferenceStore;

public class JSCommentScanner extends SingleTokenScanner
{
	public JSCommentScanner(IColorManager colorManager, IPreferenceStore store, String key)
	{
		super(colorManager, store, key);
	}
}
