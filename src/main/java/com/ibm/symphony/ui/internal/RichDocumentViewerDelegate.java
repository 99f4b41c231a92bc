/*
 * Wraps an existing RichDocumentViewer and forwards the overridden calls to it: loading, saving,
 * listeners, frames, models, disposal, equals, hashCode and toString. setInput is overridden with
 * an empty body, so a content provider given to the delegate never reaches the wrapped viewer.
 * Methods not overridden run on the superclass part built by super(), not on the wrapped viewer.
 */
package com.ibm.symphony.ui.internal;

import com.ibm.symphony.document.Document;
import com.ibm.symphony.document.DocumentOperationException;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.javaapi.SymphonyDocument;
import com.ibm.symphony.viewers.ContentProvider;
import com.ibm.symphony.viewers.RichDocumentViewer;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

public class RichDocumentViewerDelegate extends RichDocumentViewer {
	/**
	 * The wrapped viewer is the target of every forwarding method. It must be non-null before any
	 * of them is called.
	 */
	RichDocumentViewer viewer = null;

	public RichDocumentViewerDelegate(RichDocumentViewer viewer) {
		// The no-argument superclass constructor builds the inherited part independently of the
		// wrapped viewer.
		super();
		this.viewer = viewer;
	}

	@Override
	public void addSelectionChangeListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangeListener(listener);
	}

	@Override
	public void dispose() {
		// Disposes the wrapped viewer itself, not just this wrapper.
		viewer.dispose();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashing come from the wrapped viewer. delegate.equals(viewer) is
		// viewer.equals(viewer), and both objects report the same hashCode.
		return viewer.equals(obj);
	}

	@Override
	public Control getControl() {
		return viewer.getControl();
	}

	@Override
	public Document getDocument() {
		return viewer.getDocument();
	}

	@Override
	public Frame getFrame() {
		return viewer.getFrame();
	}

	@Override
	public Frame getInplaceFrame() {
		return viewer.getInplaceFrame();
	}

	@Override
	public Object getModelFromDocuments(String uid) {
		return viewer.getModelFromDocuments(uid);
	}

	@Override
	public Object getModelFromPresentations(String uid) {
		return viewer.getModelFromPresentations(uid);
	}

	@Override
	public Object getModelFromSpreadsheets(String uid) {
		return viewer.getModelFromSpreadsheets(uid);
	}

	@Override
	public SymphonyDocument getSymphonyModel() {
		return viewer.getSymphonyModel();
	}

	@Override
	public Object getUnoModel() {
		return viewer.getUnoModel();
	}

	@Override
	public int hashCode() {
		return viewer.hashCode();
	}

	@Override
	public boolean isSuspendableForClose() {
		return viewer.isSuspendableForClose();
	}

	@Override
	public void load(int AsTemplateMode) {
		// Each load variant passes its arguments unchanged, including the template flag and
		// password.
		viewer.load(AsTemplateMode);
	}

	@Override
	public void loadFromFile(String filePath, boolean asTemplate,
			String password) {
		viewer.loadFromFile(filePath, asTemplate, password);
	}

	@Override
	public void loadFromFile(String filePath, boolean asTemplate) {
		viewer.loadFromFile(filePath, asTemplate);
	}

	@Override
	public void loadFromStream(InputStream inputStream, boolean asTemplate,
			String password) {
		viewer.loadFromStream(inputStream, asTemplate, password);
	}

	@Override
	public void loadFromStream(InputStream inputStream, boolean asTemplate) {
		viewer.loadFromStream(inputStream, asTemplate);
	}

	@Override
	public void removeSelectionChangeListener(
			ISelectionChangedListener listener) {
		viewer.removeSelectionChangeListener(listener);
	}

	@Override
	public void saveToStream(OutputStream outputStream, String docMimeType) {
		viewer.saveToStream(outputStream, docMimeType);
	}

	/**
	 * The body is empty, so the input is ignored and the declared DocumentOperationException is
	 * never thrown from here.
	 */
	@Override
	public void setInput(ContentProvider input)
			throws DocumentOperationException {
	}

	@Override
	public String toString() {
		return viewer.toString();
	}

}
