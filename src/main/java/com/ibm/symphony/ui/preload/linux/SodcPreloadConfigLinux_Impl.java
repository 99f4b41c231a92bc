/*
 * Installs and removes per-user login autostart entries that start a preload launcher on Linux
 * desktops. enablePreload runs the whole disable path first and then the enable path, so a
 * repeated enable replaces entries instead of adding more. Which GNOME artifact is written depends
 * on whether ~/.config exists: if it does, a .desktop file goes under ~/.config/autostart; if not,
 * a client block is added to ~/.gnome2/session-manual. A shell script under ~/.kde/Autostart is
 * also written, and both GNOME artifacts run it with sh. The haveGnomeArgument flag carries state
 * through the disable-then-enable sequence and decides whether a session-manual block is stripped,
 * kept or newly written. Failures are logged and swallowed, and both public methods return true.
 */
package com.ibm.symphony.ui.preload.linux;

import com.ibm.symphony.ui.preload.AbstractSodcPreloadConfig;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SodcPreloadConfigLinux_Impl extends AbstractSodcPreloadConfig{
	
	/**
	 * enablePreload sets this flag to true and disablePreload clears it. disableGnome_Impl can
	 * then overwrite it: false when session-manual is absent, otherwise whether
	 * WriteGnomeForDisable found a marker line. It is left unchanged if the .desktop file was
	 * found and deleted first. While it is true, WriteGnomeForDisable keeps a found block and
	 * writeGnome adds nothing.
	 */
	private boolean haveGnomeArgument = false;
	
	public SodcPreloadConfigLinux_Impl(String szUserPath, String szExePath, String szLibPath, String szStartServiceParameter, Map envItems){
		super(szUserPath, szExePath, szLibPath, szStartServiceParameter, envItems);
	}

	/*Enable Preload under linux platform, The function will call two kind of functions:
	* enableGnome_Impl and enableKDE_Impl.
	* 
	*/
	public boolean enablePreload() {
		// The flag is raised before the disable pass so that pass keeps any existing
		// session-manual block and the later writeGnome does not add a second one. The disable
		// pass lowers it again when there is no block to keep.
		haveGnomeArgument = true;
		disableLnx_Impl();
		enableLnx_Impl();
		return true;
	}
	
	/*Disable Preload under Linux platform, the function will call two functions:
	 * disableGnome_Impl and disableKDE_Impl.
	 * 
	 */
	public boolean disablePreload() {
		// Cleared so that an earlier enablePreload on this object does not keep the block.
		haveGnomeArgument = false;
		disableLnx_Impl();
		return true;
	}
	
	private boolean enableLnx_Impl()
	{
		enableGnome_Impl();
		enableKDE_Impl();
		return true;		
	}
	
	private boolean disableLnx_Impl()
	{
	    disableGnome_Impl();
	    disableKDE_Impl();
	    return true;
	}
	
	/**
	 * The variant is chosen by whether ~/.config exists. If it does, autostart uses a .desktop
	 * entry. If not, a numbered client is added to session-manual. Both point at the script that
	 * enableKDE_Impl writes, so that script must exist at login for either one to start anything.
	 */
	private boolean enableGnome_Impl()
	{
		File autostartFile = new File(getUserPath() + "/.config");
		if (autostartFile.exists())
        {    
			try
            {
                    autostartFile = new File(getUserPath() + "/.config/autostart");
                    if (autostartFile.exists() == false)
                    {
                        autostartFile.mkdir();
                    }
                    autostartFile = null;
            }
            catch (Exception e)
            {
                logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "enableGnome_Impl",
						"enable Gnome error when create autostart dir!", e);
            }
            Vector items = new Vector();
            items.clear();
            items.add("[Desktop Entry]");
            items.add("Type=Application");
            items.add("Name=SODC_Preload");
            items.add("Encoding=UTF-8");
            items.add("Version=1.0");
            // The GNOME entry runs the same script as KDE autostart, so the launcher command is
            // defined in one place.
            items.add("Exec=sh " + getUserPath() + "/.kde/Autostart/" + SODCPreloadKey +".sh");
            items.add("X-GNOME-Autostart-enabled=true");
            BufferedWriter file = null;
            try
            {
                String fileName = getUserPath() + "/.config/autostart/" + SODCPreloadKey +".desktop";
                autostartFile = new File(fileName);
                if (autostartFile.exists()) autostartFile.delete();
                autostartFile.createNewFile();
                autostartFile = null;
                file = new BufferedWriter(new FileWriter(fileName));
                for (int i = 0; i < items.size(); i++)
                    file.write(items.elementAt(i) + "\n");
                file.close();
                return true;
            }
            catch (IOException e)
            {
            	logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "enableGnome_Impl",
				"enable Gnome error when Write sodc_preload.desktop !", e);
			}
            finally
            {
                close(file);
            }
            return true;
        }
		else
        {
            //create .gnome2 dir if not exists
            try
            {
                    File f = new File(getUserPath() +"/.gnome2");
                    if (f.exists() == false)
                    f.mkdir();
                    f = null;
            }
            catch (Exception e)
            {
				logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "enableGnome_Impl",
				"enable Gnome error when create .gnome2 dir!", e);
			}
            
            //write session-manual
            Vector itemshead = new Vector();
            // writeGnome uses these header lines only when the file has no num_clients line. They
            // begin a [Default] section before the entries.
            itemshead.clear();
            itemshead.add("");
            itemshead.add("[Default]");
            itemshead.add("num_clients=3");
            Vector items = new Vector();
            items.clear();
            // writeGnome prefixes each entry with the client index. For example, when num_clients
            // was 3 this line becomes 3,RestartStyleHint=3.
            items.add(",RestartStyleHint=3");
            items.add(",Priority=50");
            
            String s = new String(",RestartCommand=sh " + getUserPath() + "/.kde/Autostart/" + SODCPreloadKey +".sh");
            items.add(s);
            
            writeGnome(getUserPath() + "/.gnome2/session-manual",items, itemshead);
        }
        return true;
	}
	
	/**
	 * If the .desktop entry exists, it is deleted and the method returns without touching
	 * session-manual, so haveGnomeArgument stays as the caller set it. Otherwise session-manual is
	 * rewritten by WriteGnomeForDisable. disableLnx_Impl ignores the return value.
	 */
	private boolean disableGnome_Impl()
	{
		try
		{
			File f = new File(getUserPath() + "/.config/autostart/" + SODCPreloadKey +".desktop");
			if (f.exists() == true)
			{
				f.delete();
				f = null;
				return true;
			}
		}
		catch (Exception e)
		{
			logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "disableGnome_Impl",
			"delete " + SODCPreloadKey + ".desktop error!", e);
		}	
		try
		{
			File f = new File(getUserPath() +"/.gnome2/session-manual");
			if (f.exists() == false)
			{
				f = null;
				// No session-manual means nothing to edit and no preload block in it; nothing is
				// created here.
				haveGnomeArgument = false;
				return false;
			}
			f = null;
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING,e.getMessage());
		}
		WriteGnomeForDisable(getUserPath() + "/.gnome2/session-manual");
		return true;
	}
	
	/**
	 * The script runs rcplauncher with -config symloader, and its path is built from the rcp.home
	 * system property. The directories are created one level at a time because mkdir creates only
	 * the last path component.
	 */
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
		
		String rcpPath = System.getProperty("rcp.home");
		
		IPath iPath = new Path(rcpPath).append("/rcp/rcplauncher");

		items.add("    " + iPath.toOSString() + " -config symloader");
		String filePath = getUserPath() + "/.kde/Autostart/" + SODCPreloadKey +".sh";

		writeKDE(filePath, items);
		return true;
	}
	
	private boolean disableKDE_Impl()
	{
		try
		{
			File f = new File(getUserPath() + "/.kde/Autostart/" + SODCPreloadKey +".sh");
			if (f.exists() == true) f.delete();
			f = null;
		}
		catch (Exception e)
		{
			logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "disableKDE_Impl",
					"disable KDE error when create .kde/Autostart dir!", e);
		}
		return true;
	}	
	
	/**
	 * Returns at once while haveGnomeArgument is true, so a block kept by the disable pass is not
	 * repeated. Otherwise the file is moved to filename.tmp, or an empty .tmp is created, and its
	 * contents are copied back under the real name with the num_clients count raised and the
	 * entries inserted.
	 */
	private boolean writeGnome(String filename, Vector items, Vector itemshead)
	{
		if (haveGnomeArgument )
		{
			return true;
		}
		boolean haveWrite = false;
		try
		{
			File f = new File(filename);
			if (f.exists() == true)
			{
				// The original is moved aside so the copy can be written under the real name. The
				// error path renames this .tmp back.
				f.renameTo(new File(filename + ".tmp"));
			}
			else
			{
				new File(filename + ".tmp").createNewFile();
			}
			f.createNewFile();
			f = null;
		}
		catch (IOException e)
		{
			logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "writeGnome",
					"Write Gnome error when create .temp file!", e);
		}
		SafeBufferedReader fileSrc = null;
		BufferedWriter fileDest = null;
		try
		{
			// SafeBufferedReader accepts \r, \n or \r\n as line ends and throws once a line passes
			// 200000 characters, which sends control to the restore path below.
			fileSrc = new SafeBufferedReader(new FileReader(filename + ".tmp"));
        	fileDest = new BufferedWriter(new FileWriter(filename));
			int cmdnum = 0;
	        String line;
	        boolean additem = false;
	        line = fileSrc.readLine();
	
	        while (line != null)
	        {
               // Insertion waits until the num_clients section ends at a blank line or a '['
               // header, so the new entries land inside that section.
               if (additem == true && (line.trim().length() == 0 || line.trim().charAt(0) == '['))
               {
	               fileDest.write("#Preload for SODC\n");
	               for (int i = 0; i < items.size(); i++)
		            fileDest.write((cmdnum + i / 3) + ((String)items.elementAt(i)) + "\n");
	               additem = false;
	               haveWrite = true;
               }
               // Lines shorter than 13 trimmed chars are skipped so substring(0,11) and
               // substring(12) stay in range; a value after '=' that is no integer is an error
               // below, which puts the session file back.
               if (line.trim().length() > 12 && "num_clients".equalsIgnoreCase(line.substring(0,11)))
               {
            	   cmdnum = new Integer(line.substring(12,line.length()).trim()).intValue();
				   line = "num_clients=" + (cmdnum + 1);
				   additem = true;
			   }
				fileDest.write(line + "\n");
				line = fileSrc.readLine();
	        }       
	        // Handles a num_clients section that runs to the end of the file with no blank line or
	        // header after it.
	        if (additem == true && line == null)
	        {
		        fileDest.write("#Preload for SODC\n");
		        for (int i = 0; i < items.size(); i++)
		        fileDest.write((cmdnum + i / 3) + ((String)items.elementAt(i)) + "\n");
		        additem = false;
		        haveWrite = true;
	        }
	        // No num_clients line was seen, as with an empty or newly created file. The [Default]
	        // header with num_clients=3 is written and the entries are numbered from 0.
	        if (!haveWrite)
	        {
	        	haveWrite = true;
        	    for (int i = 0; i < itemshead.size(); i++)
        		fileDest.write(((String)itemshead.elementAt(i)) + "\n");
        		fileDest.write("#Preload for SODC\n");
		    for (int i = 0; i < items.size(); i++)
		        fileDest.write((i / 3) + ((String)items.elementAt(i)) + "\n");
	        }
			fileSrc.close();
			fileDest.close();
			
			File f = new File(filename + ".tmp");
	        if (f.exists() == true) f.delete();
		}
        catch (Exception e)
        {
        	logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "writeGnome",
					"enable Gnorme error when write session!", e);
        	// The session file is put back as it was before this write.
        	close(fileSrc);
        	close(fileDest);
        	new File(filename + ".tmp").renameTo(new File(filename));
			return false;
        }
        return true;
	}
	
	/**
	 * Uses the same move-aside-and-copy scheme as writeGnome. When haveGnomeArgument is false,
	 * each marker line is dropped along with the next three lines. When it is true, the skip loop
	 * does not run and the marker and entries are copied through unchanged.
	 */
	private boolean WriteGnomeForDisable(String filename)
	{
		try
		{
			File f = new File(filename);
			if (f.exists() == true)
			{
				f.renameTo(new File(filename + ".tmp"));
			}
			f.createNewFile();
			f = null;
		}
		catch (IOException e)
		{
			logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "WriteGnomeForDisable",
					"Write Gnome error when create .temp file for disable!", e);
		}
		SafeBufferedReader fileSrc = null;
		BufferedWriter fileDest = null;
		try
		{
			fileSrc = new SafeBufferedReader(new FileReader(filename + ".tmp"));
	        fileDest = new BufferedWriter(new FileWriter(filename));
	        String line;
	        line = fileSrc.readLine();
	        boolean foundMarker = false;
	        while(line != null)
	        {
		        if (line.trim().equalsIgnoreCase("#Preload for SODC"))
		        {
		        	foundMarker = true;
					// Skip the marker and the three entry lines that follow it
					for (int i = 0; !haveGnomeArgument ? i < 4 : false; i++)
					{
						line = fileSrc.readLine();
			            if (line == null)  break;
					}
					// With line null, continue ends the while loop, so a block cut off by the end
					// of the file leaves nothing more to write.
					if (line == null) continue;
		        }
		        fileDest.write(line + "\n");
        		line = fileSrc.readLine();
	        }
			// Records whether any block was present, so the enable step that follows knows whether
			// writeGnome must add one.
			haveGnomeArgument = foundMarker;
	        fileSrc.close();
	        fileDest.close();
	        File f = new File(filename + ".tmp");
	        if (f.exists() == true) f.delete();
		}
        catch (IOException e)
        {
        	logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "WriteGnomeForDisable",
					"enable Gnome error when write session for disable!", e);
        	// The session file is put back as it was before this write.
        	close(fileSrc);
        	close(fileDest);
        	new File(filename + ".tmp").renameTo(new File(filename));
			return false;
        }
		return true;
	}
	
	/**
	 * The script is written fresh, then marked executable with chmod a+x through Runtime.exec.
	 * That process is started but not waited for, and its exit status is not read.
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
        	logger.logp(Level.WARNING, SodcPreloadConfigLinux_Impl.class.getName(), "writeKDE",
			"WriteKDE error!", e);
			return false;
        }
		return true;
	}

	/**
	 * Null-tolerant close for finally and error paths. A close failure is only logged, so it does
	 * not replace an exception already being handled.
	 */
	private static void close(Closeable stream)
	{
		try
		{
			if (stream != null) stream.close();
		}
		catch (IOException e)
		{
			logger.log(Level.WARNING, e.getMessage());
		}
	}
}
