package com.ibm.symphony.filetype.extension;

import com.ibm.symphony.ui.association.StandaloneAssociation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * The file type table of the install (fileExtensionsConfig.xml, served by the install's
 * configuration), read on first use.
 */
public class FileExtensionInfos {
	public static final FileExtensionInfos INSTANCE = new FileExtensionInfos();
	private List fileTypes = null;
	private Filter[] allFilters;
	private Extension[] allExtensions;
	private Filter[] openFilters;
	private List exceptionOpenFilterExts;

	private FileExtensionInfos() {
	}

	/**
	 * Synchronized, and fileTypes is set last, so it is the "loaded" mark. A table that fails to
	 * load leaves it null, and the next call retries.
	 */
	private synchronized void load() {
		if (fileTypes != null) {
			return;
		}
		// An IllegalStateException from an unreadable table reaches the caller of any getter.
		IMemento root = StandaloneAssociation.getInstance().getConfiguration().getFileExtensionsConfig();
		IMemento[] children = root.getChildren("fileType"); //$NON-NLS-1$
		List types = new ArrayList();
		List filters = new ArrayList();
		List extensions = new ArrayList();
		List open = new ArrayList();
		List exceptions = new ArrayList();
		for (int i = 0; i < children.length; i++) {
			FileType type = new FileType(children[i]);
			types.add(type);
			// Extensions and filters collect across types in table order. An ID listed under two
			// filters appears twice.
			extensions.addAll(type.getAllExtensions());
			List typeFilters = type.getAllFilters();
			for (int j = 0; j < typeFilters.size(); j++) {
				Filter filter = (Filter) typeFilters.get(j);
				filters.add(filter);
				// a filter that can't open is left out of the open dialog, and its extensions are
				// the exceptions
				if (filter.isSupportOpen()) {
					open.add(filter);
				} else {
					String[] ids = filter.getAllExtID();
					for (int k = 0; k < ids.length; k++) {
						// A filter's extensions all count as exceptions, even when another filter
						// can open the same ID.
						exceptions.add(ids[k]);
					}
				}
			}
		}
		allFilters = (Filter[]) filters.toArray(new Filter[filters.size()]);
		allExtensions = (Extension[]) extensions.toArray(new Extension[extensions.size()]);
		openFilters = (Filter[]) open.toArray(new Filter[open.size()]);
		// Unmodifiable, so the lists are handed out as they are, while the arrays are cloned.
		exceptionOpenFilterExts = Collections.unmodifiableList(exceptions);
		fileTypes = Collections.unmodifiableList(types);
	}

	/**
	 * The document types, in the order of the table.
	 */
	public List getFileTypes() {
		load();
		return fileTypes;
	}

	public Extension[] getAllExtensions() {
		load();
		// A new array on each call, but the Extension objects are shared.
		return (Extension[]) allExtensions.clone();
	}

	public Filter[] getAllFilters() {
		load();
		return (Filter[]) allFilters.clone();
	}

	/**
	 * The filters offered in the open dialog: those that can open.
	 */
	public Filter[] getSupportOpenFilters() {
		load();
		return (Filter[]) openFilters.clone();
	}

	/**
	 * The extension IDs of the filters that cannot open, such as a format the office only
	 * writes.
	 */
	public List getAllExceptionOpenFilterExts() {
		load();
		return exceptionOpenFilterExts;
	}
}
