// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import com.rallemex.ui.text.ConfigurableScanner;
import com.rallemex.ui.text.IColorManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours JSDoc comments by js_doc and their @ tags by js_doc_tag.
 */
public class JSDocScanner extends ConfigurableScanner
{
	public JSDocScanner(IColorManager colorManager, IPreferenceStore store)
	{
		super(colorManager, store);
		setRules(new IRule[] {new WordRule(new IWordDetector()
		{
			public boolean isWordStart(char c)
			{
				return c == '@';
			}

			public boolean isWordPart(char c)
			{
				return Character.isLetter(c);
			}
		}, getToken("js_doc_tag"))});
		setDefaultReturnToken(getToken("js_doc"));
	}
}
