// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;

/**
 * Rule based scanner whose token colours and styles are read from the preference store: a token
 * of key k takes k_color, k_bold and k_italic.
 */
public abstract class ConfigurableScanner extends RuleBasedScanner implements IConfigurable
{
	protected IColorManager fColorManager;
	protected IPreferenceStore fPreferenceStore;
	private Map fTokens = new HashMap();

	public ConfigurableScanner(IColorManager colorManager, IPreferenceStore store)
	{
		fColorManager = colorManager;
		fPreferenceStore = store;
	}

	protected Token getToken(String key)
	{
		Token token = (Token)fTokens.get(key);
		if (token == null)
		{
			token = new Token(createAttribute(key));
			fTokens.put(key, token);
		}
		return token;
	}

	private TextAttribute createAttribute(String key)
	{
		int style = fPreferenceStore.getBoolean(key + "_bold") ? SWT.BOLD : SWT.NORMAL;
		if (fPreferenceStore.getBoolean(key + "_italic"))
			style |= SWT.ITALIC;
		return new TextAttribute(fColorManager.getColor(PreferenceConverter.getColor(fPreferenceStore, key + "_color")), null, style);
	}

	private String getKey(PropertyChangeEvent event)
	{
		String property = event.getProperty();
		for (Iterator i = fTokens.keySet().iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			if (property.equals(key + "_color") || property.equals(key + "_bold") || property.equals(key + "_italic"))
				return key;
		}
		return null;
	}

	public boolean affectsTextPresentation(PropertyChangeEvent event)
	{
		return getKey(event) != null;
	}

	public void changeConfiguration(PropertyChangeEvent event)
	{
		String key = getKey(event);
		if (key != null)
			getToken(key).setData(createAttribute(key));
	}
}
