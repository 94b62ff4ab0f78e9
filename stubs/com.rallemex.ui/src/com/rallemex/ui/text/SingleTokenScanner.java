// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Gives one token, coloured by the key, for the whole range.
 */
public class SingleTokenScanner extends ConfigurableScanner
{
	public SingleTokenScanner(IColorManager colorManager, IPreferenceStore store, String key)
	{
		super(colorManager, store);
		setDefaultReturnToken(getToken(key));
	}
}
