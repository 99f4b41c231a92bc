/*
 * Supplies the workbench selection for an editor view part. Each getSelection call and each change
 * notification wraps the same part in a fresh SODCStructuredSelection. That selection returns
 * itself as its first element and adapts to IURIProvider, which is built from the part's Document
 * name and URI plus the icon of the embedded editor registered for the part's view id. Listeners
 * are kept in a list, and setSelection ignores its argument and only notifies them.
 */
package com.ibm.symphony.ui.views;

import com.ibm.rcp.ui.launcher.IURIProvider;
import com.ibm.rcp.ui.launcher.URIProvider;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.service.internal.EmbeddedEditors;
import com.ibm.symphony.ui.service.internal.IEmbeddedEditorDescriptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;

public class SEditorSelectionProvider implements ISelectionProvider {

	/**
	 * Holds the part as its single element, but getFirstElement returns the selection itself, so
	 * code that adapts the first element reaches getAdapter below.
	 */
	private class SODCStructuredSelection extends StructuredSelection 
            implements IAdaptable {

		public SODCStructuredSelection(Object element) {
			super(element);
		}

		/**
		 * Only IURIProvider is answered; it is still null when the part's document is missing or
		 * new, or when it has no URI.
		 */
		public Object getAdapter(Class clazz) {
			if (clazz == IURIProvider.class) {
				 return getIURIProviderInstance();
			 } 
			
			return null;
		}

		public Object getFirstElement() {
			return this;
		}

	}

	private static final String CLAZZ = SEditorSelectionProvider.class
			.getName();
	private static final Logger logger = Logger
			.getLogger(SEditorSelectionProvider.class
					.getPackage().getName());
	
	/**
	 * The view this provider describes; it is set once in the constructor, and every selection is
	 * built from it.
	 */
	private IViewPart part;

	public SEditorSelectionProvider(IViewPart part) {
		this.part = part;
	}

	/**
	 * A plain list: the same listener added twice is notified twice, and remove takes out only its
	 * first occurrence.
	 */
	List listeners = new ArrayList();
	ISelection theSelection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Always returns a new wrapper around the part; nothing passed to setSelection is kept or
	 * returned.
	 */
	public ISelection getSelection() {
		return new SODCStructuredSelection(part);
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The given selection is ignored. When there are no listeners, no event is built at all.
	 */
	public void setSelection(ISelection selection) {

		int size = listeners.size();
		if (size == 0)
			return;

		final SelectionChangedEvent e = new SelectionChangedEvent(this,
				new SODCStructuredSelection(part));

		// Notifying from an array copy lets a listener add or remove listeners during the loop
		// without breaking the iteration.
		Object[] listenersArray = listeners.toArray();
		for (int i = 0; i < listenersArray.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listenersArray[i];
			// SafeRunner handles an exception thrown by one listener, so the remaining listeners
			// are still notified.
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(e);
				}
			});
		}
	}

	private Object getSelectedObject() {

		Object selectedObject = null;

		try {
			Class clazz = Class
					.forName("com.ibm.symphony.ui" + ".selection.internal.SymphonyStructuredSelection");//$NON-NLS-1$ //$NON-NLS-2$
			Class[] parameters = { IViewPart.class };

			Constructor constructor;
			constructor = clazz
					.getConstructor(parameters);
			Object[] args = { part };
			selectedObject = constructor.newInstance(args);

		} catch (ClassNotFoundException e) {

			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);

		} catch (SecurityException e) {
			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);
		} catch (NoSuchMethodException e) {
			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);
		} catch (IllegalArgumentException e) {
			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);
		} catch (InstantiationException e) {
			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);
		} catch (IllegalAccessException e) {
			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);
		} catch (InvocationTargetException e) {
			logger.logp(Level.WARNING, CLAZZ, "getSelectedObject",
					"Failed to get SymphonyStructuredSelection.", e);
		}

		return selectedObject;
	}

	

	 /**
	  * Returns null when the part has no document, the document is new, or its URI is null.
	  */
	 private IURIProvider getIURIProviderInstance() {

		String name = null;
		Document document = part.getAdapter(Document.class);
		if (document != null && !document.isNew()) {
		
			name = document.getName();

			if (document.getURI() != null) {

				ImageDescriptor desc = null;

				// The first registered embedded editor whose view id equals this part's view id
				// supplies the icon; with no match, the missing-image descriptor is used so the
				// provider always has an image.
				List descriptors = EmbeddedEditors.INSTANCE
						.getEmbeddedEditors();
				Iterator iter = descriptors.iterator();
				while (iter.hasNext()) {
					IEmbeddedEditorDescriptor item = (IEmbeddedEditorDescriptor) iter
							.next();

					if (item.getEditorProvider().getViewID().equals(
							part.getViewSite().getId())) {
						desc = item.getEditorProvider()
								.getImageDescriptor();
						break;
					}
				}

				if (desc == null) {
					desc = ImageDescriptor.getMissingImageDescriptor();
				}
				
				return new URIProvider(name, document.getURI(), desc);
			}
		}

		return null;
	}

}
