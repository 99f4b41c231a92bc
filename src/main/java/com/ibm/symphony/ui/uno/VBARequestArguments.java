/*
 * Turns the PropertyValue array of a request into typed fields by matching property names without
 * regard to case. Unnamed or null entries are skipped, and a later duplicate overrides an earlier
 * one. Missing values keep their defaults: no save, alerts shown, null strings and
 * WINDOWSTATE_MAX. WindowState is reduced to one of the three window codes.
 */
package com.ibm.symphony.ui.uno;

import com.sun.star.beans.PropertyValue;

import java.util.logging.Level;
import java.util.logging.Logger;

class VBARequestArguments {

    private static Logger logger = Logger.getLogger(VBARequestArguments.class.getPackage().getName());
    private boolean saveChanges = false;
    private boolean hasSaveChanges = false;
    private boolean displayAlerts = true;
    private String frameName = null;
    private String filePath = null;
    private String password = null;
    private String docType = null;
    /**
     * Default reported when no usable WindowState is given.
     */
    private int windowState = ToplevelVBAAPIs.WINDOWSTATE_MAX;

    public VBARequestArguments(PropertyValue[] args) {
      if ((args != null) && (args.length > 0)) {
        int length = args.length;
        for (int index = 0; index < length; index++)
        {
          // An argument whose value has the wrong type is logged and skipped; the arguments after
          // it are still read.
          try
          {
            PropertyValue property = args[index];
            if ((property == null) || (property.Name == null))
            {
              continue;
            }

            if (property.Name.equalsIgnoreCase("SaveChanges"))
            {
              // A value that is not a Boolean throws ClassCastException, and the request counts
              // as one without SaveChanges.
              this.saveChanges = ((Boolean)property.Value).booleanValue();
              // Because this line follows the cast, hasSaveChanges is set only when SaveChanges
              // held a Boolean.
              this.hasSaveChanges = true;
            }
            else if (property.Name.equalsIgnoreCase("DisplayAlerts"))
            {
              this.displayAlerts = ((Boolean)property.Value).booleanValue();
            }
            else if (property.Name.equalsIgnoreCase("FrameName"))
            {
              this.frameName = ((String)property.Value);
            }
            else if (property.Name.equalsIgnoreCase("FileName"))
            {
              this.filePath = ((String)property.Value);
            }
            else if (property.Name.equalsIgnoreCase("Password"))
            {
              this.password = ((String)property.Value);
            }
            else
            {
              if (property.Name.equalsIgnoreCase("DocumentType")) {
                this.docType = ((String)property.Value);
                continue;
              }
            }

            // The named branches above fall through to here, and this check sends them on to the
            // next argument because their name is not WindowState; a WindowState value that is not
            // an Integer is ignored.
            if ((!property.Name.equalsIgnoreCase("WindowState")) || (!(property.Value instanceof Integer)))
            {
              continue;
            }

            this.windowState = ((Integer)property.Value).intValue();
            // Codes other than the three known ones become WINDOWSTATE_MAX, so a value of 5 is
            // stored as WINDOWSTATE_MAX, while WINDOWSTATE_NORMAL is kept as given.
            if ((this.windowState == ToplevelVBAAPIs.WINDOWSTATE_MAX) || (this.windowState == ToplevelVBAAPIs.WINDOWSTATE_MIN)) {
              continue;
            }

            if (this.windowState != ToplevelVBAAPIs.WINDOWSTATE_NORMAL)
            {
              this.windowState = ToplevelVBAAPIs.WINDOWSTATE_MAX;
            }
          }
          catch (Throwable ex)
          {
            logger.log(Level.WARNING, ex.getMessage());
          }
        }
      }
    }

    public boolean isSaveChanges()
    {
        return this.saveChanges;
    }

    public boolean hasSaveChangesParameter()
    {
        return this.hasSaveChanges;
    }

    public boolean isDisplayAlerts()
    {
        return this.displayAlerts;
    }

    public String getFrameName()
    {
        return this.frameName;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    public String getPassword() {
      return this.password;
    }

    public String getDocumentType()
    {
        return this.docType;
    }

    public int getWindowState()
    {
        return this.windowState;
    }
}
