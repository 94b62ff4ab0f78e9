// Example caller of the abstract MIME editor classes: an editor of *.xhtml files whose <script> elements hold script.
package com.rallemex.mime.example;

import com.rallemex.mime.internal.MIMEPlugin;
import com.rallemex.mime.text.MIMETextTools;

import org.eclipse.jface.text.rules.IPartitionTokenScanner;

public class ExampleTextTools extends MIMETextTools
{
	/**
	 * Colours and options come from the MIME plug-in's combined preference store, not from a store
	 * of this example.
	 */
	public ExampleTextTools()
	{
		super(MIMEPlugin.getDefault().getCombinedPreferenceStore());
	}

	/**
	 * The partitioning name is passed through unchanged to the scanner that finds script tags.
	 */
	protected IPartitionTokenScanner createPartitionScanner(String partitioning)
	{
		return new ExamplePartitionScanner(partitioning);
	}
}
