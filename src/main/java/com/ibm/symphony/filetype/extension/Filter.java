package com.ibm.symphony.filetype.extension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * An office filter as the file type table lists it: its ID is the office's filter name, for
 * example "writer8", and it holds the extensions the filter reads or writes.
 */
public class Filter {
	private String id;
	private String uiName;
	private String group;
	private boolean isSupportOpen;
	private boolean isSupportSave;
	private List extensions = new ArrayList();

	Filter(IMemento memento) {
		id = memento.getString("id"); //$NON-NLS-1$
		uiName = memento.getString("uiName"); //$NON-NLS-1$
		group = memento.getString("group"); //$NON-NLS-1$
		// Absent open or save attributes count as false.
		isSupportOpen = Boolean.TRUE.equals(memento.getBoolean("open")); //$NON-NLS-1$
		isSupportSave = Boolean.TRUE.equals(memento.getBoolean("save")); //$NON-NLS-1$
		IMemento[] children = memento.getChildren("extension"); //$NON-NLS-1$
		for (int i = 0; i < children.length; i++) {
			extensions.add(new Extension(children[i]));
		}
	}

	/**
	 * Package-private and modifiable, for FileType to collect the extensions. Other packages get
	 * only the IDs.
	 */
	List getExtensions() {
		return extensions;
	}

	public String getID() {
		return id;
	}

	public String[] getAllExtID() {
		// A new array on each call, in table order.
		String[] ids = new String[extensions.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Extension) extensions.get(i)).getId();
		}
		return ids;
	}

	public String getUIName() {
		return uiName;
	}

	public String getGroup() {
		return group;
	}

	public boolean isSupportSave() {
		return isSupportSave;
	}

	public boolean isSupportOpen() {
		return isSupportOpen;
	}
}
