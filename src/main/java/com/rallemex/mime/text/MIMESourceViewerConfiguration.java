/*
 * Configures the MIME source viewer by layering JavaScript support over the inherited XML
 * configuration. Partitions whose content type is a JS kind get JS content assist, auto-indent,
 * double-click, hover and highlighting scanners, while XML kinds fall back to the superclass.
 * Content types are mapped to integer states through MIMEPartitionScanner.getState, and those
 * states index arrays sized by MIMEPartitions.TYPES. Most JS features need the editor to be a
 * MIMETextEditor, whose partitioner they share. The JS completion processor is kept in step with
 * the "autoProposeChar" preference through changeConfiguration.
 */
package com.rallemex.mime.text;

import com.rallemex.js.internal.text.JSAutoIndentStrategy;
import com.rallemex.js.internal.text.JSCodeScanner;
import com.rallemex.js.internal.text.JSCommentScanner;
import com.rallemex.js.internal.text.JSContentAssistProcessor;
import com.rallemex.js.internal.text.JSDocAutoIndentStrategy;
import com.rallemex.js.internal.text.JSDocDoubleClickStrategy;
import com.rallemex.js.internal.text.JSDocScanner;
import com.rallemex.js.internal.text.JSDoubleClickStrategy;
import com.rallemex.js.internal.text.JSStringAutoIndentStrategy;
import com.rallemex.js.internal.text.JSStringDoubleClickSelector;
import com.rallemex.js.internal.text.Partitioner;
import com.rallemex.js.internal.text.hover.JSHyperlinkDetector;
import com.rallemex.js.internal.text.hover.JSInformationProvider;
import com.rallemex.js.internal.text.hover.JSTextHover;
import com.rallemex.js.model.ILexerContext;
import com.rallemex.mime.editors.MIMETextEditor;
import com.rallemex.ui.text.ConfigurableScanner;
import com.rallemex.ui.text.IColorManager;
import com.rallemex.ui.text.InformationControlCreator;
import com.rallemex.ui.text.SingleTokenScanner;
import com.rallemex.ui.text.contentassist.ContentAssistant;
import com.rallemex.xml.editors.XMLEditor;
import com.rallemex.xml.internal.text.XMLCommentScanner;
import com.rallemex.xml.text.XMLSourceViewerConfiguration;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.MultiPassContentFormatter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Source viewer configuration for MIME content.
 */
public class MIMESourceViewerConfiguration extends XMLSourceViewerConfiguration
{
	/**
	 * XML partition types handed to the doc-comment auto-indent strategy, for both plain and CDATA
	 * script comments.
	 */
	private static final String[] StopPartitions = new String[] {"__xml_tag", "__xml_cdata"};
	
	/**
	 * Cache of double-click strategies indexed by partition state and filled on demand; slot 0
	 * holds the default strategy that states without a special one fall back to.
	 */
	private ITextDoubleClickStrategy[] doubleClicks;

	public MIMESourceViewerConfiguration(MIMETextEditor editor, IColorManager colorManager, IPreferenceStore preferenceStore, String rootName)
	{
		super(editor, colorManager, preferenceStore, rootName);
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredContentTypes(
	 * org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		// These positions match the S_ state constants, so every array indexed by state lines up
		// with these types.
		return MIMEPartitions.TYPES;
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(
	 * org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
	{
		// Without an editor no assistant is returned at all, not even the XML one.
		XMLEditor editor = getEditor();
		if (editor != null)
		{
			// The JS processor is added only when the inherited assistant is a ContentAssistant
			// and the editor adapts to an ILexerContext; otherwise the XML assistant is returned
			// unchanged.
			IContentAssistant assistant = super.getContentAssistant(sourceViewer);
			if (assistant instanceof ContentAssistant)
			{
				ILexerContext context = (ILexerContext)editor.getAdapter(ILexerContext.class);
				if (context != null)
				{
					// The partitioner stays null for editors that are not a MIMETextEditor, and
					// the processor is then built with that null.
					Partitioner partitioner = null;
					if (editor instanceof MIMETextEditor)
						partitioner = ((MIMETextEditor)editor).getPartitioner();
					ContentAssistant dta = (ContentAssistant)assistant;

					JSContentAssistProcessor processor = createCompletionProcessor(context, partitioner);
					// Registering with the completion listener, when one exists, lets it track
					// this processor as well.
					if (fCompletionListener != null)
						fCompletionListener.addProcessor(processor);
					// An empty or missing preference leaves the processor's activation characters
					// as they are.
					String autoActivationChars = fPreferenceStore.getString("autoProposeChar");
					if (autoActivationChars != null && autoActivationChars.length() > 0)
						processor.setActivationCharacters(autoActivationChars.toCharArray());
					// One processor instance serves both script elements and CDATA script, so
					// changeConfiguration can update both through the JS_ELEM entry alone.
					dta.setContentAssistProcessor(processor, MIMEPartitions.JS_ELEM);
					dta.setContentAssistProcessor(processor, MIMEPartitions.JS_CDATA);
				}
			}
			return assistant;
		}
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentFormatter(
	 * org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer)
	{
		XMLEditor editor = getEditor();
		if (editor != null)
		{
			// The default content type is the master partition, and no slave strategies are added,
			// so the MIMEFormattingStrategy does the formatting on its own.
			MultiPassContentFormatter formatter = new MultiPassContentFormatter(
				getConfiguredDocumentPartitioning(sourceViewer), IDocument.DEFAULT_CONTENT_TYPE);
			formatter.setMasterStrategy(new MIMEFormattingStrategy(editor));
			return formatter;
		}
		return null;
	}
	
	/**
	 * Hook for subclasses to supply a different JS completion processor; getContentAssistant calls
	 * it once for each assistant it extends.
	 */
	protected JSContentAssistProcessor createCompletionProcessor(ILexerContext context,
		Partitioner partitioner)
	{
		return new JSContentAssistProcessor(context, partitioner);
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAutoEditStrategies(
	 * org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType)
	{
		XMLEditor editor = getEditor();
		if (editor instanceof MIMETextEditor)
		{
			// Checked in order: string partitions, then doc and multi-line comment partitions,
			// then code partitions, each in its plain and its CDATA form. Single-line comments,
			// regexps and XML types go on to the superclass.
			String partitioning = getConfiguredDocumentPartitioning(sourceViewer);
			if ("__js_string".equals(contentType) || MIMEPartitions.JS_CDATA_STRING.equals(contentType))
				return new IAutoEditStrategy[] {new JSStringAutoIndentStrategy(partitioning)};
			if ("__js_jsdoc".equals(contentType) || MIMEPartitions.JS_CDATA_DOC.equals(contentType) || 
				"__js_multiline_comment".equals(contentType) || MIMEPartitions.JS_CDATA_MULTI_LINE_COMMENT.equals(contentType))
				return new IAutoEditStrategy[] {new JSDocAutoIndentStrategy(partitioning, StopPartitions)};
			if (MIMEPartitions.JS_ELEM.equals(contentType) || MIMEPartitions.JS_CDATA.equals(contentType))
				return new IAutoEditStrategy[] {new JSAutoIndentStrategy(((MIMETextEditor)editor).getPartitioner())};
		}
		// Also reached for any editor that is not a MIMETextEditor.
		return super.getAutoEditStrategies(sourceViewer, contentType);
	}
	
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getDoubleClickStrategy(
	 * org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer,
		String contentType)
	{
		XMLEditor editor = getEditor();
		if (!(editor instanceof MIMETextEditor))
			return super.getDoubleClickStrategy(sourceViewer, contentType);

		// The cache is created on first use with one slot per entry in TYPES, i.e. 19 slots for
		// states 0 through 18.
		if (doubleClicks == null)
		{
			doubleClicks = new ITextDoubleClickStrategy[MIMEPartitions.TYPES.length];
			doubleClicks[0] = new DefaultTextDoubleClickStrategy();
		}

		ITextDoubleClickStrategy strategy = null;
		// A state outside 0 to the cache length skips the lookup and ends with the default
		// strategy from slot 0.
		int state = MIMEPartitionScanner.getState(contentType);

		if (state >= 0 && state < doubleClicks.length)
		{
			strategy = doubleClicks[state];
			if (strategy == null)
			{
				// Paired states share one strategy instance; for comments and strings it is stored
				// in every slot of the group, so the next lookup for any of them finds it.
				switch (state)
				{
					case MIMEPartitions.S_JS:
					case MIMEPartitions.S_JS_CDATA:
						strategy = new JSDoubleClickStrategy(((MIMETextEditor)editor).getPartitioner());
						break;
						
					case MIMEPartitions.S_CDATA_JAVADOC:
					case MIMEPartitions.S_JS_JAVADOC:
						strategy = new JSDocDoubleClickStrategy();
						doubleClicks[MIMEPartitions.S_CDATA_JAVADOC] = doubleClicks[MIMEPartitions.S_JS_JAVADOC] = strategy;
						break;
						
					case MIMEPartitions.S_CDATA_STRING:
					case MIMEPartitions.S_JS_STRING:
					// State 6 is the XML attribute value type in TYPES, so attribute values are
					// selected the same way as JS strings.
					case 6: // XML attribute value
						strategy = new JSStringDoubleClickSelector(getConfiguredDocumentPartitioning(sourceViewer));
						doubleClicks[MIMEPartitions.S_JS_STRING] = doubleClicks[MIMEPartitions.S_CDATA_STRING] = 
							doubleClicks[6] = strategy;
						break;
						
					default:
						// Any other state, such as an XML tag or comment, caches the default
						// strategy in its own slot.
						strategy = doubleClicks[state] = doubleClicks[0];
				}
			}
		}
		// The strategy is null only when the state was out of range, and then the default is
		// returned.
		return strategy != null ? strategy : doubleClicks[0];
	}
	
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHyperlinkDetectors(
	 * org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		// With hyperlinks turned off in the preferences no detector is returned, including the XML
		// ones.
		if (!fPreferenceStore.getBoolean("hyperlinksEnabled"))
			return null;

		XMLEditor editor = getEditor();
		IHyperlinkDetector[] xmlDetectors = super.getHyperlinkDetectors(sourceViewer);
		if (editor == null)
			return xmlDetectors;

		// The JS detector comes first and the XML detectors follow in their order. For example,
		// two XML detectors give an array of three, and a null XML result gives just the JS
		// detector.
		int k = xmlDetectors == null ? 0 : xmlDetectors.length;
		IHyperlinkDetector[] hyperlinkDetectors = new IHyperlinkDetector[k + 1];
		hyperlinkDetectors[0] = new JSHyperlinkDetector(editor, 
			getConfiguredDocumentPartitioning(sourceViewer));
		for (int j = 0; j < k; j++)
			hyperlinkDetectors[j + 1] = xmlDetectors[j];
		return hyperlinkDetectors;
	}
	
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getInformationPresenter(
	 * org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer)
	{
		// One JS information provider answers for every configured content type, XML ones
		// included.
		final String partitioning = getConfiguredDocumentPartitioning(sourceViewer);
	   	InformationPresenter presenter = new InformationPresenter(new InformationControlCreator());
		presenter.setDocumentPartitioning(partitioning);

		JSInformationProvider provider = new JSInformationProvider(getEditor(), partitioning);
		String[] contentTypes = getConfiguredContentTypes(sourceViewer);
		for (int i = 0; i < contentTypes.length; i++)
			presenter.setInformationProvider(provider, contentTypes[i]);
		
		// Sizes the information control to 60 characters by 10 lines, enforced as both the minimum
		// and the maximum size.
		presenter.setSizeConstraints(60, 10, true, true);
		return presenter;
	}
	
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(
	 * org.eclipse.jface.text.source.ISourceViewer, java.lang.String, int)
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType,
		int stateMask)
	{
		ITextHover hover = null;
		XMLEditor editor = getEditor();
		if (editor != null)
		{
			// Only plain and CDATA script code get the JS hover, and only when the editor adapts
			// to an ILexerContext; every other case goes to the superclass.
			switch (MIMEPartitionScanner.getState(contentType))
			{
				case MIMEPartitions.S_JS:
				case MIMEPartitions.S_JS_CDATA:
					ILexerContext context = (ILexerContext)editor.getAdapter(ILexerContext.class);
					if (context != null)
						return new JSTextHover(context, getConfiguredDocumentPartitioning(sourceViewer));
					break;
			}
		}
		return hover != null ? hover : super.getTextHover(sourceViewer, contentType, stateMask);
	}
	
	/**
	 * @see com.rallemex.xml.text.XMLSourceViewerConfiguration#changeConfiguration(
	 * org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void changeConfiguration(PropertyChangeEvent event)
	{
		// Only the "autoProposeChar" property is handled here, and only once an assistant exists;
		// every other change, or any change before then, goes to the superclass.
		if (fContentAssistant != null)
		{
			String property = event.getProperty();	   	
			if ("autoProposeChar".equals(property))
			{
				String autoActivationChars = fPreferenceStore.getString(property);
				IContentAssistProcessor processor = fContentAssistant.getContentAssistProcessor(MIMEPartitions.JS_ELEM);
				if (processor instanceof JSContentAssistProcessor)
				{
					// An empty preference clears the activation characters, whereas
					// getContentAssistant leaves them unset in that case.
					if (autoActivationChars != null && autoActivationChars.length() > 0)
						((JSContentAssistProcessor)processor).setActivationCharacters(autoActivationChars.toCharArray());
					else
						((JSContentAssistProcessor)processor).setActivationCharacters(null);
				}
				// Returning here keeps the superclass from also handling this property.
				return;
			}
		}
		super.changeConfiguration(event);
	}

	/**
	 * @see com.rallemex.xml.text.XMLSourceViewerConfiguration#initializeScanners()
	 */
	protected void initializeScanners()
	{
		IColorManager colorManager = getColorManager();
		// One scanner per content type, indexed by state; slots 0 to 6 are the XML types in TYPES
		// order.
		fScanners = new ConfigurableScanner[MIMEPartitions.TYPES.length];

		fScanners[0] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_default");
		fScanners[1] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_proc_instr");
		fScanners[2] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_doctype");
		fScanners[3] = new XMLCommentScanner(colorManager, fPreferenceStore, "xml_comments");
		fScanners[4] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_cdata");
		fScanners[5] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_tags");
		fScanners[6] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_attr_value");

		fScanners[MIMEPartitions.S_JS] = new JSCodeScanner(colorManager, fPreferenceStore);
		// Each CDATA state reuses the scanner of its plain JS twin, so script is highlighted the
		// same way inside and outside CDATA sections.
		fScanners[MIMEPartitions.S_JS_CDATA] = fScanners[MIMEPartitions.S_JS];
		fScanners[MIMEPartitions.S_JS_COMMENT] = new JSCommentScanner(colorManager, fPreferenceStore, "js_sl_comment");
		fScanners[MIMEPartitions.S_CDATA_COMMENT] = fScanners[MIMEPartitions.S_JS_COMMENT];
		fScanners[MIMEPartitions.S_JS_MULTI_COMMENT] = new JSCommentScanner(colorManager, fPreferenceStore, "js_ml_comment");
		fScanners[MIMEPartitions.S_CDATA_MULTI_COMMENT] = fScanners[MIMEPartitions.S_JS_MULTI_COMMENT];
		fScanners[MIMEPartitions.S_JS_JAVADOC] = new JSDocScanner(colorManager, fPreferenceStore);
		fScanners[MIMEPartitions.S_CDATA_JAVADOC] = fScanners[MIMEPartitions.S_JS_JAVADOC];
		fScanners[MIMEPartitions.S_JS_STRING] = new SingleTokenScanner(colorManager, fPreferenceStore, "js_string");
		fScanners[MIMEPartitions.S_CDATA_STRING] = fScanners[MIMEPartitions.S_JS_STRING];
		fScanners[MIMEPartitions.S_JS_REGEXP] = new SingleTokenScanner(colorManager, fPreferenceStore, "js_regexp");
		fScanners[MIMEPartitions.S_CDATA_REGEXP] = fScanners[MIMEPartitions.S_JS_REGEXP];
	}
}
