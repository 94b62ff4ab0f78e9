/*
 * Provides the editor for MIME documents, in which script partitions are embedded in XML, and adds
 * script editing aids on top of the XML editor: bracket matching and auto-closing, opening
 * declarations through hyperlinks, and marking occurrences of the identifier under the caret.
 * Occurrence marking flows from a selection change through updateOccurrenceAnnotations, which
 * records the word under the caret and then calls the run method of a new OccurrencesFinderJob
 * directly with a NullProgressMonitor. That job scans every script partition for whole-identifier
 * matches and swaps the annotations in the annotation model under the model's lock. A nested
 * listener cancels the job and clears the target region whenever the document or the viewer's
 * input changes. The editor and the job share the target region, the current annotation array and
 * the forced selection through the editor's fields.
 */
package com.rallemex.mime.editors;

import com.rallemex.as.core.compiler.InvalidInputException;
import com.rallemex.as.internal.compiler.parser.Scanner;
import com.rallemex.js.editors.JSItem;
import com.rallemex.js.internal.text.BracketInserter;
import com.rallemex.js.internal.text.JSPairMatcher;
import com.rallemex.js.internal.text.JSWordDetector;
import com.rallemex.js.internal.text.Partitioner;
import com.rallemex.js.internal.text.hover.JSHyperlinkDetector;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.mime.internal.MIMEPlugin;
import com.rallemex.mime.text.IScriptDetector;
import com.rallemex.mime.text.MIMEPartitionScanner;
import com.rallemex.mime.text.MIMEPartitions;
import com.rallemex.mime.text.MIMESourceViewerConfiguration;
import com.rallemex.util.StringUtils;
import com.rallemex.xml.XMLModel;
import com.rallemex.xml.editors.XMLEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ISelectionValidator;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

public abstract class MIMETextEditor extends XMLEditor
{
	/**
	 * Content types treated as script; they hold the same two values that isScriptType tests, and
	 * they are handed to both the partitioner and the bracket inserter.
	 */
	private static final String[] ContentTypes = { "__js_elem", "__js_cdata" };
	/**
	 * XML tag and CDATA partitions are given to the partitioner as the partitions at which it
	 * stops.
	 */
	private static final String[] StopPartitions = { "__xml_tag", "__xml_cdata" };

	/**
	 * Created lazily by getPartitioner and shared with the bracket matcher; dispose releases it
	 * and sets it back to null.
	 */
	private Partitioner fPartitioner;

	/**
	 * Created in configureSourceViewerDecorationSupport; gotoMatchingBracket calls it without a
	 * null check, so it relies on that setup having run first.
	 */
	private JSPairMatcher fBracketMatcher;
	private BracketInserter fBracketInserter;
	/**
	 * Region last handled for occurrence marking (an identifier, or a whole non-script partition);
	 * while the caret stays inside it, updates are skipped, and document changes or annotation
	 * removal reset it to null.
	 */
	private IRegion fMarkOccurrenceTargetRegion;
	/**
	 * Annotations currently added to the model by the finder, kept so the next run or a removal
	 * can replace them; null when none are recorded.
	 */
	private Annotation[] fOccurrenceAnnotations;
	/**
	 * Runtime switch for occurrence marking; it starts from the markOccurrences preference and is
	 * flipped by install and uninstall.
	 */
	private boolean fMarkOccurrenceAnnotations;
	private OccurrencesFinderJob fOccurrencesFinderJob;
	private OccurrencesFinderJobCanceler fOccurrencesFinderJobCanceler;
	/**
	 * Selection pushed by installOccurrencesFinder(true); the job compares its own selection with
	 * this reference to skip the post-selection validity check.
	 */
	private ISelection fForcedMarkOccurrencesSelection;

	/**
	 * Matches exactly the two script content types listed in ContentTypes.
	 */
	private static boolean isScriptType(String contentType) {
		return "__js_elem".equals(contentType)
			|| "__js_cdata".equals(contentType);
	}

	public MIMETextEditor() {
	}

	/**
	 * Occurrence marking is shut down first, then the bracket helpers and the partitioner;
	 * super.dispose runs last, so the source viewer is still reachable while the verify key
	 * listener is removed.
	 */
	public void dispose() {
		fMarkOccurrenceAnnotations = false;
		uninstallOccurrencesFinder();

		if (fBracketMatcher != null) {
			fBracketMatcher.dispose();
			fBracketMatcher = null;
		}

		if (fBracketInserter != null) {
			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer instanceof ITextViewerExtension)
				((ITextViewerExtension)sourceViewer).removeVerifyKeyListener(fBracketInserter);
			fBracketInserter = null;
		}

		if (fPartitioner != null) {
			fPartitioner.dispose();
			fPartitioner = null;
		}

		super.dispose();
	}

	/**
	 * For these two adapters the model is returned only when it implements the requested
	 * interface; otherwise null is returned without asking the superclass.
	 */
	public Object getAdapter(Class required) {
		if (ILexerContext.class.equals(required)) {
			XMLModel model = getModel();
			if (model instanceof ILexerContext)
				return model;
			return null;
		}
		if (IScriptDetector.class.equals(required)) {
			XMLModel model = getModel();
			if (model instanceof IScriptDetector)
				return model;
			return null;
		}
		return super.getAdapter(required);
	}

	public Partitioner getPartitioner() {
		if (fPartitioner == null) {
			fPartitioner = new Partitioner(getDocumentPartitioning(), ContentTypes);
			fPartitioner.setStopPartitions(MIMETextEditor.StopPartitions);
		}
		return fPartitioner;
	}

	/**
	 * Example: in "f(a)" with the caret at offset 1 on '(', the offset becomes 2. If the matcher
	 * returns offset 1 and length 3, selecting gives the range 2..3, which is "a". Jumping moves
	 * to offset 2 when the anchor is 0, and to offset 3 otherwise.
	 */
	public void gotoMatchingBracket(boolean select) {
		ISourceViewer sourceViewer = getSourceViewer();
		IDocument document = sourceViewer.getDocument();
		if (document == null)
			return;

		// A caret that is neither on a bracket nor just after one stops here, unless it sits at
		// offset 0.
		int offset = getSignedSelection(sourceViewer).getOffset();
		try {
			if (JSPairMatcher.isBracket(document.getChar(offset))) {
				++offset;	// at the position before the bracket
			} else if (offset > 0 && !JSPairMatcher.isBracket(document.getChar(offset - 1))) {
				return; // neither at nor after a bracket
			}
		} catch (BadLocationException noCharacter) {
			return; // at the end or beginning of file
		}

		IRegion matchingRegion = fBracketMatcher.match(document, offset);
		if (matchingRegion == null) {
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		int regionOffset = matchingRegion.getOffset();
		int length = matchingRegion.getLength();
		if (length < 1)
			return;

		if (select) {
			// The brackets at both ends are excluded, so only the content between them is
			// selected.
			sourceViewer.setSelectedRange(regionOffset + 1, length - 2);
		} else {
			int anchor = fBracketMatcher.getAnchor();
			int targetOffset = (0 == anchor) ? regionOffset + 1 : regionOffset + length - 1;

			boolean visible = false;
			// With projection support, a target offset inside folded or hidden text maps to widget
			// offset -1 and counts as not visible.
			if (sourceViewer instanceof ITextViewerExtension5) {
				ITextViewerExtension5 extension = (ITextViewerExtension5)sourceViewer;
				visible = (extension.modelOffset2WidgetOffset(targetOffset) > -1);
			} else {
				IRegion visibleRegion = sourceViewer.getVisibleRegion();
				visible = (targetOffset >= visibleRegion.getOffset() &&
					targetOffset <= visibleRegion.getOffset() + visibleRegion.getLength()); // '=' not '<' because logical offset
			}
			if (!visible) {
				sourceViewer.getTextWidget().getDisplay().beep();
				return;
			}

			sourceViewer.setSelectedRange(targetOffset, 0);
			sourceViewer.revealRange(targetOffset, 0);
		}
	}

	/**
	 * The bracket inserter is installed only on viewers that accept verify key listeners, and its
	 * two flags are read once here; later changes arrive through handlePreferenceStoreChanged.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer instanceof ITextViewerExtension) {
			fBracketInserter = new BracketInserter(this, getDocumentPartitioning());
			fBracketInserter.setContentTypes(ContentTypes);
			IPreferenceStore preferenceStore = getPreferenceStore();
			fBracketInserter.setCloseStringsEnabled(preferenceStore.getBoolean("js_closeStrings"));
			fBracketInserter.setCloseBracketsEnabled(preferenceStore.getBoolean("js_closeBrackets"));
			((ITextViewerExtension)sourceViewer).appendVerifyKeyListener(fBracketInserter);
		}

		// Passing false installs the finder without marking the current selection right away.
		if (isMarkingOccurrences())
			installOccurrencesFinder(false);
	}

	/**
	 * The combined store must be set before the viewer configuration is built, because that
	 * configuration receives the same store.
	 */
	protected void initializeEditor() {
		super.initializeEditor();
		MIMEPlugin plugin = MIMEPlugin.getDefault();
		IPreferenceStore store = plugin.getCombinedPreferenceStore();
		setPreferenceStore(store);
		setSourceViewerConfiguration(createSourceViewerConfiguration(store));
		fMarkOccurrenceAnnotations = store.getBoolean("markOccurrences");
	}

	/**
	 * The five script preference pages come first, followed by the inherited ones; with two
	 * inherited pages the result holds seven entries.
	 */
	protected String[] collectContextMenuPreferencePages() {
		String[] superPages = super.collectContextMenuPreferencePages();

		int length = superPages.length;
		String[] pages = new String[length + 5];
		pages[0] = "com.rallemex.js.pref.jseditor";
		pages[1] = "com.rallemex.js.pref.color";
		pages[2] = "com.rallemex.js.pref.template";
		pages[3] = "com.rallemex.js.pref.typing";
		pages[4] = "com.rallemex.js.pref.profile";
		System.arraycopy(superPages, 0, pages, 5, length);

		return pages;
	}

	protected String getDocumentPartitioning() {
		return "___mime_partitioning";
	}

	protected SourceViewerConfiguration createSourceViewerConfiguration(IPreferenceStore store) {
		return new MIMESourceViewerConfiguration(this, getTextTools().getColorManager(), store, getDocumentPartitioning());
	}

	/**
	 * The matcher is built over the shared partitioner and must be set on the support before the
	 * superclass configures it.
	 */
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		if (fBracketMatcher == null)
			fBracketMatcher = new JSPairMatcher(getPartitioner());
		support.setCharacterPairMatcher(fBracketMatcher);
		support.setMatchingCharacterPainterPreferenceKeys("matchingBrackets", "matchingBracketsColor");
		super.configureSourceViewerDecorationSupport(support);
	}

	/**
	 * The bracket-closing properties are handled here and return without reaching the superclass.
	 * The markOccurrences property is also consumed: a null new value counts as false, and the
	 * finder is installed or uninstalled only when the value actually changes.
	 */
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		String property = event.getProperty();

		if (fBracketInserter != null) {
			if ("js_closeStrings".equals(property)) {
				fBracketInserter.setCloseStringsEnabled(getPreferenceStore().getBoolean(property));
				return;
			} else if ("js_closeBrackets".equals(property)) {
				fBracketInserter.setCloseBracketsEnabled(getPreferenceStore().getBoolean(property));
				return;
			}
		}

		if ("markOccurrences".equals(property)) {
			boolean newBooleanValue = false;
			Object newValue = event.getNewValue();
			if (newValue != null)
				newBooleanValue = StringUtils.toBoolean(newValue.toString());

			if (newBooleanValue != fMarkOccurrenceAnnotations) {
				fMarkOccurrenceAnnotations = newBooleanValue;
				if (!fMarkOccurrenceAnnotations) {
					uninstallOccurrencesFinder();
				} else {
					installOccurrencesFinder(true);
				}
			}

			return;
		}

		super.handlePreferenceStoreChanged(event);
	}

	/**
	 * A JSItem's range holds an inclusive start and end. For example, range (10, 14) yields a
	 * length of 5, and the method returns {10, 5, 5}; an end of 0 stays 0. An item without a range
	 * gives null.
	 */
	protected int[] getRegion(Object inputElement) {
		if (inputElement instanceof JSItem) {
			JSItem item = (JSItem)inputElement;
			if (item.range != null) {
				int start = item.range.x;
				int end = item.range.y;
				if (end > 0) { end = (end - start) + 1; }
				return new int[] { start, end, end };
			}
			return null;
		}
		return super.getRegion(inputElement);
	}

	/**
	 * Only text selections trigger occurrence updates, and only while marking is enabled.
	 */
	protected void onSourceSelectionChanged(SelectionChangedEvent event) {
		if (fMarkOccurrenceAnnotations) {
			ISelection selection = event.getSelection();
			if (selection instanceof ITextSelection)
				updateOccurrenceAnnotations((ITextSelection)selection);
		}
	}

	protected void openDeclaration(int offset) {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null)
			return;

		IDocument document = sourceViewer.getDocument();
		if (document == null)
			return;

		int state = -1;
		String partitioning = getDocumentPartitioning();
		try {
			ITypedRegion region = TextUtilities.getPartition(document, partitioning, offset, false);
			if (region != null)	{ state = MIMEPartitionScanner.getState(region.getType()); }
		} catch (BadLocationException x) {
		}

		// Only script partitions, whose scanner state is S_JS or above, are searched for hyperlinks;
		// an offset that cannot be mapped leaves state at -1 and opens nothing.
		if (state >= MIMEPartitions.S_JS) {
			// Only the first detected hyperlink is opened.
			IHyperlink[] hyperlinks = JSHyperlinkDetector.detectHyperlinks(this, document, partitioning, offset);
			if (hyperlinks != null && hyperlinks.length > 0)
				hyperlinks[0].open();
		}
	}

	/**
	 * Returns the lock object of the annotation model, or the model itself.
	 */
	private Object getLockObject(IAnnotationModel annotationModel) {
		// Falls back to the model itself when no lock is offered or the lock is null, so callers
		// always have an object to synchronize on.
		if (annotationModel instanceof ISynchronizable) {
			Object lock = ((ISynchronizable)annotationModel).getLockObject();
			if (lock != null)
				return lock;
		}
		return annotationModel;
	}

	/**
	 * Whether it should mark occurrences of the current selection (according to preference settings)
	 * @return <code>true</code> if currently marking occurrences
	 */
	public boolean isMarkingOccurrences() {
		IPreferenceStore store= getPreferenceStore();
		return store != null && store.getBoolean("markOccurrences");
	}

	/**
	 * Remove the occurrence annotations from the editor.
	 */
	protected void removeOccurrenceAnnotations() {
		// The target region is cleared even when there is nothing to remove, so the next selection
		// is recomputed.
		fMarkOccurrenceTargetRegion = null;

		IDocumentProvider documentProvider = getDocumentProvider();
		if (documentProvider == null)
			return;

		IAnnotationModel annotationModel = documentProvider.getAnnotationModel(getEditorInput());
		if (annotationModel == null || fOccurrenceAnnotations == null)
			return;

		synchronized (getLockObject(annotationModel)) {
			// The extension removes every old annotation in one call by replacing them with
			// nothing; other models remove them one at a time.
			if (annotationModel instanceof IAnnotationModelExtension) {
				((IAnnotationModelExtension)annotationModel).replaceAnnotations(fOccurrenceAnnotations, null);
			} else {
				for (int i= 0, length= fOccurrenceAnnotations.length; i < length; i++)
					annotationModel.removeAnnotation(fOccurrenceAnnotations[i]);
			}
			fOccurrenceAnnotations= null;
		}
	}

	/**
	 * Updates the occurrences annotations based on the current selection.
	 *
	 * @param selection the text selection
	 */
	protected void updateOccurrenceAnnotations(ITextSelection selection) {
		if (!fMarkOccurrenceAnnotations)
			return;

		if (selection == null)
			return;

		IDocument document = getSourceViewer().getDocument();
		if (document == null)
			return;

		// Example: with a target region at offset 20 and length 5, any caret from 20 to 25 returns
		// early, so the end bound is inclusive and a caret just after the word is included.
		int offset = selection.getOffset();
		IRegion targetRegion = fMarkOccurrenceTargetRegion;
		if (targetRegion != null) {
			// return if the cursor is inside the targetRegion
			int targetOffset = targetRegion.getOffset();
			int targetLength = targetRegion.getLength();
			if (targetOffset <= offset && offset <= (targetOffset + targetLength)) {
				return;
			}
		}

		ITypedRegion partition = null;
		try {
			if (document instanceof IDocumentExtension3) {
				// Documents with partitioning extensions are queried with the MIME partitioning;
				// others are queried with their default partitioning.
				partition = ((IDocumentExtension3)document).getPartition(getDocumentPartitioning(), offset, false);
			} else {
				partition = document.getPartition(offset);
			}
		} catch (Exception x) {
			return;
		}

		if (partition == null) {
			return;
		}

		// A non-script partition is stored as the target, so further caret moves inside it return
		// early without starting a job.
		if (!isOccurrenceRegion(partition)) {
			fMarkOccurrenceTargetRegion = new Region(partition.getOffset(), partition.getLength());
			return;
		}

		// The job reads the target region back from this field. Because run is called directly on
		// this thread with a NullProgressMonitor, the job stops early only through its cancel
		// checks.
		fMarkOccurrenceTargetRegion = JSWordDetector.findWord(document, offset);
		fOccurrencesFinderJob = new OccurrencesFinderJob(this, document, selection);
		fOccurrencesFinderJob.run(new NullProgressMonitor());
	}

	protected boolean isOccurrenceRegion(ITypedRegion partition) {
		return isScriptType(partition.getType());
	}

	/**
	 * Hook for subclasses to add positions found through a model; the base implementation adds
	 * nothing.
	 */
	protected void computeOccurrencesInModel(char[] symbol, List result, OccurrencesFinderJob job) { }

	/**
	 * @param recover if <code>true</code> updates the occurrence annotations for the
	 * current selection
	 */
	protected void installOccurrencesFinder(boolean recover) {
		fMarkOccurrenceAnnotations= true;

		if (recover) {
			ISelectionProvider selectionProvider = getSelectionProvider();
			if (selectionProvider != null) {
				ISelection selection = selectionProvider.getSelection();
				if (selection instanceof ITextSelection) {
					// Not a post selection, so the finder must not check it against the validator.
					fForcedMarkOccurrencesSelection = selection;
					updateOccurrenceAnnotations((ITextSelection)selection);
				}
			}
		}

		// Only one canceler is ever installed while the finder is active.
		if (fOccurrencesFinderJobCanceler == null) {
			fOccurrencesFinderJobCanceler = new OccurrencesFinderJobCanceler();
			fOccurrencesFinderJobCanceler.install();
		}
	}

	/**
	 * The job is canceled and the listeners are removed before the annotations are cleared from
	 * the model.
	 */
	protected void uninstallOccurrencesFinder() {
		fMarkOccurrenceAnnotations = false;

		if (fOccurrencesFinderJob != null) {
			fOccurrencesFinderJob.cancel();
			fOccurrencesFinderJob = null;
		}

		if (fOccurrencesFinderJobCanceler != null) {
			fOccurrencesFinderJobCanceler.uninstall();
			fOccurrencesFinderJobCanceler = null;
		}

		removeOccurrenceAnnotations();
	}

	/**
	 * Cancels the occurrences finder job upon document changes.
	 */
	private class OccurrencesFinderJobCanceler implements IDocumentListener, ITextInputListener {

		/**
		 * Nothing is registered when the viewer or its text widget is missing or disposed; the
		 * input listener lets the document listener follow input changes.
		 */
		public void install() {
			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer == null)
				return;

			StyledText text = sourceViewer.getTextWidget();
			if (text == null || text.isDisposed())
				return;

			sourceViewer.addTextInputListener(this);

			IDocument document = sourceViewer.getDocument();
			if (document != null)
				document.addDocumentListener(this);
		}

		/**
		 * The document listener is removed from the provider's document for the current editor
		 * input.
		 */
		public void uninstall() {
			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer != null)
				sourceViewer.removeTextInputListener(this);

			IDocumentProvider documentProvider = getDocumentProvider();
			if (documentProvider != null) {
				IDocument document = documentProvider.getDocument(getEditorInput());
				if (document != null)
					document.removeDocumentListener(this);
			}
		}

		/*
		 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentAboutToBeChanged(DocumentEvent event) {
			// Offsets shift once the text changes, so the stored target is dropped and a running
			// job is flagged as canceled.
			fMarkOccurrenceTargetRegion= null;
			if (fOccurrencesFinderJob != null)
				fOccurrencesFinderJob.doCancel();
		}

		/*
		 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentChanged(DocumentEvent event) {
		}

		/*
		 * @see org.eclipse.jface.text.ITextInputListener#inputDocumentAboutToBeChanged(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.IDocument)
		 */
		public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
			// The document listener moves from the old input to the new one through this method
			// and inputDocumentChanged.
			if (oldInput == null)
				return;

			oldInput.removeDocumentListener(this);
		}

		/*
		 * @see org.eclipse.jface.text.ITextInputListener#inputDocumentChanged(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.IDocument)
		 */
		public void inputDocumentChanged(IDocument oldIntput, IDocument newInput) {
			if (newInput == null)
				return;

			newInput.addDocumentListener(this);
		}
	}

	/**
	 * Finds and marks occurrence annotations.
	 */
	protected static class OccurrencesFinderJob extends Job {
		private IDocument fDocument;
		private ISelection fSelection;
		private ISelectionValidator fPostSelectionValidator;
		private boolean fCanceled;
		private IProgressMonitor fProgressMonitor;
		/**
		 * Back reference through which the job reads and writes the editor's private occurrence
		 * fields.
		 */
		private final MIMETextEditor editor;

		public OccurrencesFinderJob(MIMETextEditor editor, IDocument document, ISelection selection) {
			super("Occurrences Marker");
			this.editor = editor;
			fCanceled = false;
			fDocument = document;
			fSelection = selection;
			// Without a validating selection provider, the post-selection check in isCanceled is
			// skipped.
			if (editor.getSelectionProvider() instanceof ISelectionValidator)
				fPostSelectionValidator = (ISelectionValidator)editor.getSelectionProvider();
		}

		/**
		 * Sets the job's own flag, which isCanceled reads, in addition to the standard Job cancel
		 * request.
		 */
		void doCancel() {
			fCanceled = true;
			cancel();
		}

		/**
		 * The job counts as canceled when asked to, when its monitor is canceled, when the
		 * selection it was made for is no longer the post selection (unless it was forced when
		 * the finder was installed), or while linked mode is active in the document.
		 */
		public boolean isCanceled() {
			// fProgressMonitor is dereferenced here, so this method is only valid after run has
			// stored the monitor.
			return fCanceled
				|| fProgressMonitor.isCanceled()
				|| fPostSelectionValidator != null && fSelection != editor.fForcedMarkOccurrencesSelection && !(fPostSelectionValidator.isValid(fSelection))
				|| LinkedModeModel.hasInstalledModel(fDocument);
		}

		public IStatus run(IProgressMonitor monitor) {
			// Must be assigned first, because isCanceled, including the calls inside
			// computeOccurrences, reads it.
			fProgressMonitor = monitor;
			if (isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			ITextViewer textViewer = editor.getViewer();
			if (textViewer == null) {
				return Status.CANCEL_STATUS;
			}

			IDocument document = textViewer.getDocument();
			if (document == null) {
				return Status.CANCEL_STATUS;
			}

			IDocumentProvider documentProvider = editor.getDocumentProvider();
			if (documentProvider == null) {
				return Status.CANCEL_STATUS;
			}

			IAnnotationModel annotationModel = documentProvider.getAnnotationModel(editor.getEditorInput());
			if (annotationModel == null) {
				return Status.CANCEL_STATUS;
			}

			// Add occurrence annotations
			Position[] positions = null;
			try {
				// A failed text lookup leaves positions null, and the job then ends with OK
				// without touching the existing annotations.
				positions = computeOccurrences(document);
			} catch (BadLocationException x) { }

			if (positions == null) {
				return Status.OK_STATUS;
			}
			int count = positions.length;

			// Maps each new annotation to its position, with the matched text as the description;
			// positions whose text cannot be read are skipped.
			Map annotationMap= new HashMap(count);
			for (int i= 0; i < count; i++) {
				if (isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				Position position = positions[i];

				String description;
				try {
					description = document.get(position.offset, position.length);
				} catch (BadLocationException x) {
					continue;
				}
				annotationMap.put(new Annotation("com.rallemex.js.occurrences", false, description), positions[i]);
			}

			if (isCanceled())
				return Status.CANCEL_STATUS;

			// Without the model extension, the old annotations are removed through the editor,
			// which also clears its target region, and the new ones are then added one by one.
			synchronized (editor.getLockObject(annotationModel)) {
				if (annotationModel instanceof IAnnotationModelExtension) {
					((IAnnotationModelExtension)annotationModel).replaceAnnotations(editor.fOccurrenceAnnotations, annotationMap);
				} else {
					editor.removeOccurrenceAnnotations();
					Iterator iter=annotationMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry mapEntry = (Map.Entry)iter.next();
						annotationModel.addAnnotation((Annotation)mapEntry.getKey(), (Position)mapEntry.getValue());
					}
				}
				// The new annotation array is recorded only when at least one annotation was
				// created.
				if (annotationMap.size() > 0) {
					Set keySet = annotationMap.keySet();
					editor.fOccurrenceAnnotations = (Annotation[])keySet.toArray(new Annotation[keySet.size()]);
				}
			}

			return Status.OK_STATUS;
		}

		/**
		 * Scans the partitions of the whole document, using the editor's partitioning when it is
		 * available, for whole-identifier matches of the target text. It returns null when there
		 * is no target, the document has no partitions, the run is canceled, or nothing matches.
		 */
		protected Position[] computeOccurrences(IDocument document) throws BadLocationException {
			IRegion targetRegion = editor.fMarkOccurrenceTargetRegion;

			if (editor.fMarkOccurrenceTargetRegion == null || targetRegion.getLength() == 0) {
				return null;
			}

			ITypedRegion[] partitions = null;
			if (document instanceof IDocumentExtension3) {
				try {
					partitions = ((IDocumentExtension3)document).computePartitioning(editor.getDocumentPartitioning(), 0, document.getLength(), false);
				} catch (BadPartitioningException ex) {
					return null;	// the document is not partitioned yet
				}
			} else {
				partitions = document.computePartitioning(0, document.getLength());
			}

			if (partitions.length <= 0)
				return null;
			if (isCanceled())
				return null;

			int targetLength = targetRegion.getLength();
			List occurrences = new ArrayList();
			char[] target = document.get(targetRegion.getOffset(), targetLength).toCharArray();

			// longer targets are only marked when they scan as an identifier token
			if (target.length > 1) {
				Scanner s = new Scanner();
				s.setSource(target);
				int token = 0;
				try {
					token = s.getNextToken();
				} catch (InvalidInputException e) {
					return null;
				}
				// Only an identifier token is accepted; any other kind, or input the scanner
				// rejects, marks nothing.
				if (Scanner.TokenNameIdentifier != token)
					return null;
			}
			// Single-character targets skip the scanner check; the first character serves as a
			// quick filter before a full comparison.
			char firstChar = target[0];

			//try to find matches.
			for (int i= 0; i < partitions.length && !isCanceled(); i++) {
				ITypedRegion partition = partitions[i];

				// we are only interested in script sequences that can contain 'symbol'
				if (partition.getLength() >= targetLength && MIMETextEditor.isScriptType(partition.getType())) {
					// A partition exactly as long as the target is compared as a whole.
					if (partition.getLength() == targetLength) {
						if (document.getChar(partition.getOffset()) == firstChar && StringUtils.equals(document.get(partition.getOffset(), targetLength), target, true)) {
							occurrences.add(new Position(partition.getOffset(), targetLength));
						}
					} else {
						// Example: the target "ab" in "xab+ab" gives last = 4. The 'a' at index 1
						// is skipped because 'x' precedes it. The 'a' at index 4 follows '+', so
						// it is compared, the index ends at 6 (the content length), and a position
						// is added at partition offset + 4.
						int index = 0; // the index into partitionContent
						char[] partitionContent = document.get(partition.getOffset(), partition.getLength()).toCharArray();
						// Keeping the first character at or below last keeps every compared index
						// inside the content.
						int last = partitionContent.length - targetLength;

						while (index <= last) {
							// search the next 'firstChar' that does not follow an identifier char
							if (partitionContent[index++] == firstChar && (index == 1 || !Character.isJavaIdentifierPart(partitionContent[index - 2]))) {
								// compare the rest of the target, target[0] is already matching
								boolean matching = true;
								int j;
								for (j = 1; j < targetLength; j++) {
									// After the post-increment, index is one past the first
									// character, so index + j - 1 addresses the content character
									// paired with target[j].
									if (target[j] != partitionContent[index + j - 1]) {
										matching = false;
										break;
									}
								}
								// The index moves past the characters just compared; on a mismatch
								// at j, it stops at the mismatching character so that character is
								// examined next.
								index += (j - 1);
								if (matching && (index == partitionContent.length || !Character.isJavaIdentifierPart(partitionContent[index]))) {
									// the match is not followed by an identifier char
									occurrences.add(new Position(partition.getOffset() + index - targetLength, targetLength));
								}
							}
						}
					}
				}
			}

			// Subclasses may append further positions after the text scan.
			editor.computeOccurrencesInModel(target, occurrences, this);

			// Returns null when no match was found or the job was canceled during the scan.
			if (occurrences.size() > 0 && !isCanceled()) {
				Position[] result = new Position[occurrences.size()];
				occurrences.toArray(result);
				return result;
			}
			return null;
		}
	}
}
