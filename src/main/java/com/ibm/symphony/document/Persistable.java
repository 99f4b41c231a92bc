package com.ibm.symphony.document;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.sun.star.beans.PropertyValue;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XStorable;
import com.sun.star.frame.XStorable2;
import com.sun.star.lib.uno.adapter.OutputStreamToXOutputStreamAdapter;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a document through the office. Every store runs through BlockingUtility and a failure
 * becomes a DocumentOperationException. A filter that the office can only export with, such as
 * PDF, writes a copy and leaves the document where it is.
 */
public class Persistable {
	/** the office filter flags IMPORT and EXPORT */
	private static final int IMPORT = 1;

	/**
	 * A filter with EXPORT but not IMPORT is export-only. For example, flags 2 is export-only and
	 * 3 is not.
	 */
	private static final int EXPORT = 2;

	private final Document document;

	Persistable(Document document) {
		this.document = document;
	}

	/**
	 * Stores the document where it was loaded from or last stored, in its filter.
	 */
	public void save() throws DocumentOperationException {
		run(new Store() {
			void store(XStorable storable) throws Exception {
				storable.store();
			}
		});
	}

	/**
	 * Stores the document where it is, with the given store properties.
	 */
	public void saveSelf(final PropertyValue[] props) throws DocumentOperationException {
		run(new Store() {
			void store(XStorable storable) throws Exception {
				UnoRuntime.queryInterface(XStorable2.class, storable).storeSelf(props);
			}
		});
	}

	/**
	 * @param url the new location; the document lives there afterwards
	 * @param filter the file type's filter, or null for the document's default format
	 */
	public void saveAs(String url, Filter filter) throws DocumentOperationException {
		store(url, arguments(filter, null, null), false);
	}

	public void saveAs(String url, PropertyValue[] props) throws DocumentOperationException {
		store(url, props, false);
	}

	/**
	 * @param password the password to encrypt with; null or empty stores without one
	 */
	public void saveAsWithPwd(String url, Filter filter, String password) throws DocumentOperationException {
		store(url, arguments(filter, password, null), false);
	}

	/**
	 * Writes a copy; the document stays where it is and keeps its modified state.
	 */
	public void saveTo(String url, Filter filter) throws DocumentOperationException {
		store(url, arguments(filter, null, null), true);
	}

	public void saveTo(OutputStream stream, Filter filter) throws DocumentOperationException {
		// "private:stream" makes the office write to the OutputStream property instead of a
		// location.
		store("private:stream", arguments(filter, null, stream), true); //$NON-NLS-1$
	}

	/**
	 * Writes a copy, as saveTo, and marks the document as auto-saved.
	 */
	public void autoSave(String url, Filter filter) throws DocumentOperationException {
		saveTo(url, filter);
		// Reached only when the copy was written; a failure throws before this.
		document.autoSaved();
	}

	public void autoSave(OutputStream stream, Filter filter) throws DocumentOperationException {
		saveTo(stream, filter);
		document.autoSaved();
	}

	private static PropertyValue[] arguments(Filter filter, String password, OutputStream stream) {
		List args = new ArrayList();
		if (filter != null)
			args.add(new PropertyValue("FilterName", 0, filter.getID(), null)); //$NON-NLS-1$
		// An empty password stores the same as none.
		if (password != null && password.length() > 0)
			args.add(new PropertyValue("Password", 0, password, null)); //$NON-NLS-1$
		if (stream != null)
			args.add(new PropertyValue("OutputStream", 0, new OutputStreamToXOutputStreamAdapter(stream), null)); //$NON-NLS-1$
		// The order is filter, password, stream. The array is empty when all three are null.
		return (PropertyValue[]) args.toArray(new PropertyValue[args.size()]);
	}

	private void store(String url, final PropertyValue[] props, final boolean copy) throws DocumentOperationException {
		// File URLs are rewritten to the office's form. Other URLs, such as private:stream, pass
		// unchanged.
		final String target = url.startsWith("file:") ? UnoURLHelper.createUNOFileURL(url) : url; //$NON-NLS-1$
		run(new Store() {
			void store(XStorable storable) throws Exception {
				// An export-only filter writes a copy even from saveAs, so the document keeps its
				// location.
				if (copy || isExportOnly(props))
					storable.storeToURL(target, props);
				else
					storable.storeAsURL(target, props);
			}
		});
	}

	/**
	 * Only the first FilterName is checked, through the office's filter factory, which connects
	 * the office if needed. With no filter or no Flags entry it returns false. An unknown filter
	 * name throws, and the exception reaches the caller as a DocumentOperationException.
	 */
	private static boolean isExportOnly(PropertyValue[] props) throws Exception {
		for (int i = 0; i < props.length; i++) {
			if (!"FilterName".equals(props[i].Name)) //$NON-NLS-1$
				continue;
			XNameAccess filters = UnoRuntime.queryInterface(XNameAccess.class, SuperODCPlugin.getDefault()
					.getConnectionService().getServiceFactory().createInstance("com.sun.star.document.FilterFactory")); //$NON-NLS-1$
			PropertyValue[] filter = (PropertyValue[]) AnyConverter.toObject(PropertyValue[].class, filters.getByName((String) props[i].Value));
			for (int j = 0; j < filter.length; j++) {
				if ("Flags".equals(filter[j].Name)) { //$NON-NLS-1$
					int flags = AnyConverter.toInt(filter[j].Value);
					return (flags & EXPORT) != 0 && (flags & IMPORT) == 0;
				}
			}
		}
		return false;
	}

	private void run(final Store store) throws DocumentOperationException {
		// The store runs inside the runnable, so its failure is carried out through this array.
		final Exception[] failure = new Exception[1];
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				try {
					store.store(UnoRuntime.queryInterface(XStorable.class, document.getXComponent()));
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw new DocumentOperationException(String.valueOf(failure[0].getMessage()), failure[0]);
	}

	private abstract static class Store {
		abstract void store(XStorable storable) throws Exception;
	}
}
