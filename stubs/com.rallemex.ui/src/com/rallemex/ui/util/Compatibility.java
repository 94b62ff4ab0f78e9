// Stand-in for the com.rallemex.ui plug-in, which cannot be had here.
package com.rallemex.ui.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;

public class Compatibility
{
	/**
	 * Returns the file system path of an editor input, or null when it has none.
	 */
	public static IPath getPath(IEditorInput input) throws CoreException
	{
		if (input instanceof IFileEditorInput)
			return ((IFileEditorInput)input).getFile().getLocation();
		if (input instanceof IPathEditorInput)
			return ((IPathEditorInput)input).getPath();
		if (input instanceof IURIEditorInput)
			return new Path(((IURIEditorInput)input).getURI().getPath());
		return null;
	}
}
