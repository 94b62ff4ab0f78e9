/*
 * Sets up a source viewer that colors MIME content by partition and shows no text hovers. The
 * constructor fills a scanner array whose index i belongs to the partition type
 * MIMEPartitions.TYPES[i]. getPresentationReconciler wraps each non-null scanner in a
 * damager-repairer for that type. Preference change events are checked and forwarded through the
 * same array, so the scanners update their colors in place. Each S_CDATA_ index reuses the scanner
 * object of the matching S_JS_ index, so one scanner serves two partition types.
 */
package com.rallemex.mime.text;

import com.rallemex.js.internal.text.JSCodeScanner;
import com.rallemex.js.internal.text.JSCommentScanner;
import com.rallemex.js.internal.text.JSDocScanner;
import com.rallemex.ui.text.ConfigurableScanner;
import com.rallemex.ui.text.IColorManager;
import com.rallemex.ui.text.IConfigurable;
import com.rallemex.ui.text.SingleTokenScanner;
import com.rallemex.xml.internal.text.XMLCommentScanner;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class HoverSourceViewerConfiguration extends TextSourceViewerConfiguration implements IConfigurable
{
    /**
     * Supplies colors to every scanner built in initializeScanners, so it must be assigned before
     * that call, as the constructor does.
     */
    private IColorManager fColorManager;
    /**
     * Parallel to MIMEPartitions.TYPES: entry i colors the partition type TYPES[i]. An entry may
     * be null, and two entries may refer to the same scanner object.
     */
    private ConfigurableScanner[] fScanners;

    public HoverSourceViewerConfiguration(IPreferenceStore store, IColorManager colorManager)
    {
        super(store);
        fColorManager = colorManager;
        // Runs after super(store), so the inherited fPreferenceStore is already set when the
        // scanners read it.
        initializeScanners();
    }

    public String[] getConfiguredContentTypes(ISourceViewer viewer)
    {
        return MIMEPartitions.TYPES;
    }

    /**
     * Returning null from both overloads turns off text hovers in every partition of this viewer.
     */
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
    {
        return null;
    }

    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask)
    {
        return null;
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        PresentationReconciler reconciler = new PresentationReconciler();
        // Uses the viewer's configured partitioning, so the type names taken from TYPES match the
        // partitions the reconciler receives.
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        for (int i = 0; i < fScanners.length; i++)
        {
            if (fScanners[i] != null)
            {
                // One DefaultDamagerRepairer acts as both damager and repairer for the type. A
                // scanner shared by two indices still gets a separate repairer for each type.
                DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(fScanners[i]);
                reconciler.setDamager(repairer, MIMEPartitions.TYPES[i]);
                reconciler.setRepairer(repairer, MIMEPartitions.TYPES[i]);
            }
        }

        return reconciler;
    }

    public boolean affectsTextPresentation(PropertyChangeEvent event)
    {
        // Returns true as soon as any non-null scanner reacts to the changed property, which tells
        // the viewer that the presentation must be refreshed.
        for (int i = 0; i < fScanners.length; i++)
        {
            if (fScanners[i] != null && fScanners[i].affectsTextPresentation(event))
                return true;
        }

        return false;
    }

    public void changeConfiguration(PropertyChangeEvent event)
    {
        // Forwards the event to each non-null entry. A scanner that is shared by two indices
        // receives the event once per index.
        for (int i = 0; i < fScanners.length; i++)
        {
            if (fScanners[i] != null)
                fScanners[i].changeConfiguration(event);
        }
    }

    private void initializeScanners()
    {
        IColorManager colorManager = fColorManager;
        // Sized to TYPES so that the index lookups in getPresentationReconciler stay in range. Any
        // index not assigned below stays null and is skipped everywhere.
        fScanners = new ConfigurableScanner[MIMEPartitions.TYPES.length];

        // Indices follow the order of MIMEPartitions.TYPES; script-in-attribute
        // partitions share the scanner of their script-in-element counterpart.
        fScanners[0] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_default");
        fScanners[1] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_proc_instr");
        fScanners[2] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_doctype");
        fScanners[3] = new XMLCommentScanner(colorManager, fPreferenceStore, "xml_comments");
        fScanners[4] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_cdata");
        fScanners[5] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_tags");
        fScanners[6] = new SingleTokenScanner(colorManager, fPreferenceStore, "xml_attr_value");
        // The JavaScript partitions get dedicated code, comment and doc scanners. The partitions
        // set above each use a single token style keyed by a preference name.
        fScanners[MIMEPartitions.S_JS] = new JSCodeScanner(colorManager, fPreferenceStore);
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
