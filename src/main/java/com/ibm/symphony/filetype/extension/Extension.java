package com.ibm.symphony.filetype.extension;

import org.eclipse.ui.IMemento;

/**
 * A file extension as the file type table lists it under its filter, for example "ott": a
 * template whose new documents get the extension "odt".
 */
public class Extension {
	private String id;
	private String mimeType;
	private boolean isTemplate;
	private boolean isDefault;
	private String groupOrder;
	private boolean isDefaultAutoSave;
	private String[] subGroups;
	private String[] headMarks;
	private String newExtensionName;

	/**
	 * Reads an extension element. Boolean attributes that are absent are false; a new document
	 * made from a non-template keeps the extension itself.
	 */
	Extension(IMemento memento) {
		id = memento.getString("id"); //$NON-NLS-1$
		mimeType = memento.getString("mimeType"); //$NON-NLS-1$
		// getBoolean gives null for an absent attribute. Comparing with Boolean.TRUE maps it to
		// false without an unboxing error.
		isTemplate = Boolean.TRUE.equals(memento.getBoolean("template")); //$NON-NLS-1$
		isDefault = Boolean.TRUE.equals(memento.getBoolean("default")); //$NON-NLS-1$
		// Kept as text. It is null when absent.
		groupOrder = memento.getString("groupOrder"); //$NON-NLS-1$
		isDefaultAutoSave = Boolean.TRUE.equals(memento.getBoolean("defaultAutoSave")); //$NON-NLS-1$
		String groups = memento.getString("subGroups"); //$NON-NLS-1$
		// A space-separated list: " a  b " gives [a, b]. An attribute of only spaces gives one
		// empty string, not an empty array.
		subGroups = groups == null ? new String[0] : groups.trim().split("\\s+"); //$NON-NLS-1$
		IMemento[] marks = memento.getChildren("headMark"); //$NON-NLS-1$
		headMarks = new String[marks.length];
		for (int i = 0; i < marks.length; i++) {
			// Marks keep the order of the headMark elements.
			headMarks[i] = marks[i].getTextData();
		}
		newExtensionName = memento.getString("newExtension"); //$NON-NLS-1$
		if (newExtensionName == null) {
			newExtensionName = id;
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * The desktop's MIME type of files with this extension.
	 */
	public String getMimeType() {
		return mimeType;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	/**
	 * True if the extension is associated with the program by default.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * The position of the extension among those of its group, as text.
	 */
	public String getGroupOrder() {
		return groupOrder;
	}

	/**
	 * True if new documents of the extension's type are saved with this extension when its group
	 * is the one chosen for new documents.
	 */
	public boolean isDefaultAutoSave() {
		return isDefaultAutoSave;
	}

	/**
	 * The array itself is returned, so a change by the caller changes this extension.
	 */
	public String[] getSubGroups() {
		return subGroups;
	}

	/**
	 * The lower-case marks that the first bytes of such a file hold, in this order; empty if the
	 * format has none that can be read as text.
	 */
	public String[] getHeadMarks() {
		// The array itself is returned, so callers must not change it.
		return headMarks;
	}

	public String getNewExtensionName() {
		return newExtensionName;
	}
}
