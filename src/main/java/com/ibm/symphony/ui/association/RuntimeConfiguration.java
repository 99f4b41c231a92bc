/*
 * Supplies file-association configuration for the running application. It reads configuration
 * files from the install's deploy folder or this plugin's bundle, and finds the platform-specific
 * launcher bundle on disk. At construction it records whether the plugin jar lies under the
 * rcp.home install root. The launcher path is cached after the first success, and the shared flag
 * does not change after the constructor.
 */
package com.ibm.symphony.ui.association;

import com.ibm.symphony.filetype.Configuration;
import com.ibm.symphony.ui.SEditorPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class RuntimeConfiguration extends Configuration{
	private static Logger logger = Logger.getLogger(RuntimeConfiguration.class.getPackage().getName());
	private static final String STRING_SLASH = "/";
	private static final String STRING_DOT = ".";
	private static final String STANDALONE_LAUNCHER_PLUGIN = "com.ibm.symphony.standard.launcher";
	private static final String NOTES_LAUNCHER_PLUGIN = "com.ibm.symphony.notes.launcher";
	private String launcherBundlePath = null;
	private boolean isShared = true;
	/**
	 * isShared starts true and becomes false when running from a jar without rcp.home, or with an
	 * rcp.home that is not the install root or its parent; outside a jar the initial true is kept.
	 */
	RuntimeConfiguration(){
		// The location of the code source holding this class drives the shared check, and only a
		// location ending in .jar is examined.
		URL pluginURL = RuntimeConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
		if (pluginURL.toString().endsWith(".jar")) {
			String pluginPath = pluginURL.getPath();
			if (!pluginPath.endsWith(STRING_SLASH)){
				pluginPath = pluginPath + STRING_SLASH;
			}
			File pluginFile = new File(pluginPath);
			String rcpHomeString = System.getProperty("rcp.home");
			if (rcpHomeString != null){
				// A bare Windows drive such as C: gets a backslash, so the File names the drive
				// root rather than the current directory on that drive.
				if (Platform.OS_WIN32.equals(Platform.getOS()) && rcpHomeString.endsWith(":")){
					rcpHomeString += "\\";
				}
				File home = new File(rcpHomeString);
				if ((pluginFile != null) && (home != null)){
					// The root is three parents up from the jar: /opt/app/plugins/x.jar gives
					// /opt, so an rcp.home of /opt or / counts as shared.
					File root = pluginFile.getParentFile().getParentFile().getParentFile();
					if (root.equals(home) || (root != null && root.getParentFile().equals(home))){
						isShared = true;
					}else{
						isShared = false;
					}
				}else{
					isShared = false;
				}
			}else{
				isShared = false;
			}
		}
	}
	protected InputStream getConfiguration(String filename) throws IOException{
		String rcpPath = System.getProperty("rcp.home");
		// Only fileExtensionsConfig.xml, matched ignoring case, is looked for first under
		// rcp.home/rcp/deploy. A failure to open it is ignored and falls through to the bundle
		// copy.
		if (filename.equalsIgnoreCase("fileExtensionsConfig.xml") && rcpPath != null){
			InputStream is = null;
			try {
				IPath iPath = new Path(rcpPath).append("/rcp/deploy/" + filename);
				is = new BufferedInputStream(new FileInputStream(iPath.toOSString()));
			} catch (IOException e) {
			}
			if (is != null){
				return is;
			}
		}
		// The fallback reads the file from the configuration folder inside this plugin's bundle,
		// and a missing entry raises FileNotFoundException.
		IPath path = new Path("configuration/").append(filename);
		URL url = FileLocator.find(SEditorPlugin.getDefault().getBundle(), path, null);
		if (url == null)
			throw new FileNotFoundException("Can't find resource file: " + path.toOSString());
		return url.openStream();
	}
	@Override
	public String getLauncherBundlePath(){
		if (launcherBundlePath == null){
			// Bundle ids carry OS and architecture suffixes, for example
			// com.ibm.symphony.standard.launcher.win32.x86, and the standard launcher is tried
			// before the notes one.
			Bundle bundle = Platform.getBundle(STANDALONE_LAUNCHER_PLUGIN + STRING_DOT + Platform.getOS() + STRING_DOT + Platform.getOSArch());
			if (bundle == null){
				bundle = Platform.getBundle(NOTES_LAUNCHER_PLUGIN + STRING_DOT + Platform.getOS() + STRING_DOT + Platform.getOSArch());
			}
			if(bundle != null){
				IPath path = null;
				try {
					path = new Path(FileLocator.toFileURL(bundle.getEntry(STRING_SLASH)).getPath());
					launcherBundlePath = path.toOSString();
				} catch (IOException e) {
					// On failure the path stays null, so the next call tries again.
					logger.log(Level.WARNING, e.getMessage());
				}
			}
		}
		return launcherBundlePath;
	}
	public boolean isShared(){
		return isShared;
	}
}
