/*
 * Installs and removes per-user login autostart entries that run a caller-supplied start command
 * on Linux. enablePreload runs the disable path first, so old entries are deleted before new ones
 * are written; disablePreload only deletes. Enabling writes a .desktop entry under
 * ~/.config/autostart, creating the directories if needed, and a shell script under
 * ~/.kde/Autostart that the .desktop entry runs with sh. There is no session-manual handling and
 * no per-object state beyond what the superclass holds. Errors are logged and the public methods
 * return true.
 */
package com.ibm.symphony.ui.preload.linux;

import com.ibm.symphony.ui.preload.AbstractSymphonyPreloadConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SymphonyPreloadLinux_Impl extends AbstractSymphonyPreloadConfig {

	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
	
	public SymphonyPreloadLinux_Impl(String szUserPath, String szStartCommand){
		super(szUserPath, szStartCommand);
	}

	/*Enable Preload under linux platform, The function will call two kind of functions:
	* enableGnome_Impl and enableKDE_Impl.
	* 
	*/
	public boolean enablePreload() {
		disableLnx_Impl();
		enableLnx_Impl();
		return true;
	}
	
	/*Disable Preload under Linux platform, the function will call two functions:
	 * disableGnome_Impl and disableKDE_Impl.
	 * 
	 */
	public boolean disablePreload() {
		disableLnx_Impl();
		return true;
	}
	
	/**
	 * The enable in Linux
	 * @return true
	 */
	private boolean enableLnx_Impl()
	{
	    enableGnome_Impl();
	    enableKDE_Impl();
	    return true;
	}
	
	/**
	 * Both directories are created here, so the .desktop entry is always the GNOME mechanism. Any
	 * IOException is logged and the method still returns true.
	 */
	private boolean enableGnome_Impl()
	{
        File autostartFile = null;
        try
        {
                autostartFile = new File(getUserPath() + "/.config");
                if (autostartFile.exists() == false)
                {
                    autostartFile.mkdir();
                }
                autostartFile = new File(getUserPath() + "/.config/autostart");
                if (autostartFile.exists() == false)
                {
                    autostartFile.mkdir();
                }
                autostartFile = null;
                Vector items = new Vector();
                items.clear();
                items.add("[Desktop Entry]");
                items.add("Type=Application");
                items.add("Name=Symphony_Preload");
                items.add("Encoding=UTF-8");
                items.add("Version=1.0");
                // The Exec line points at the script that enableKDE_Impl writes after this method
                // returns, inside enableLnx_Impl. Only the script's presence at login matters.
                items.add("Exec=sh " + getUserPath() + "/.kde/Autostart/symphonyPreload.sh");
                items.add("X-GNOME-Autostart-enabled=true");
                String fileName = getUserPath() + "/.config/autostart/symphony_preload.desktop";
                autostartFile = new File(fileName);
                if (autostartFile.exists()) autostartFile.delete();
                autostartFile.createNewFile();
                autostartFile = null;
                BufferedWriter file = null;
                file = new BufferedWriter(new FileWriter(fileName));
                for (int i = 0; i < items.size(); i++)
                    file.write(((String)items.elementAt(i)) + "\n");
                file.close();
                return true;
        }
        catch (IOException e)
        {
        	logger.logp(Level.WARNING, SymphonyPreloadLinux_Impl.class.getName(), "enableGnome_Impl",
				"enable Gnome error when Write symphony_preload.desktop !", e);
		}
        return true;
	}
	
	private boolean enableKDE_Impl()
	{
		try
		{
			File f = new File(getUserPath() + "/.kde");
			if (f.exists() == false)
			f.mkdir();
			f = new File(getUserPath() + "/.kde/Autostart");
			if (f.exists() == false)
			f.mkdir();
			f = null;
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,e.getMessage());
		}
		Vector items = new Vector();
		items.clear();
		items.add("#!/bin/sh");
		items.add("");  
		// The start command becomes the script body as given, after the shebang line and a blank
		// line.
		items.add(getStartCommand());
		String filePath = getUserPath() + "/.kde/Autostart/symphonyPreload.sh";

		writeKDE(filePath, items);
		return true;
	}
	
	/**
	 * The script is recreated from scratch. chmod a+x runs as a separate process through
	 * Runtime.exec and is not waited for, so the file may not be executable yet when this method
	 * returns.
	 */
	private boolean writeKDE(String filename, Vector items)
	{
        try
        {
        	File f = new File(filename);
        	if (f.exists() == true)
			{
        		f.delete();
        	}
        	f.createNewFile();
        	f = null;
        	BufferedWriter file = null;
        	file = new BufferedWriter(new FileWriter(filename));
	        for (int i = 0; i < items.size(); i++)
			    file.write(((String)items.elementAt(i)) + "\n");
			file.close();
			String[] cmdArray = new String[3];
			cmdArray[0] = "chmod";
			cmdArray[1] = "a+x";
			cmdArray[2] = filename;
			Runtime.getRuntime().exec(cmdArray);
        }
        catch (IOException e)
        {
        	logger.logp(Level.WARNING, SymphonyPreloadLinux_Impl.class.getName(), "writeKDE",
			"WriteKDE error!", e);
			return false;
        }
		return true;
	}
	
	private boolean disableLnx_Impl()
	{
		disableGnome_Impl();
		disableKDE_Impl();
		return true;
	}
	
	/**
	 * A missing entry already counts as disabled, so the method returns true without logging
	 * anything.
	 */
	private boolean disableGnome_Impl()
	{
		try
		{
			File f = new File(getUserPath() + "/.config/autostart/symphony_preload.desktop");
			if (f.exists() == false)
			{
				return true;
			}
			f.delete();
			f = null;
		}
		catch (Exception e)
		{
			logger.logp(Level.WARNING, SymphonyPreloadLinux_Impl.class.getName(), "disableGnome_Impl",
					"delete symphony_preload.desktop error!", e);
		}
		return true;
	}
	
	/**
	 * Only the script is deleted. The ~/.kde/Autostart directory created during enable is left in
	 * place.
	 */
	private boolean disableKDE_Impl()
	{
		try
		{
			File f = new File(getUserPath() + "/.kde/Autostart/symphonyPreload.sh");
			if (f.exists() == true) f.delete();
			f = null;
		}
		catch (Exception e)
		{
			logger.logp(Level.WARNING, SymphonyPreloadLinux_Impl.class.getName(), "disableKDE_Impl",
					"delete symphonyPreload.sh!", e);
		}
		return true;
	}
}
