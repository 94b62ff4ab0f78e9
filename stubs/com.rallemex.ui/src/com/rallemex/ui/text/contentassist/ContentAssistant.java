// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text.contentassist;

/**
 * The content assistant of the editors, opened by the activation characters of its processors.
 */
public class ContentAssistant extends org.eclipse.jface.text.contentassist.ContentAssistant
{
	public ContentAssistant()
	{
		enableAutoActivation(true);
		setAutoActivationDelay(200);
	}
}
