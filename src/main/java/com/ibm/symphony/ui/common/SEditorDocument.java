/*
 * Builds a document description from either a URI or a property map, working out its display name,
 * format extension and new or read-only state during construction. The constructor takes one of
 * three paths (input stream, brand-new document or existing URI); then parseProperties sets the
 * creation flags, and any such flag turns an opened file into a new document. Subclasses supply
 * the untitled-name prefix and the default extension. The property map is copied in and later
 * backs getData, setData, the filter lookup in isSavebackable and getExtraProperties.
 */
package com.ibm.symphony.ui.common;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.filetype.extension.Extension;
import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.ui.views.NewWindowParam;
import com.sun.star.beans.PropertyValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.ui.IViewPart;

public abstract class SEditorDocument implements Document {
	public final static String NOTIFIER_PROPERTY = "AsyncLoaderNotifier";
	public final static String FILTER_PROPERTY = "filter";
	private final static String MASTER_EXT = "odm";

	private URI uri;
	private boolean isNew = false;
	private boolean isReadonly = false;
	private boolean isNewFromTemplate;
	private boolean isNewEnvelope = false;
	private boolean isNewLabels = false;
	private boolean isNewBusinessCards = false;
	private boolean isNewMasterDocument = false;
	private String name;
	private String format;

	private Map properties = new HashMap();
	private IViewPart curViewPart = null;
	private boolean isStream;
	private String password = "";

	/**
	 * Delegates with a null URI, so the document is built from properties alone, as a stream or as
	 * a new document.
	 */
	public SEditorDocument(Map properties) {
		this(null, properties);
	}

	/**
	 * A null properties map fails on its first use; every path reads it before parseProperties can
	 * reject it.
	 */
	public SEditorDocument(URI uri, Map properties) {
		boolean bIsAutotext = false;
		String sAutotextTitle = null;
		if (uri == null) {
			// An "inputstream" key makes a stream document named "private:stream" whose format is
			// the first extension ID of the filter named by "Filter", so that key must name a
			// known filter.
			if (properties.containsKey("inputstream")) {
				isStream = true;
				this.name = "private:stream";
				String filter = ((String) properties
						.get("Filter"));
				format = FileExtensionUtil.getFilterByID(filter)
						.getAllExtID()[0];
			} else {
				String key = "ExtraPropertyValues";

				if (properties.containsKey(key)) {
					// Scans the UNO PropertyValue list; IsAutoText must hold a Boolean and
					// AutoTextTitle a String or the casts throw, and a later entry overrides an
					// earlier one.
					List extraProperties = (List) properties.get(key);
					if (extraProperties != null) {
						Iterator iter = extraProperties.iterator();
						while (iter.hasNext()) {
							PropertyValue propertyValue = (PropertyValue)iter.next();
							if (propertyValue.Name.equalsIgnoreCase("IsAutoText")) {
								bIsAutotext = ((Boolean)propertyValue.Value).booleanValue();
							}
							else if (propertyValue.Name.equalsIgnoreCase("AutoTextTitle")) {
								sAutotextTitle = (String)propertyValue.Value;
							}
						}
					}
					
					// An autotext document takes its title as its name unchanged, and the later
					// extension step skips it.
					if (bIsAutotext) { //autotext
						this.name = sAutotextTitle;
						
					} else {
						this.name = createNewName();
						
						}
				} else {
					this.name = createNewName();
				}

				String masterDocument = (String) properties
						.get("masterDocument");
				// Only the string "true", in any case, picks the master-document extension;
				// anything else uses the subclass default.
				if ("true".equalsIgnoreCase(masterDocument)) {
					format = MASTER_EXT;
				} else {
					format = getDefaultExtension();
				}
				isNew = true;
			}
		} else {
			this.uri = uri;
			String fullname = uri.getPath();
			// Example: "/docs/report.odt" gives format "odt" and name "report". A file name with
			// no extension, such as "/docs/report" or "/docs/report.", is the name as it is, with
			// no format.
			int idx = fullname.lastIndexOf(".");
			int separatorIdx = fullname.lastIndexOf("/");
			// Requiring idx > separatorIdx ignores a dot in a directory name, so "/a.b/report"
			// gives name "report" and no format.
			if (idx > separatorIdx && idx != fullname.length() - 1) {
				format = fullname.substring(idx + 1);
				name = fullname.substring(separatorIdx + 1, idx);
			} else {
				name = fullname.substring(separatorIdx + 1);
			}
		}

		if (bIsAutotext == false) {
			// Appends ".format" to opened files and to new master documents; other new documents
			// keep a bare name. Example: a new master named "Doc1" becomes "Doc1.odm".
			if(format != null && (isNew == false || (isNew == true && format.equals(MASTER_EXT)))){
				this.name = name + "." + format;		
			}	
		}

		// Must run after uri, isStream and format are set, because the newFromTemplate check reads
		// them.
		parseProperties(
				properties,
				new String[] { "newFromTemplate",
						"newEnvelope",
						"newBusinessCards",
						"newLabels",
						"masterDocument",
						"viewObject",
						"Password" });

		// An opened template becomes a new document: it gets a fresh name, and format is replaced
		// by the extension's new-extension name, which is then appended.
		if (isNewFromTemplate && !isNew) {
			isNew = true;
			this.name = createNewName();
			Extension ext = FileExtensionUtil.getExtensionByID(format);
			format = ext.getNewExtensionName();
			this.name = this.name + "." + format;
		}
		// The envelope, business-card, label and master flags only rename; unlike the template
		// case they keep the current format and add no extension.
		if (isNewEnvelope && !isNew) {
			isNew = true;
			this.name = createNewName();
		}
		
		if (isNewBusinessCards && !isNew) {
			isNew = true;
			this.name = createNewName();
		}
		if (isNewLabels && !isNew) {
			isNew = true;
			this.name = createNewName();
		}
		if (isNewMasterDocument && !isNew) {
			isNew = true;
			this.name = createNewName();
		}

		// touchFile is consulted only when readonlyDetect finds the file writable, and read-only
		// is set only if a second touch, after fetching the connection service factory, still
		// reports FILE_STATUS_OPENED.
		isReadonly = DocumentUtil.readonlyDetect(this);

		//if local file read only(create fail or catche readonly in catch cache), 
		//check from file system to verify the readonly result of local.
		if (false == isReadonly && DocumentUtil.touchFile(this, curViewPart) == DocumentUtil.FILE_STATUS_OPENED) {
			SuperODCPlugin.getInstance().getConnectionService()
					.getServiceFactory();
			if (DocumentUtil.touchFile(this, curViewPart) == DocumentUtil.FILE_STATUS_OPENED) {
				isReadonly = true;
			}
		}

		// Copied after parsing, so a rejected property throws before anything is stored; the copy
		// keeps keys such as viewObject and Password.
		this.properties.putAll(properties);

		// Wrapping happens last, so getName returns the wrapped form, which getAutoSaveName undoes
		// with TextProcessor.deprocess.
		this.name = SEditorUtil.wrapWithLREandPDF(name);
	}

	/**
	 * Throws IllegalArgumentException for a null map or for any listed key that is present with a
	 * null value. Flag values must be Strings; new Boolean yields true only for "true" ignoring
	 * case, so "yes" or "1" give false.
	 */
	private void parseProperties(Map properties, String[] keys) {
		if (properties == null) {
			throw new IllegalArgumentException(
					"The properties of document is null.");
		}
		for (int i = 0; i < keys.length; i++) {
			if (properties.containsKey(keys[i])) {
				Object value = properties.get(keys[i]);
				if (value == null) {
					throw new IllegalArgumentException("The value of '"
							+ keys[i] + "' is null.");
				}
				if ("newFromTemplate".equals(keys[i])) {
					isNewFromTemplate = new Boolean((String) value)
							.booleanValue();
					// The flag holds only when the source is a template: for a URI the text after
					// its last dot is looked up, for a stream the format. Example:
					// "file:/t/letter.ott" looks up "ott".
					if (uri != null) {
						String fullPath = uri.toString();
						String ext = "";
						int pos = fullPath.lastIndexOf(".");
						if (pos > 0) {
							ext = fullPath.substring(pos + 1);
						}
						Extension extItem = FileExtensionUtil
								.getExtensionByID(ext);
						boolean isTemplate = extItem.isTemplate();
						isNewFromTemplate = isNewFromTemplate && isTemplate;
					} else if (isStream) {
						Extension extItem = FileExtensionUtil
								.getExtensionByID(format);
						boolean isTemplate = extItem.isTemplate();
						isNewFromTemplate = isNewFromTemplate && isTemplate;
					}
				} else if ("newEnvelope".equals(keys[i])) {
					isNewEnvelope = new Boolean((String) value).booleanValue();
				}
				else if ("newBusinessCards".equals(keys[i])) {
					isNewBusinessCards = new Boolean((String) value)
							.booleanValue();
				}
				else if ("newLabels".equals(keys[i])) {
					isNewLabels = new Boolean((String) value).booleanValue();
				} else if ("masterDocument".equals(keys[i])) {
					isNewMasterDocument = new Boolean((String) value)
							.booleanValue();
				} else if ("viewObject".equals(keys[i])) {
					curViewPart = (IViewPart) value;
				} else if ("Password".equals(keys[i])) {
					password = (String) value;
				}
			}
		}
	}

	/**
	 * Uses the pending new-window title when NewWindowParam is valid, otherwise the subclass
	 * prefix name.
	 */
	private String createNewName() {
		String newName = "";
		if (NewWindowParam.getInstance().isValid()) {
			newName = NewWindowParam.getInstance().getTitle();
		} else {
			newName = getNewPrefixName();
		}
		return newName;
	}

	public boolean isNewFromTemplate() {
		return isNewFromTemplate;
	}

	public boolean isNewEnvelope() {
		return isNewEnvelope;
	}

	protected abstract String getNewPrefixName();

	protected abstract String getDefaultExtension();

	public String getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}

	/**
	 * Opened documents return the deprocessed name as is. For new documents an extension is added
	 * only when the file-name part has no dot: the autosave extension of the type's default
	 * save-as filter, falling back to format when there is no filter or no such extension.
	 */
	public String getAutoSaveName() {
		String as_name = TextProcessor.deprocess(name);
		if (isNew) {
			String ext = format;
			String filter = null;
			
			Filter defaultFilter = FileExtensionUtil.getDefaultSaveasFilterByType(this.getType()); 
			if (defaultFilter != null) {
				filter = defaultFilter.getID();
			}
			
			if (filter != null && !filter.equals("")) {
				ext = FileExtensionUtil.getDefaultAutoSaveExt(filter);
			}
			if (ext == null) {
				ext = format;
			}
			String as_fname = new File(as_name).getName();
			int dot = as_fname.lastIndexOf(46);
			if (dot < 0) {
				as_name = as_name + "." + ext;
			}
		}
		return as_name;
	}

	public URI getURI() {
		return uri;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isNewLabels() {
		return isNewLabels;
	}

	public boolean isNewBusinessCards() {
		return isNewBusinessCards;
	}

	public boolean isNewMasterDocument() {
		return isNewMasterDocument;
	}

	public boolean isReadonly() {
		return isReadonly;
	}

	/**
	 * Only opened, writable documents can be saved back; a stored filter ID wins, otherwise the
	 * filter is found from format, and that filter's isSupportSave decides.
	 */
	public boolean isSavebackable() {
		boolean saveable = true;
		if (!isNew && !isReadonly) {
			String filter = (String) getData(FILTER_PROPERTY);
			Filter filterItem;
			if (filter != null && !filter.equals("")) {
				filterItem = FileExtensionUtil.getFilterByID(filter);
			} else {
				filterItem = FileExtensionUtil
						.getFilterByExtensionID(format);
			}

			saveable = filterItem.isSupportSave();
		} else {
			saveable = false;
		}
		return saveable;
	}

	public void setData(String key, Object data) {
		properties.put(key, data);
	}

	public Object getData(String key) {
		return properties.get(key);
	}

	/**
	 * Only for URI-backed documents; uri stays null for stream and new documents.
	 */
	public InputStream getInputStream() throws IOException {
		return uri.toURL().openStream();
	}

	public boolean isStream() {
		return isStream;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns null when the key is absent or holds something other than a List.
	 */
	public List getExtraProperties() {
		Object extraProperties = properties
				.get("ExtraPropertyValues");
		if (extraProperties != null && extraProperties instanceof List) {
			return (List) extraProperties;
		} else {
			return null;
		}
	}
}
