/*
 * Classifies how a document's file can be opened. touchFile runs cheap checks that answer OK, then
 * readonlyDetect, then lockTest, which tries an exclusive lock to see whether another process
 * holds the file. A static map records the document each view part shows, so checking a part's own
 * document again answers OK. Other helpers decorate titles and tell local URIs from remote ones.
 */
package com.ibm.symphony.ui.common;

import com.ibm.symphony.ui.ui.LogMessage;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.ui.views.NewWindowParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewPart;

public class DocumentUtil {

  private static final String CLAZZ = DocumentUtil.class.getName();

  private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");

  public static final int FILE_STATUS_OK = 0;

  public static final int FILE_STATUS_READONLY = 1;

  public static final int FILE_STATUS_OPENED = 2;

  public static final String PROTOCOL_FILE = "file";

  public static final String PROTOCOL_SAMBA = "smb";

  /**
   * Shared by all callers; an entry stays until clear is called for its view part.
   */
  private static final Map record = new HashMap(); // view part -> document

  public static void record(IViewPart part, Document doc) {
    record.put(part, doc);
  }

  public static void clear(IViewPart part){
    record.remove(part);
  }
  public static String decorateName(Document doc) {

    if (doc.isReadonly()) {
      return UIMessage.getMessage(
          "title.readonly", new String[] { doc.getName() }); //$NON-NLS-1$
    }

    return doc.getName();
  }

  /**
   * Any scheme other than file, compared ignoring case, counts as remote, for example smb; new
   * documents and a null URI give false.
   */
  public static boolean isOpenFromRemote(Document doc) {
    if (doc != null && !doc.isNew()  && doc.getURI() != null) {
      String scheme = doc.getURI().getScheme();
      return !PROTOCOL_FILE.equalsIgnoreCase(scheme);
    }
    return false;
  }

  /**
   * Determines the access status of the given document.
   * 
   * @param doc
   *          the document to check.
   * @param part
   *          the view part showing the document, may be null.
   * @return FILE_STATUS_OK, FILE_STATUS_READONLY or FILE_STATUS_OPENED.
   */

  public static int touchFile(Document doc, IViewPart part) {

    logger.entering(CLAZZ, "touchFile", doc.getURI());

    // New documents, stream-backed documents, and calls made while NewWindowParam is valid are
    // never checked on disk.
    if (doc.isNew() || doc.isStream() || NewWindowParam.getInstance().isValid()) {
      return FILE_STATUS_OK;
    }
    if (isLocalFile(doc.getURI())) {
      File file = new File(doc.getURI());
      if (!file.exists() || file.isDirectory()) {
        return FILE_STATUS_OK;
      }
    }
    
    // A part that re-checks the document with the URI it already shows gets OK instead of a lock
    // result.
    if (part != null &&  record.containsKey(part)){
      if (doc.getURI().equals(((Document)record.get(part)).getURI())){
        return FILE_STATUS_OK;
      }
    }
    
    // The read-only check must come first: lockTest opens the file read-write, which fails with
    // FileNotFoundException on a read-only file and would report it as opened.
    if (readonlyDetect(doc))
      return FILE_STATUS_READONLY;

    // Only this path logs the exit; the earlier returns skip it.
    logger.exiting(CLAZZ, "touchFile");

    return lockTest(doc);



  }

  /**
   * Answers OK for a null or non-local URI. Opening in rw mode creates a missing file, so callers
   * should make sure the file exists first, as touchFile does.
   */
  public static int lockTest(Document doc) {
    logger.entering(CLAZZ, "lockTest", doc.getURI());
    int rt = FILE_STATUS_OK;
    URI uri = doc.getURI();
    if (uri == null) {
      return rt;
    }
    if (isLocalFile(doc.getURI())) {
      File file = new File(doc.getURI());

      FileChannel channel = null;
      try {


        channel = new RandomAccessFile(file, "rw").getChannel();
        FileLock lock = channel.tryLock();
        // A null lock means another program holds one, so the result is OPENED; an acquired lock
        // is released at once.
        if (lock == null) {
          rt = FILE_STATUS_OPENED;
        } else {
          lock.release();
          lock = null;
        }

      } catch (FileNotFoundException e) {
        rt = FILE_STATUS_OPENED;
        logger.logp(Level.INFO, CLAZZ, "lockTest", NLS.bind(LogMessage.I_DocumentIsOpened,
            file.getAbsoluteFile()));

      } catch (IOException e) {
        rt = FILE_STATUS_OPENED;

      } catch (OverlappingFileLockException e) {
        rt = FILE_STATUS_READONLY;

      } finally {
        try {
          if (channel != null) {
            channel.close();
          }
        } catch (IOException e1) {
          logger.logp(Level.WARNING, CLAZZ, "lockTest", "Can't close FileChannel.");
        }
      }


    }

    logger.exiting(CLAZZ, "lockTest", new Integer(rt));
    return rt;

  }

  public static boolean isLocalFile(URI uri) {
    return PROTOCOL_FILE.equals(uri.getScheme());
  }

  public static boolean readonlyDetect(Document doc) {


    if (doc.isNew() || doc.isStream() ) {
      return false;
    }
    boolean rdonly = false;
    if (isLocalFile(doc.getURI())) {
      File file = new File(doc.getURI());

      if (!file.exists() || file.isDirectory()) {
        return rdonly;
      }
      // Windows relies on canWrite, while other systems parse the ls output.
      if (SEditorUtil.isWindowsPlatform()) {
        rdonly = !file.canWrite();
      }

      else {
        // checks the owner write flag in the "ls -l" output
        try {
          String[] cmds = new String[] { "ls", "-l", file.getCanonicalPath() }; //$NON-NLS-1$ //$NON-NLS-2$
          Process p = Runtime.getRuntime().exec(cmds);
          p.waitFor();
          String ret = ""; //$NON-NLS-1$
          byte[] buff = new byte[1024];
          InputStream is = p.getInputStream();
          if (is != null) {
            int len = is.read(buff);
            is.close();
            if (len > 0) {
              ret = new String(buff, 0, len);
              // Only a line starting with '-' (a regular file) and longer than ten characters is
              // judged: -rw-r--r-- gives writable and -r--r--r-- gives read-only.
              if (ret.length() > 10 && ret.startsWith("-")) { //$NON-NLS-1$
                if (ret.charAt(2) == 'w') {
                  rdonly = false;
                } else {
                  rdonly = true;
                }
              }
            }
          }
        } catch (Exception e) {
          // Any failure running or reading ls treats the file as writable.
          rdonly = false;
        }
      }
    }
    return rdonly;

  }


}
