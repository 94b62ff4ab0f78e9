/*
 * Opens script content assist in the focused, editable text widget of the active editor. execute
 * checks the focus and finds the editor's viewer, then asks getSourceRange for the span of script
 * to analyze. It wraps that span in a LexerContext and asks JSContentAssistProcessor for
 * proposals. When there are proposals, a fresh JSContentAssistant backed by a fixed-list
 * ContentAssistProcessor is installed on the viewer and shown, and its CompletionListener
 * uninstalls it once the session ends. With no proposals the display beeps.
 */
package com.rallemex.mime.editors;

import com.rallemex.as.internal.compiler.parser.BufferedScanner;
import com.rallemex.buffer.DocumentBuffer;
import com.rallemex.js.internal.text.JSContentAssistProcessor;
import com.rallemex.js.model.Context;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.js.model.ILexerProvider;
import com.rallemex.js.model.JSObject;
import com.rallemex.js.parser.ScriptManager;
import com.rallemex.mime.internal.MIMEPlugin;
import com.rallemex.mime.text.LexerProvider;
import com.rallemex.ui.internal.UIPlugin;
import com.rallemex.ui.text.IResetable;
import com.rallemex.ui.util.Compatibility;
import com.rallemex.xml.INodeRegion;
import com.rallemex.xml.PositionInfo;
import com.rallemex.xml.XMLAttr;
import com.rallemex.xml.XMLDocument;
import com.rallemex.xml.XMLElement;
import com.rallemex.xml.XMLModelParser;
import com.rallemex.xml.XMLNode;
import com.rallemex.xml.XMLUtils;
import com.rallemex.xml.grammars.GrammarManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.w3c.dom.Node;

public class CodeAssistAction extends AbstractHandler {

	/**
	 * Returns null on every path; each early return means the command does nothing because the
	 * focus is not an enabled, editable StyledText owned by the active editor's viewer.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Display display = Display.getCurrent();
		Control focusControl = display.getFocusControl();
		if(focusControl == null || !focusControl.isEnabled())
			return null;
		if((focusControl.getStyle() & SWT.READ_ONLY) != 0)
			return null;
		if(!(focusControl instanceof StyledText))
			return null;
		if(!((StyledText)focusControl).getEditable())
			return null;
		IWorkbenchPage workbenchPage = UIPlugin.getActivePage();
		if(workbenchPage == null)
			return null;
		IEditorPart editorPart = workbenchPage.getActiveEditor();
		ITextViewer viewer = getTextViewer(editorPart);
		// Comparing the viewer's widget with the focus control makes the proposals apply to the
		// widget actually being typed in, not another control of the same editor.
		if(viewer == null || viewer.getTextWidget() != focusControl)
			return null;
		IDocument document = viewer.getDocument();
		if(document == null)
			return null;
		// x is the caret or selection start; a negative value means there is no usable position.
		Point selectedRange = viewer.getSelectedRange();
		if(selectedRange == null || selectedRange.x < 0)
			return null;
		
		int offset = selectedRange.x;
		char[] source = null;
		Point sourceRange;
		try {
			// A BadLocationException from either the range search or document.get ends the command
			// silently.
			sourceRange = getSourceRange(document, offset);
			if(sourceRange != null)
				source = document.get(sourceRange.x, sourceRange.y).toCharArray();
		} catch(BadLocationException e) {
			return null;
		}
		if(source == null)
			return null;
		// Passes the slice's start in the document, which getLexer hands to the scanner as its
		// source offset.
		LexerContext lexerContext = new LexerContext(editorPart.getEditorInput(), source, sourceRange.x);
		ICompletionProposal[] proposals = new JSContentAssistProcessor(lexerContext, null).computeCompletionProposals(viewer, offset);
		if(proposals != null && proposals.length > 0) {
			// A new assistant is built for each invocation, and its processor returns the
			// proposals already computed here instead of computing them again.
			JSContentAssistant assistant = new JSContentAssistant(new ContentAssistProcessor(proposals));
			assistant.install(viewer);
			// Without this listener the assistant would stay installed on the viewer after the
			// popup closes.
			assistant.addCompletionListener(new CompletionListener(assistant));
			assistant.showPossibleCompletions();
		} else
			focusControl.getDisplay().beep();
		return null;
	}

	/**
	 * Returns the viewer of the given part.
	 * Clients may override.
	 *
	 * @param part the view/editor part whose viewer will be returned
	 * @return the viewer of the given part
	 */
	protected ITextViewer getTextViewer(IEditorPart part) {
		// Tries the ITextOperationTarget adapter first, then the site's selection provider; null
		// when the part is null or neither one is a text viewer.
		if(part != null) {
			Object o = part.getAdapter(ITextOperationTarget.class);
			if(o instanceof ITextViewer)
				return (ITextViewer)o;
			IWorkbenchPartSite site = part.getSite();
			if(site != null) {
				ISelectionProvider sp = site.getSelectionProvider();
				if(sp instanceof ITextViewer)
					return (ITextViewer)sp;
			}
		}
		return null;
	}

	/**
	 * Point.x is the start and Point.y the length, as document.get uses them. The first
	 * non-whitespace character decides: '<' makes the whole document parse as XML and the range
	 * come from the node at the caret, while any other character treats the whole document as
	 * script. For example, "  var a" meets 'v' at index 2 and returns (0, 7). An empty or
	 * all-whitespace document returns (0, 0). When the parser yields no document, an empty slice
	 * at the caret is returned.
	 */
	protected Point getSourceRange(IDocument document, int offset) throws BadLocationException {
		Point range = null;
		int length = document.getLength();
		if(length > 0) {
			for(int i = 0; i < length; i++) {
				char c = document.getChar(i);
				if('<' == c) {
					// Parsing happens at most once, since this branch always returns.
					XMLModelParser parser = new XMLModelParser(GrammarManager.getSymbolTable());
					DocumentBuffer data = new DocumentBuffer(null, document);
					parser.parse(data);
					XMLDocument xmlDocument = parser.getDocument();
					if(xmlDocument != null) {
						PositionInfo position = new PositionInfo();
						XMLUtils.findNode(xmlDocument, offset, position);
						XMLNode node = position.node;
						if(100 == position.nodeType) {
							// The position names the element; the attribute whose value holds the
							// caret gives the range.
							XMLAttr[] attrs = ((XMLElement)node).getAttrs();
							// Value regions are compared with the caret measured from the start of
							// the start tag. For example, a tag starting at 40 and a caret at 52
							// give tagOffset 12, so a value region 10 to 15 matches. Strict bounds
							// exclude a caret on either edge of the value, and if several values
							// match, the last one wins.
							int tagOffset = offset - ((XMLElement)node).getStartTagRegion().getStart();
							for(int j = 0; j < attrs.length; j++) {
								INodeRegion valueRegion = attrs[j].getValueRegion();
								if(valueRegion != null && valueRegion.getStart() < tagOffset && tagOffset < valueRegion.getEnd())
									node = attrs[j];
							}
						}
						// A null result means LexerProvider gives no script span for this node.
						range = LexerProvider.getSourceRange(position.nodeType, node, data);
						// Fallback for element content, which tests position.node rather than any
						// attribute chosen above. The range runs from the end of the start tag to
						// the caret: a tag ending at 30 with the caret at 45 gives (30, 15). A
						// caret before the tag end leaves the range null, so execute offers no
						// assist.
						if(range == null && position.node != null && Node.ELEMENT_NODE == position.node.getNodeType()) {
							INodeRegion tagRegion = ((XMLElement)position.node).getStartTagRegion();
							if(tagRegion != null) {
								int start = tagRegion.getEnd();
								if(start <= offset)
									range = new Point(start, offset - start);
							}
						}
						return range;
					} else
						return new Point(offset, 0);
				} else if(!Character.isWhitespace(c))
					return new Point(0, length);
			}
		}
		return new Point(0, 0);
	}

	/**
	 * Gives the script processor, for one invocation, the input's path, its Context, a
	 * ScriptManager and a lexer over the extracted slice, caching each value on first use.
	 */
	private static final class LexerContext implements ILexerContext, ILexerProvider {
		
		private IPath fPath;
		private IEditorInput fInput;
		private int fOffset;
		private char[] fSource;
		private Context fContext;
		private BufferedScanner fLexer;
		
		public LexerContext(IEditorInput input, char[] source, int offset) {
			super();
			fInput = input;
			fSource = source;
			fOffset = offset;
		}

		public IPath getPath() {
			// The path is computed once. A CoreException is logged and null returned, and the
			// lookup is tried again on the next call because fPath stays null.
			if(fPath == null) {
				try {
					fPath = Compatibility.getPath(fInput);
				} catch(CoreException x) {
					MIMEPlugin.log(x.getStatus());
				}
			}
			return fPath;
		}
		
		public Context getContext() {
			// The context is looked up from the editor input and initialized on first use if it is
			// not already. A null result is looked up again on every call.
			if(fContext == null) {
				fContext = Context.getContext(fInput);
				if(fContext != null && !fContext.isInitialized())
					fContext.initialize();
			}
			return fContext;
		}
		
		/**
		 * Prefers the context's own manager; otherwise uses the shared manager for the context's
		 * source level, or for JS_1_6 when there is no context.
		 */
		public ScriptManager getManager() {
			int level = Context.JS_1_6;
			Context context = getContext();
			if(context != null) {
				ScriptManager manager = context.getManager();
				if(manager != null)
					return manager;
				level = context.getSourceLevel();
			}
			return ScriptManager.getManager(level);
		}
		
		/**
		 * @see com.rallemex.js.model.ILexerContext#getScripts()
		 */
		public BufferedScanner[] getScripts() {
			return null;
		}

		/**
		 * @see com.rallemex.js.model.ILexerContext#getGlobalForEdit()
		 */
		public JSObject getGlobalForEdit() {
			Context context = getContext();
			return context == null ? null : context.getGlobalForEdit();
		}
		
		public BufferedScanner getLexer() {
			// Built on the first call at the same source level getManager would use. fSource is
			// then cleared, so later calls return the same scanner and the char array is held only
			// by it.
			if(fLexer == null && fSource != null) {
				int level = Context.JS_1_6;
				Context context = getContext();
				if(context != null)
					level = context.getSourceLevel();
				fLexer = new BufferedScanner(level);
				fLexer.setSource(fSource);
				fLexer.setSourceOffset(fOffset);
				fSource = null;
			}
			return fLexer;
		}
		
		public String[] getIncludes() {
			return null;
		}
		
		public JSObject getThisScope(JSObject scope) {
			return scope;
		}

		/**
		 * @see com.rallemex.js.model.ILexerProvider#getLexerProvider(int)
		 */
		public ILexerProvider getLexerProvider(int level) {
			// The same object serves every level, so the level argument has no effect.
			return this;
		}
	}

	private static final class JSContentAssistant extends ContentAssistant {
		
		private IContentAssistProcessor fProcessor;
		
		public JSContentAssistant(IContentAssistProcessor processor) {
			super();
			fProcessor = processor;
			// The assistant asks its processor map, not getContentAssistProcessor, and its
			// documents have only the default content type under its partitioning.
			setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.ContentAssistant#getContentAssistProcessor(java.lang.String)
		 */
		public IContentAssistProcessor getContentAssistProcessor(String partitionType) {
			// Any partition type yields the one processor, which the CompletionListener relies on
			// when it asks for the default content type.
			return fProcessor;
		}
	}

	private static final class CompletionListener implements ICompletionListener {
		
		private ContentAssistant fContentAssistant;
		
		public CompletionListener(ContentAssistant assistant) {
			super();
			fContentAssistant = assistant;
		}

		/**
		 * @see org.eclipse.jface.text.contentassist.ICompletionListener#assistSessionStarted(org.eclipse.jface.text.contentassist.ContentAssistEvent)
		 */
		public void assistSessionStarted(ContentAssistEvent event) {
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.ICompletionListener#assistSessionEnded(org.eclipse.jface.text.contentassist.ContentAssistEvent)
		 */
		public void assistSessionEnded(ContentAssistEvent event) {
			// The field is cleared on the first end event, so later end notifications do nothing.
			if(fContentAssistant != null) {
				final ContentAssistant assist = fContentAssistant;
				fContentAssistant = null;
				assist.removeCompletionListener(this);
				// asyncExec runs the reset and uninstall after this callback returns, not inside
				// the assistant's own notification.
				Display.getCurrent().asyncExec(new Runnable() {
					public void run() {
						// reset the processor before uninstalling the assistant
						IContentAssistProcessor processor = assist.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
						if(processor instanceof IResetable) {
							((IResetable)processor).reset();
						}
						assist.uninstall();
					}
				});
			}
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.ICompletionListener#selectionChanged(org.eclipse.jface.text.contentassist.ICompletionProposal, boolean)
		 */
		public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
		}
	}
	
	/**
	 * Serves the proposals computed in execute and ignores the viewer and offset. It supplies no
	 * context information, auto-activation characters, validator or error message.
	 */
	private static final class ContentAssistProcessor implements IContentAssistProcessor {
		
		private ICompletionProposal[] fProposals;

		public ContentAssistProcessor(ICompletionProposal[] proposals) {
			super();
			fProposals = proposals;
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
		 */
		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
			return fProposals;
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
		 */
		public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
			return null;
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
		 */
		public char[] getCompletionProposalAutoActivationCharacters() {
			return null;
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
		 */
		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
		 */
		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
		
		/**
		 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
		 */
		public String getErrorMessage() {
			return null;
		}
	}
}
