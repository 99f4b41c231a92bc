package com.ibm.symphony.document;

import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.javaapi.SymphonyDocument;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.document.DocumentEvent;
import com.sun.star.document.XDocumentEventBroadcaster;
import com.sun.star.document.XDocumentEventListener;
import com.sun.star.frame.XModel;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XModifiable;
import com.sun.star.util.XModifyBroadcaster;
import com.sun.star.util.XModifyListener;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A document loaded in a viewer: its office component and its state. Each kind of document has a
 * class of its own.
 */
public abstract class Document implements SymphonyDocument {
	private static final Logger logger = Logger.getLogger(Document.class.getPackage().getName());

	private final XComponent component;

	private final List extraProperties;

	private final Persistable persistable;

	/** changed since it was loaded or last auto-saved */
	private volatile boolean autoSavingDirty = false;

	/** between the start and the end of a save */
	private volatile boolean saving = false;

	/**
	 * @param extraProperties the extra load properties (PropertyValue objects) it was loaded with,
	 *            or null
	 */
	protected Document(XComponent component, List extraProperties) {
		this.component = component;
		this.extraProperties = extraProperties;
		this.persistable = new Persistable(this);
		// Both listeners stay for the document's lifetime. None is removed here.
		XModifyBroadcaster broadcaster = UnoRuntime.queryInterface(XModifyBroadcaster.class, component);
		broadcaster.addModifyListener(new XModifyListener() {
			public void modified(EventObject event) {
				// Notices that arrive during a save do not count as changes for auto-save.
				if (!saving)
					autoSavingDirty = true;
			}

			public void disposing(EventObject event) {
			}
		});
		// a save sends modify notices of its own, between its start and its end
		XDocumentEventBroadcaster events = UnoRuntime.queryInterface(
				XDocumentEventBroadcaster.class, component);
		events.addDocumentEventListener(new XDocumentEventListener() {
			public void documentEventOccured(DocumentEvent event) {
				// OnSave and OnSaveAs start a save. Any other event whose name starts with OnSave
				// ends it.
				if ("OnSave".equals(event.EventName) || "OnSaveAs".equals(event.EventName)) //$NON-NLS-1$ //$NON-NLS-2$
					saving = true;
				else if (event.EventName.startsWith("OnSave")) //$NON-NLS-1$
					saving = false;
			}

			public void disposing(EventObject event) {
			}
		});
	}

	public XComponent getXComponent() {
		return component;
	}

	/**
	 * @return "writer", "spreadsheet" or "presentation"
	 */
	public abstract String getDocType();

	/**
	 * @return the file type filter of the office filter the document was loaded or last stored
	 *         with, or null if it was never loaded from or stored to a file, or the file types have
	 *         none for it
	 */
	public Filter getFilter() {
		String filterName = null;
		XModel model = UnoRuntime.queryInterface(XModel.class, component);
		// the office names a filter for a new document too, one it was never stored with
		if (model.getURL().length() == 0)
			return null;
		PropertyValue[] args = model.getArgs();
		for (int i = 0; i < args.length; i++) {
			// If FilterName appears more than once, the last one wins.
			if ("FilterName".equals(args[i].Name)) //$NON-NLS-1$
				filterName = (String) args[i].Value;
		}
		return filterName == null ? null : FileExtensionUtil.getFilterByID(filterName);
	}

	public boolean isDirty() {
		final XModifiable modifiable = UnoRuntime.queryInterface(XModifiable.class, component);
		// An array, so the runnable can hand the result back.
		final boolean[] modified = new boolean[1];
		// asked by the workbench on the UI thread, while the office may be calling back into it
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				modified[0] = modifiable.isModified();
			}
		});
		return modified[0];
	}

	/**
	 * @return whether the document changed since it was loaded or last auto-saved
	 */
	public boolean isAutoSavingDirty() {
		return autoSavingDirty;
	}

	void autoSaved() {
		autoSavingDirty = false;
	}

	/**
	 * @return the extra load properties, or null
	 */
	public List getExtraProperties() {
		return extraProperties;
	}

	public Persistable getPersistable() {
		return persistable;
	}

	public String getUniqueID() {
		try {
			XPropertySet properties = UnoRuntime.queryInterface(XPropertySet.class, component);
			return (String) properties.getPropertyValue("RuntimeUID"); //$NON-NLS-1$
		} catch (com.sun.star.uno.Exception e) {
			logger.log(Level.WARNING, e.getMessage());
			// A failure to read the UID is logged, and null is returned.
			return null;
		}
	}
}
