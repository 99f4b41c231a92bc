package com.ibm.symphony.filetype.extension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * A document type of the file type table ("writer", "spreadsheet" or "presentation") with the
 * filters that read or write it.
 */
public class FileType {
	private String typeID;
	private String defaultExtensionID;
	private String[] autoCreateExtIDs;
	private List filters = new ArrayList();
	private List extensions = new ArrayList();

	FileType(IMemento memento) {
		typeID = memento.getString("id"); //$NON-NLS-1$
		defaultExtensionID = memento.getString("defaultExtension"); //$NON-NLS-1$
		// Read as a space-separated list: " odt ott" gives [odt, ott].
		autoCreateExtIDs = memento.getString("autoCreateExtensions").trim().split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
		IMemento[] children = memento.getChildren("filter"); //$NON-NLS-1$
		for (int i = 0; i < children.length; i++) {
			Filter filter = new Filter(children[i]);
			filters.add(filter);
			// Extensions are added filter by filter, keeping table order.
			extensions.addAll(filter.getExtensions());
		}
		// Wrapped only after filling, so the getters can return these lists directly.
		filters = Collections.unmodifiableList(filters);
		extensions = Collections.unmodifiableList(extensions);
	}

	public String getTypeID() {
		return typeID;
	}

	/**
	 * The extensions of all filters of the type, in the order of the table.
	 */
	public List getAllExtensions() {
		return extensions;
	}

	public List getAllFilters() {
		return filters;
	}

	/**
	 * The extensions a new document of the type may be saved with, one per group that can be
	 * chosen for new documents.
	 */
	public String[] getAutoCreateExtIDArray() {
		// The array itself is returned, so callers must not change it.
		return autoCreateExtIDs;
	}

	public String getDefaultExtensionID() {
		return defaultExtensionID;
	}

	/**
	 * The filters of the type that can save, in the order of the table.
	 */
	public Filter[] getSupportSaveFilters() {
		// A new array on each call. It is empty when no filter of the type can save.
		List list = new ArrayList();
		for (int i = 0; i < filters.size(); i++) {
			Filter filter = (Filter) filters.get(i);
			if (filter.isSupportSave()) {
				list.add(filter);
			}
		}
		return (Filter[]) list.toArray(new Filter[list.size()]);
	}
}
