// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.text;

import org.eclipse.jface.util.PropertyChangeEvent;

public interface IConfigurable
{
	boolean affectsTextPresentation(PropertyChangeEvent event);

	void changeConfiguration(PropertyChangeEvent event);
}
