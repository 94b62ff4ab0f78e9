// Stand-in for the com.rallemex.js plug-in, which cannot be had here.
package com.rallemex.js.internal.text;

import com.rallemex.ui.text.ConfigurableScanner;
import com.rallemex.ui.text.IColorManager;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours script code: keywords by js_keyword, the rest by js_default.
 */
public class JSCodeScanner extends ConfigurableScanner
{
	private static final String KEYWORDS = "break case catch const continue default delete do else false finally for function if in instanceof new null return switch this throw true try typeof var void while with";

	public JSCodeScanner(IColorManager colorManager, IPreferenceStore store)
	{
		super(colorManager, store);
		WordRule rule = new WordRule(new IWordDetector()
		{
			public boolean isWordStart(char c)
			{
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c)
			{
				return Character.isJavaIdentifierPart(c);
			}
		}, getToken("js_default"));
		for (StringTokenizer tokenizer = new StringTokenizer(KEYWORDS); tokenizer.hasMoreTokens();)
			rule.addWord(tokenizer.nextToken(), getToken("js_keyword"));
		setRules(new IRule[] {rule});
		setDefaultReturnToken(getToken("js_default"));
	}
}
