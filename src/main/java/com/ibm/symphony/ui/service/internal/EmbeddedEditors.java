/*
 * Builds one descriptor for each of the three document types when the class loads, pairing the
 * type with a DocumentTypeProvider that names its view and tab icon; callers read them through a
 * read-only list.
 */
package com.ibm.symphony.ui.service.internal;

import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.internal.EditorProvider;
import com.ibm.symphony.ui.views.DocumentTypeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editors of the view service, one per document type: text document, spreadsheet and
 * presentation.
 */
public class EmbeddedEditors {

	public static final EmbeddedEditors INSTANCE = new EmbeddedEditors();

	/**
	 * Only the constructor fills this list, so it always holds exactly three descriptors.
	 */
	private List editors = new ArrayList(3);

	private EmbeddedEditors() {
		// The same type string keys both the descriptor and its provider, so getType agrees with
		// the provider's file check, which compares types ignoring case.
		editors.add(new Descriptor(Document.TYPE_WRITER, new DocumentTypeProvider(Document.TYPE_WRITER,
				ISEditorConstants.WRITER_VIEW_ID, ISEditorConstants.TAB_WRITER_IMAGE_NAME)));
		editors.add(new Descriptor(Document.TYPE_SPREADSHEET, new DocumentTypeProvider(Document.TYPE_SPREADSHEET,
				ISEditorConstants.CALC_VIEW_ID, ISEditorConstants.TAB_SPREADSHEET_IMAGE_NAME)));
		editors.add(new Descriptor(Document.TYPE_PRESENTATION, new DocumentTypeProvider(Document.TYPE_PRESENTATION,
				ISEditorConstants.IMPRESS_VIEW_ID, ISEditorConstants.TAB_PRESENTATION_IMAGE_NAME)));
	}

	/**
	 * The IEmbeddedEditorDescriptors, in the order above; the list cannot be changed.
	 */
	public List getEmbeddedEditors() {
		return Collections.unmodifiableList(editors);
	}

	/**
	 * An immutable pair of type and provider; its fields are set only in the constructor.
	 */
	private static class Descriptor implements IEmbeddedEditorDescriptor {

		private String type;

		private EditorProvider provider;

		Descriptor(String type, EditorProvider provider) {
			this.type = type;
			this.provider = provider;
		}

		public String getType() {
			return type;
		}

		public EditorProvider getEditorProvider() {
			return provider;
		}
	}
}
