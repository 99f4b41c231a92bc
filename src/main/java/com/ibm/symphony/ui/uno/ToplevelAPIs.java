/*
 * Routes UNO dispatch commands, chosen by the command name in the URL, to handlers that open,
 * save, save-as, close or retitle documents, report the locale, or close the workbench, and
 * reports each outcome through the caller's XDispatchResultListener. Every handler defined here
 * except GetLocale captures its arguments on the calling thread and posts the real work to the SWT
 * display thread with asyncExec, so dispatchWithNotification returns before any result is
 * reported. Handlers that target a frame first search the workbench view parts for a viewer whose
 * frame name matches without regard to case. Only when no part matches do they scan the office
 * desktop's components for a frame with exactly that name, storing through XStorable inside
 * BlockingUtility after setCaller has tagged the model. Commands ending in 4VBA are forwarded
 * unchanged to static methods of ToplevelVBAAPIs.
 */
package com.ibm.symphony.ui.uno;

import com.ibm.symphony.Method;
import com.ibm.symphony.XSymphonyModel;
import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.javaapi.SymphonyDocument;
import com.ibm.symphony.javaapi.viewer.SymphonyViewer;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.DocumentFactory;
import com.ibm.symphony.ui.common.IDocumentable;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.EditorProvider;
import com.ibm.symphony.ui.service.ViewService;
import com.ibm.symphony.ui.service.internal.EmbeddedEditors;
import com.ibm.symphony.ui.service.internal.IEmbeddedEditorDescriptor;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.unoservice.UNOService;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.ibm.symphony.viewers.RichDocumentViewerWrapper;
import com.sun.star.beans.PropertyState;
import com.sun.star.beans.PropertyValue;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XHierarchicalNameAccess;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.DispatchResultState;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XDispatchResultListener;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XNotifyingDispatch;
import com.sun.star.frame.XStatusListener;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.URL;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the notifying dispatch for the top level document commands.
 */
public class ToplevelAPIs extends UNOService implements XServiceInfo, XNotifyingDispatch
{
    /**
     * Shared by the dispatcher, which logs IOExceptions from handlers, and by the desktop
     * component lookup, which logs failures while enumerating; both log at WARNING level with only
     * the exception message.
     */
    private static Logger logger = Logger.getLogger(ToplevelAPIs.class.getPackage().getName());
    
    /**
     * The service name of this component
     */
    public static final String m_ServiceName = "com.ibm.symphony.ui.uno.ToplevelAPIs";
    
    //--- interface XServiceInfo methods -----------------------------------
    /**
     * Returns the name of the implemented class. 
     * 
     * @return The implementation name is equal to the implemented class name
     */
    public String getImplementationName()
    {
        // Uses the runtime class, so a subclass reports its own name here while still advertising
        // the same m_ServiceName.
        return this.getClass().getName();
    }
    
    /**
     * Returns all supported service names. 
     * 
     * @return  The services that are implemented by the class that 
     *          implements this interface.
     */
    public String[] getSupportedServiceNames()
    {
        // Exactly one service is advertised, and it is the same constant that supportsService
        // accepts.
        String[] services = new String[1];
        services[0] = m_ServiceName;
        return services;
    }

    /**
     * Return true if the specified service is implemented by the component. 
     * 
     * @param name The name of the service to be checked. 
     * @return True if the given name is a valid service name.
     */
    public boolean supportsService(String name)
    {
        // The comparison ignores case, so "COM.IBM.SYMPHONY.UI.UNO.TOPLEVELAPIS" is accepted; a
        // null name would throw here rather than return false.
        if (name.equalsIgnoreCase(m_ServiceName))
            return true;
        else
            return false;
    }
    
    //----------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.sun.star.frame.XNotifyingDispatch#dispatchWithNotification(com.sun.star.util.URL, com.sun.star.beans.PropertyValue[], com.sun.star.frame.XDispatchResultListener)
     */
    public void dispatchWithNotification(final URL url,
         final PropertyValue[] props, final XDispatchResultListener resultListener)
    {
        // Only IOException, declared by the save handlers and the forwarded calls, is caught; it
        // is logged and no result event is sent from here for it.
        try
        {
            // The handler is picked by url.Name alone, while url.Complete carries the
            // handler-specific target (a file path, a frame name, a document type or a unique id);
            // a name that matches no branch is ignored and the listener never hears back.
            if ("Open".equalsIgnoreCase(url.Name))
            {
                openWithNotification(url, props, resultListener);
            }
            else if ("Close".equalsIgnoreCase(url.Name)) 
            {
                closeWithNotification(url, props, resultListener);
            }
            else if ("Save".equalsIgnoreCase(url.Name))
            {
                saveWithNotification(url, props, resultListener);
            }
            else if ("SaveAs".equalsIgnoreCase(url.Name))
            {
                saveAsWithNotification(url, props, resultListener);
            }
            else if ("SaveSelf".equalsIgnoreCase(url.Name))
            {
                saveSelfWithNotification(url, props, resultListener);
            }
            else if ("CloseAll".equalsIgnoreCase(url.Name))
            {
                closeAllWithNotification(url, props, resultListener);
            }
            else if ("GetLocale".equals(url.Name)) {
            	// Unlike every other command, GetLocale is matched with case-sensitive equals, so
            	// "getlocale" falls through and gets no answer.
            	getLocaleWithNotification(url, props, resultListener);
            }
            else if ("SetTitle".equalsIgnoreCase(url.Name))
                setTitleWithNotification(url, props, resultListener);
            else if ("Quit".equalsIgnoreCase(url.Name)) {
                quitApplicationWithNotification(url, props, resultListener);
            }
            else if ("Close4VBA".equalsIgnoreCase(url.Name))
            {
                // All commands with the 4VBA suffix are passed to ToplevelVBAAPIs with the same
                // URL, properties and listener, and that class is responsible for notifying the
                // listener.
                ToplevelVBAAPIs.closeWithNotification(url, props, resultListener);
            }
            else if ("Save4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.saveWithNotification(url, props, resultListener);
            }
            else if ("SaveAs4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.saveAsWithNotification(url, props, resultListener);
            }
            else if ("CloseAll4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.closeAllWithNotification(url, props, resultListener);
            }
            else if ("GetDocumentName4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.getDocumentNameWithNotification(url, props, resultListener);
            }
            else if ("GetCurWorkPath4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.getCurWorkPathWithNotification(url, props, resultListener);
            }
            else if ("SaveAs4UNO".equalsIgnoreCase(url.Name)) 
            {
                // SaveAs4UNO differs from SaveAs in that everything after the first property is
                // handed straight to the save call instead of being rebuilt from a filter name and
                // password.
                unoSaveAsWithNotification(url, props, resultListener);
            }
            else if ("SetWindowState4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.setWindowStateWithNotification(url, props, resultListener);
            }
            else if ("GetWindowState4VBA".equalsIgnoreCase(url.Name))
            {
                ToplevelVBAAPIs.getWindowStateWithNotification(url, props, resultListener);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage());
        }
    }
    
    /**
     * Runs synchronously on the caller's thread, because it touches no UI state; the result is the
     * platform's NL locale string, for example "en_US", and the state is always SUCCESS.
     */
    private void getLocaleWithNotification(URL url,
            final PropertyValue[] props, final XDispatchResultListener resultListener) {
        DispatchResultEvent event = new DispatchResultEvent();
        event.Result = Platform.getNL();
        event.State = DispatchResultState.SUCCESS;
        resultListener.dispatchFinished(event);
    }

    /**
     * SaveAs
     * @param url
     * @param props
     * @param resultListener
     * @throws IOException 
     */
    public void saveAsWithNotification(final URL url, final PropertyValue[] props, final XDispatchResultListener resultListener) throws IOException {
        // Copies the properties into a map keyed by name; if a name appears twice, the later value
        // overwrites the earlier one.
        final Map propsmap = new HashMap();

        for ( int num = 0; num < props.length; num++ ) {
            propsmap.put( props[num].Name, props[num].Value );
        }
        // FrameName and FilterName are both required; without either one, failure is reported
        // immediately on the calling thread and nothing is scheduled.
        if ( !propsmap.containsKey("FrameName") || !propsmap.containsKey("FilterName") ) {
            DispatchResultEvent event = new DispatchResultEvent();
            event.State = DispatchResultState.FAILURE;
            resultListener.dispatchFinished( event );
            return;
        }

        // From here on the work runs later on the display thread, and the listener is called
        // exactly once at the end of run.
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                final String frameName = (String) propsmap.get("FrameName");
                // The target path comes from url.Complete after URL decoding, and the password is
                // optional; a missing or empty password selects the plain save path below.
                final String fileName = decodeFileURL(url.Complete);
                final String filterName = (String) propsmap.get("FilterName");
                final String passwd = (String) propsmap.get("Password");
                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();
                
                // found and event are updated by the view search first and by the desktop fallback
                // second; DONTKNOW is only a starting value, because every path below sets SUCCESS
                // or FAILURE.
                boolean found = false;
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                int viewpartsNumber = parts.length;
                for ( int j = 0; j < viewpartsNumber; j++ ) {
                    final IViewPart viewPart = parts[j];
                    // getName reads the frame name through a blocking helper; the first part whose
                    // name matches without regard to case is used, and the break below stops the
                    // search there.
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    String name = getName(viewer);
                    if (name != null && name.equalsIgnoreCase(frameName)) {
                        found = true;
                        if (viewPart instanceof SEditorAbstractView)
                        {
                            final SEditorAbstractView view = (SEditorAbstractView)viewPart;
                            boolean succeed = false;
                            try
                            {
                                // The API flag is raised just for this save and cleared in the
                                // finally block, so an exception thrown by saveAs or saveAsPwd
                                // cannot leave the view marked as called from the API.
                                view.setIsCallFromAPI(true);
                                // For example, a password of "" behaves like no password and calls
                                // saveAs(fileName, filterName), while "x" calls saveAsPwd with it.
                                if (passwd == null ||  passwd.length() == 0) 
                                    succeed = view.saveAs(fileName, filterName);
                                else 
                                    succeed = view.saveAsPwd(fileName, filterName, passwd);
                            
                                if (succeed)
                                    event.State = DispatchResultState.SUCCESS;
                                else
                                    event.State = DispatchResultState.FAILURE;
                            } catch (Exception e)
                            {
                                event.State = DispatchResultState.FAILURE;
                            }
                            finally
                            {
                                view.setIsCallFromAPI(false);
                            }
                        }
                        else
                        {
                            // A matching part that is not an SEditorAbstractView fails outright;
                            // the desktop fallback is not tried, because found is already true.
                            event.State = DispatchResultState.FAILURE;
                        }
                        break;
                    }
                }
                
                // No view part had the frame name, so the office desktop is searched for a
                // component whose frame has this exact, case-sensitive name.
                if (!found) 
                {
                    XComponent xComponent = getComponent(frameName);
                    if (xComponent != null) 
                    {
                        found = true;
                        File newDocFile = new File(fileName);
                        // The decoded file path is turned into a java.net file URI and then
                        // converted by UnoURLHelper into the URL form that storeAsURL expects.
                        final String url = UnoURLHelper.createUNOFileURL(newDocFile.toURI().toString());
                        final XComponent xc = xComponent;
                        // A Runnable cannot throw checked exceptions, so any Throwable is kept in
                        // a field and read by the caller after the blocking run finishes.
                        class SaveAsDocumentRunnable implements Runnable
                        {
                            public Throwable throwable = null;
                            public void run() 
                            {
                                try
                                {
                                    XStorable xStorable = UnoRuntime.queryInterface( XStorable.class, xc );
                                    boolean isPwd = false;
                                    if ( passwd != null && passwd.length() > 0 ) {
                                        isPwd = true;
                                    }
                                    PropertyValue[] propertyValues;
                                    // Overwrite is always true on this path, so an existing file
                                    // at the target is replaced instead of the store failing.
                                    PropertyValue buildinValue = new PropertyValue("Overwrite", -1, new Boolean(true), PropertyState.DIRECT_VALUE);
                                    PropertyValue filter = new PropertyValue();
                                    filter.Name = "FilterName";
                                    filter.Value = filterName;
                                    // The store arguments are either Overwrite and FilterName, or
                                    // Overwrite, FilterName and Password when a non-empty password
                                    // was given.
                                    if (isPwd) {
                                        PropertyValue pwdValue = new PropertyValue();
                                        pwdValue.Name = "Password";
                                        pwdValue.Value = passwd;
                                        propertyValues = new PropertyValue[] {buildinValue, filter, pwdValue};
                                    } else {
                                        propertyValues = new PropertyValue[] {buildinValue, filter};
                                    }
                                    // Store with overwrite, the filter and the optional password
                                    setCaller(Method.storeAs, xc);
                                    // The model is tagged by setCaller before the store call; a
                                    // failure in either step lands in throwable and is reported as
                                    // FAILURE.
                                    xStorable.storeAsURL( url, propertyValues  );
                                    
                                } catch (Throwable th) {
                                    throwable = th;
                                }
                                
                            }
                        }
                        SaveAsDocumentRunnable run = new SaveAsDocumentRunnable();
                        // The outcome is judged from run.throwable, which is read only after this
                        // call has returned.
                        BlockingUtility.runBlockingMethodWithCallBack(run);
                        
                        if (run.throwable == null) {
                            event.State = DispatchResultState.SUCCESS;
                        } else {
                            event.State = DispatchResultState.FAILURE;
                        }
                    }
                }
                
                // Neither a view part nor a desktop component carried the frame name.
                if (!found)
                {
                    event.State = DispatchResultState.FAILURE;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }
    
    /**
     * Save
     * @param url
     * @param props
     * @param resultListener
     * @throws IOException 
     */
    public void saveWithNotification(final URL url, final PropertyValue[] props, final XDispatchResultListener resultListener) throws IOException {
        // The frame name is taken from the value of the first property, whatever that property is
        // called; props must hold at least one element whose value is a String.
        final String frameName = (String) props[0].Value;
        
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();

                boolean found = false;
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                int viewpartNumber = parts.length;
                for ( int j = 0; j < viewpartNumber; j++ ) {
                    IViewPart viewPart = parts[j];
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    // Matching uses the same case-insensitive frame-name rule as the other
                    // handlers, and the first match wins.
                    String name = getName(viewer);
                    if (name != null && name.equalsIgnoreCase(frameName)) 
                    {
                        found = true;
                        IDocumentable documentable;
                        boolean succeed = false;
                        try
                        {
                            // save(true) goes through the part's IDocumentable adapter; if the
                            // adapter is null or save throws, the catch reports FAILURE.
                            documentable = viewPart.getAdapter(IDocumentable.class);
                            if (viewPart instanceof SEditorAbstractView)
                            {
                                ((SEditorAbstractView)viewPart).setIsCallFromAPI(true);
                            }
                            succeed = documentable.save( true );
                            event.State = succeed ? DispatchResultState.SUCCESS : DispatchResultState.FAILURE;
                        }
                        catch (Exception ex1)
                        {
                            event.State = DispatchResultState.FAILURE;
                        }
                        finally
                        {
                            if (viewPart instanceof SEditorAbstractView)
                            {
                                ((SEditorAbstractView)viewPart).setIsCallFromAPI(false);
                            }
                        }
                        
                        break;
                    }
                }
                
                if (!found)
                {
                	// The fallback runs only when no view part matched, and it searches desktop
                	// components with an exact, case-sensitive name match.
                	XComponent xComponent = getComponent(frameName);
	                if (xComponent != null)
	                {
	                    found = true;
	                    // save the document
	                    final XComponent xc = xComponent;
	                    class SaveDocumentRunnable implements Runnable
	                    {
	                        public Throwable throwable = null;
	
	                        public void run() 
	                        {
	                            try
	                            {
                                    // The model is tagged before XStorable is queried and store()
                                    // is called; store() writes to the document's current location
                                    // with no arguments.
                                    setCaller( Method.store, xc );
	                                XStorable xStorable = UnoRuntime.queryInterface( XStorable.class, xc );
	                                xStorable.store();
	                                
	                            } catch (Throwable th) {
	                                throwable = th;
	                            }
	                            
	                        }
	                    }
	                    SaveDocumentRunnable run = new SaveDocumentRunnable();
	                    BlockingUtility.runBlockingMethodWithCallBack(run);
	
	                    // A null throwable means both setCaller and store finished without
	                    // throwing.
	                    if (run.throwable == null) {
	                        event.State = DispatchResultState.SUCCESS;
	                    } else {
	                        event.State = DispatchResultState.FAILURE;
	                    }
	                }
                }
                
                if (!found)
                {
                	event.State = DispatchResultState.FAILURE;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }

    /**
     * SaveSelf
     * @param url
     * @param props
     * @param resultListener
     * @throws IOException 
     */
    public void saveSelfWithNotification(final URL url, final PropertyValue[] props, final XDispatchResultListener resultListener) throws IOException {
        // As in Save, the frame name is the value of the first property, whatever its name is.
        final String frameName = (String) props[0].Value;
        
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();

                // Only VersionComment, Author, InteractionHandler and StatusIndicator are
                // forwarded, matched without regard to case; every other property, including the
                // frame name, is dropped.
                List properties = new ArrayList();
                if ( props != null && props.length > 0 )
                {
                    for (int i = 0; i < props.length; i++ )
                    {
                        PropertyValue property = props[i];
                        if ( property.Name.equalsIgnoreCase("VersionComment")
                           || property.Name.equalsIgnoreCase("Author")
                           || property.Name.equalsIgnoreCase("InteractionHandler")
                           || property.Name.equalsIgnoreCase("StatusIndicator") )
                        {
                            properties.add(props[i]);
                        }
                    }
                }
                
                boolean found = false;
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                int viewpartNumber = parts.length;
                for ( int i = 0; i < viewpartNumber; i++ ) {
                    IViewPart viewPart = parts[i];
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    String name = getName(viewer);
                    if (name != null && name.equalsIgnoreCase(frameName)) 
                    {
                        found = true;
                        try
                        {
                            if(viewPart instanceof SEditorAbstractView)
                            {
                                SEditorAbstractView view = ((SEditorAbstractView)viewPart);
                                // The filtered list is copied into a fresh array whose length
                                // equals the number of kept properties, which can be zero.
                                PropertyValue[] pvs = new PropertyValue[properties.size()];
                                for (int j = 0; j < properties.size(); j++) 
                                {
                                    pvs[j] = (PropertyValue) properties.get(j);
                                }
                                // saveSelf receives only the filtered properties, and its boolean
                                // result decides between SUCCESS and FAILURE.
                                boolean succeed = view.saveSelf(pvs);
                                if (succeed)
                                    event.State = DispatchResultState.SUCCESS;
                                else
                                    event.State = DispatchResultState.FAILURE;
                            }
                            else
                            {
                                // A matching part of any other type fails, and no desktop fallback
                                // is tried.
                                event.State = DispatchResultState.FAILURE;
                            }
                        }
                        catch (Exception ex1)
                        {
                            event.State = DispatchResultState.FAILURE;
                        }
                        break;
                    }
                }
                
                if (!found)
                {
                    // The fallback calls a plain store() and does not apply the filtered
                    // properties collected above.
                    XComponent xComponent = getComponent(frameName);
                    if (xComponent != null)
                    {
                        found = true;
                        // save the document
                        final XComponent xc = xComponent;
                        class SaveDocumentRunnable implements Runnable
                        {
                            public Throwable throwable = null;

                            public void run() 
                            {
                                try
                                {
                                    // This performs the same tagging and store as the Save
                                    // fallback.
                                    setCaller( Method.store, xc );
                                    XStorable xStorable = UnoRuntime.queryInterface( XStorable.class, xc );
                                    xStorable.store();
                                    
                                } catch (Throwable th) {
                                    throwable = th;
                                }
                                
                            }
                        }
                        SaveDocumentRunnable run = new SaveDocumentRunnable();
                        BlockingUtility.runBlockingMethodWithCallBack(run);

                        if (run.throwable == null) {
                            event.State = DispatchResultState.SUCCESS;
                        } else {
                            event.State = DispatchResultState.FAILURE;
                        }
                    }
                }
                
                if (!found)
                {
                    event.State = DispatchResultState.FAILURE;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }

    /**
     * Open
     * @param url
     * @param props
     * @param resultListener
     */
    public void openWithNotification(
        final URL url, final PropertyValue[] props, final XDispatchResultListener resultListener)
    {
        // url.Complete is decoded before scheduling; it is either one of the private:factory names
        // for a new document or a file path.
        final String fileName = decodeFileURL(url.Complete);
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                boolean asTemplate = false;
                String password = null;
                Map properties = new HashMap();
                List propertyValues = new ArrayList();
                // AsTemplate and Password are pulled out into locals, all other properties go into
                // propertyValues, and every property, including those two, is also put in the map
                // under its original name.
                if ( props != null && props.length > 0 ) {
                    for (int i = 0; i < props.length; i++ )
                    {
                        PropertyValue property = props[i];
                        if ( property.Name.equalsIgnoreCase("AsTemplate")) {
                            // The value must be a Boolean; any other type fails the cast before
                            // the try block below, so run ends without notifying the listener.
                            asTemplate = (Boolean) property.Value;
                        } else if ( property.Name.equalsIgnoreCase("Password")) {
                            password = (String) property.Value;
                        } else {
                            propertyValues.add(property);
                        }
                        properties.put(property.Name, property.Value);
                    }
                }

                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;

                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart view = null;

                // AsyncMode is forced to false whatever the caller passed, because this put comes
                // after the copy loop.
                properties.put("AsyncMode", Boolean.FALSE);
                if (password != null) {
                    // Map keys are case-sensitive, so a caller's "password" entry stays in the map
                    // and is also stored again under the exact key "Password".
                    properties.put("Password", password);
                }
                // The properties that were not pulled out travel to the view service as a List
                // under ExtraPropertyValues.
                properties.put("ExtraPropertyValues", propertyValues);
               
                final IWorkbenchWindow currWin = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // In a standalone leaf window of the product, the new view is opened with window
                // mode "3"; otherwise no window mode is passed.
                if(ProductHelper.isSymphonyProduct() && WindowHelper.getInstance().isStandAloneLeafWindow(currWin))
                {
                    properties.put("windowmode", String.valueOf(3));
                }
                
                // The three factory names create empty documents, mapped to the types document,
                // spreadsheet and presentation, and take the create path instead of open.
                if ( fileName.equalsIgnoreCase( "private:factory/swriter" ) ) {
                    properties.put("type", new String("document") );
                    view = service.create(null, properties);
                }
                else if ( fileName.equalsIgnoreCase( "private:factory/scalc" ) ) {
                    properties.put("type", new String("spreadsheet") );
                    view = service.create(null, properties);
                }
                else if ( fileName.equalsIgnoreCase( "private:factory/simpress" ) ) {
                    properties.put("type", new String("presentation") );
                    view = service.create(null, properties);
                }
                else {
                	// The template flag is passed as the string "true" or "false", not as a
                	// Boolean.
                	properties.put("newFromTemplate", String.valueOf(asTemplate));
                    File file = new File( fileName );
                
                    try {
                    	boolean isSupported = false;
                    	// For an existing regular file, the file's URI is stored, and the file is
                    	// supported as soon as any embedded editor's provider accepts that URI;
                    	// the search stops at the first one.
                    	if (file.exists() && file.isFile())
                    	{
	                		properties.put("uri", file.toURI().toString());
	                		// The URI is read back from the map and parsed, so it is the same
	                		// string the view service receives under "uri".
	                		URI docURI = URI.create(properties.get("uri").toString());
	                    	List editors = EmbeddedEditors.INSTANCE.getEmbeddedEditors();
	                    	Iterator iter = editors.iterator();
	                    	while (iter.hasNext())
	                    	{
	                    		EditorProvider provider = ((IEmbeddedEditorDescriptor)iter.next()).getEditorProvider();
	                    		if (provider.checkSupported(docURI))
	                    		{
	                    			isSupported = true;
	                    			break;
	                    		}
	                    	}                    	
                    	}
                    	else
                    	{
                    		// A path that is not an existing file can still open when the caller
                    		// supplied an "inputstream" property, with that exact key case.
                    		if (properties.containsKey("inputstream"))
                    		{
                    			isSupported = true;
                    		}
                    	}
                    	
                    	if (isSupported)
                    	{
                        	// An unsupported file leaves view null, which is reported as FAILURE
                        	// below.
                        	view = service.open(null, properties);
                    	}
                    } catch (Throwable e) {
                        // Any Throwable while checking or opening is treated as a failed open.
                        view = null;
                    }
                }
                
                if ( view != null) {
                    // On success the event's Result is the opened document's model, obtained as an
                    // XComponent, so the caller receives a handle to the new document.
                    RichDocumentViewer viewer = view.getAdapter(RichDocumentViewer.class);
                    event.Result = getComponent(viewer);
                    event.State = DispatchResultState.SUCCESS;
                } else {
                    event.State = DispatchResultState.FAILURE;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }
    
    /**
     * CloseAll
     * @param url
     * @param propValues
     * @param resultListener
     */
    public void closeAllWithNotification(final URL url, final PropertyValue[] propValues, 
        final XDispatchResultListener resultListener)
    {
        // url.Complete is a suffix matched against the document class name with endsWith, so a
        // short suffix can match several document classes.
        final String docType = url.Complete;
        
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                final ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                
                // Only the first SaveChanges property counts, and its value must be a Boolean;
                // without it, documents are closed without saving.
                boolean saveChanges = false;
                if ( propValues != null && propValues.length > 0 )
                {
                    for (int j = 0; j < propValues.length; j++ )
                    {
                        PropertyValue property = propValues[j];
                        if ( property.Name.equalsIgnoreCase("SaveChanges"))
                        {
                            saveChanges = (Boolean)property.Value;
                            break;
                        }
                    }
                }
                
                int viewpartNumber = parts.length;
                boolean hasError = false;
                for ( int j = 0; j < viewpartNumber; j++ ) {
                    IViewPart viewPart = parts[j];
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    // Each part is assumed to adapt to a RichDocumentViewer, and the type test is
                    // applied to the class name of that viewer's document.
                    String viewType = viewer.getDocument().getClass().getName();
                    if (viewType.endsWith(docType))
                    {
                        try
                        {
                            // When saveChanges is false, nothing is saved, and hasError can only
                            // become true later through disposeAll.
                            if (saveChanges)
                            {
                                IDocumentable documentable = viewPart.getAdapter(IDocumentable.class);
                                if (viewPart instanceof SEditorAbstractView)
                                {
                                    ((SEditorAbstractView)viewPart).setIsCallFromAPI(true);
                                }
                                // A save that returns false marks an error but does not stop the
                                // loop over the remaining parts.
                                if (!documentable.save( true ))
                                {
                                    hasError = true;
                                }
                            }
                        }
                        catch (Exception ex1)
                        {
                            hasError = true;
                        }
                        finally
                        {
                            if (viewPart instanceof SEditorAbstractView)
                            {
                                ((SEditorAbstractView)viewPart).setIsCallFromAPI(false);
                            }
                        }
                        // hasError is never reset inside the loop, so after one failed save no
                        // later matching part is closed, although those parts may still be saved.
                        if (!hasError)
                        {
                            if (viewPart instanceof SEditorAbstractView)
                            {
                                SEditorAbstractView view = ((SEditorAbstractView)viewPart);
                                // The save prompt is turned off so that closing does not open a
                                // dialog, and the event loop is pumped until the view is no longer
                                // busy, because service.close must not run while the view is still
                                // working.
                                view.setPromptSaveDialogEnabled(false);
                                while (view.isBusy())
                                {
                                    if (!Display.getCurrent().readAndDispatch())
                                    {
                                        Display.getCurrent().sleep();
                                    }
                                }
                            }
                            // The close call is skipped for every matching part once an error has
                            // occurred.
                            service.close(viewPart);
                        }
                    }
                }
                // Wrapped viewers of the same type are disposed in any case, with the same
                // saveChanges choice; a false return turns the whole command into a failure.
                if (!RichDocumentViewerWrapper.disposeAll(docType, saveChanges))
                {
                    hasError = true;
                }
                if (hasError)
                {
                    event.State = DispatchResultState.FAILURE;
                }
                else
                {
                    event.State = DispatchResultState.SUCCESS;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }

    /**
     * Close
     * @param url
     * @param propValues
     * @param resultListener
     */
    public void closeWithNotification(final URL url, final PropertyValue[] propValues, 
        final XDispatchResultListener resultListener)
    {
        // For Close, url.Complete is the decoded frame name of the document to close.
        final String frameName = decodeFileURL(url.Complete);
        
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                
                // This reads SaveChanges exactly as CloseAll does: only the first occurrence
                // counts and its value must be a Boolean.
                boolean saveChanges = false;
                if ( propValues != null && propValues.length > 0 )
                {
                    for (int j = 0; j < propValues.length; j++ )
                    {
                        PropertyValue property = propValues[j];
                        if ( property.Name.equalsIgnoreCase("SaveChanges"))
                        {
                            saveChanges = (Boolean)property.Value;
                            break;
                        }
                    }
                }
                
                int viewpartNumber = parts.length;
                boolean hasError = false;
                boolean found = false;
                for ( int j = 0; j < viewpartNumber; j++ ) 
                {
                    IViewPart viewPart = parts[j];
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    String name = getName(viewer);
                    if (name != null && name.equalsIgnoreCase(frameName)) 
                    {
                        found = true;
                        // A document is saved only when SaveChanges was true, and a failed or
                        // throwing save sets hasError.
                        if (saveChanges)
                        {
                            try
                            {
                                IDocumentable documentable = viewPart.getAdapter(IDocumentable.class);
                                if (viewPart instanceof SEditorAbstractView)
                                {
                                    ((SEditorAbstractView)viewPart).setIsCallFromAPI(true);
                                }
                                hasError = !documentable.save( true );
                            }
                            catch (Exception ex1)
                            {
                                hasError = true;
                            }
                            finally
                            {
                                if (viewPart instanceof SEditorAbstractView)
                                {
                                    ((SEditorAbstractView)viewPart).setIsCallFromAPI(false);
                                }
                            }
                        }

                        // The prompt is disabled and busy work is drained even when the save
                        // failed, so a part left open after an error also no longer prompts to
                        // save.
                        if (viewPart instanceof SEditorAbstractView)
                        {
                            SEditorAbstractView view = ((SEditorAbstractView)viewPart);
                            
                            // change the prompt dialog status to false first
                            view.setPromptSaveDialogEnabled(false);
                            Display display = Display.getCurrent();
                            while (view.isBusy())
                            {
                                if (!display.readAndDispatch())
                                {
                                    display.sleep();
                                }
                            }
                        }
                        // A failed save leaves the part open and reports FAILURE; otherwise the
                        // part is closed through the view service.
                        if (!hasError)
                        {
                            service.close(viewPart);
                        }
                        break;
                    }
                }
                
                // When no view part matches, the frame name is looked up among wrapped viewers,
                // and a hit is disposed without applying SaveChanges.
                if (!found)
                {
	                SymphonyViewer viewer = RichDocumentViewerWrapper.findByFrameName(frameName);
	                if (viewer != null)
	                {
	                	viewer.dispose();
	                }
	                else
	                {
	                	// Neither a view part nor a wrapped viewer had this frame name.
	                	hasError = true;
	                }
                }
                
                if (hasError)
                {
                    event.State = DispatchResultState.FAILURE;
                }
                else
                {
                    event.State = DispatchResultState.SUCCESS;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }
    
    /* (non-Javadoc)
     * @see com.sun.star.frame.XDispatch#addStatusListener(com.sun.star.frame.XStatusListener, com.sun.star.util.URL)
     */
    public void addStatusListener(XStatusListener listener, URL url) {
    }

    /* (non-Javadoc)
     * @see com.sun.star.frame.XDispatch#dispatch(com.sun.star.util.URL, com.sun.star.beans.PropertyValue[])
     */
    public void dispatch(URL url, PropertyValue[] props) {
    }

    /* (non-Javadoc)
     * @see com.sun.star.frame.XDispatch#removeStatusListener(com.sun.star.frame.XStatusListener, com.sun.star.util.URL)
     */
    public void removeStatusListener(XStatusListener listener, URL url) {
    }
    
    /**
     * For windows name, it might be different from URL encoded, so here should decode it.
     * @param surl
     * @return
     */
    private String decodeFileURL(String surl) {
        // Windows frame names may be percent-encoded in the URL; for example
        // "C:/My%20Docs/a+b.odt" becomes "C:/My Docs/a b.odt", because URLDecoder also turns '+'
        // into a space.
        String url = surl;
        try {
            // If decoding throws UnsupportedEncodingException, the input string is returned
            // unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            
        }
        
        return url;
    }
    
    /**
     * A one-element array carries the result out of the Runnable, which BlockingUtility runs
     * before this method reads name[0].
     */
    private String getName(final RichDocumentViewer viewer) {
        final String[] name = new String[1];
        BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
            public void run() {
                name[0] = viewer.getFrame().getName();
            }
        });
        return name[0];
    }
    
    /**
     * Scans every component of the office desktop and compares its frame name with equals, so the
     * match is case-sensitive, unlike the view-part search; when several match, the last one wins
     * because the loop never breaks.
     */
    private XComponent getComponent(final String frameName) {
        final XComponent[] xComponentArray = new XComponent[1];
        BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
            public void run() {
                try {
                    // A Desktop instance is created through the connection service's factory each
                    // time a lookup is made.
                    Object desktop = SuperODCPlugin.getDefault().getConnectionService().getServiceFactory().createInstance( "com.sun.star.frame.Desktop" );
                    XDesktop xDesktop = UnoRuntime.queryInterface(XDesktop.class, desktop );
                    XEnumeration xEnumeration = xDesktop.getComponents().createEnumeration();
                    while( xEnumeration.hasMoreElements() ) {
                        Object element = xEnumeration.nextElement();
                        XComponent xCurrentComponent = UnoRuntime.queryInterface(XComponent.class, element );
                        XModel xmodel = UnoRuntime.queryInterface(XModel.class, xCurrentComponent);
                        // This assumes every desktop component is a model with a current
                        // controller and frame; a component that is not stops the scan through the
                        // catch below.
                        String name = xmodel.getCurrentController().getFrame().getName();
                        
                        if(frameName.equals(name)) {
                            xComponentArray[0] = xCurrentComponent;
                        }
                    }
                } catch (Exception e) {
                	// An exception during the scan is logged and whatever was matched before it,
                	// possibly null, is returned.
                	logger.log(Level.WARNING, e.getMessage());
                }
            }
        });
        return xComponentArray[0];
    }
    
    /**
     * Returns the model of the viewer's current frame controller as an XComponent;
     * openWithNotification uses it as the result of a successful open.
     */
    private XComponent getComponent(final RichDocumentViewer viewer) {
        final XComponent[] xComponentArray = new XComponent[1];
        BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
            public void run() {
                XModel xModel = viewer.getFrame().getController().getModel();
                xComponentArray[0] = UnoRuntime.queryInterface( XComponent.class, xModel );
            }
        });
        return xComponentArray[0];
    }
    
    /**
     * API with UNO for setting title
     * @param url
     * @param propValues
     * @param resultListener
     */
    public void setTitleWithNotification(final URL url, 
            final PropertyValue[] propValues, 
            final XDispatchResultListener resultListener)
    {
        // For SetTitle, url.Complete is matched against each document's unique id, and the new
        // title comes from the changeTitle property.
        final String uniqueId = url.Complete;
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                
                // If changeTitle is absent, the target title is the empty string, so a document
                // with a non-empty title would be renamed to "".
                String changeTitle = "";
                if ( propValues != null && propValues.length > 0 )
                {
                    for (int j = 0; j < propValues.length; j++ )
                    {
                        PropertyValue property = propValues[j];
                        if ( property.Name.equalsIgnoreCase("changeTitle"))
                        {
                            changeTitle = (String)property.Value;
                            break;
                        }
                    }
                }
                
                int viewpartNumber = parts.length;
                boolean hasError = false;
                for ( int j = 0; j < viewpartNumber; j++ ) 
                {
                    IViewPart viewPart = parts[j];
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    // Each part is assumed to adapt to a RichDocumentViewer with a model whose
                    // unique id can be compared.
                    SymphonyDocument doc = viewer.getSymphonyModel();
                    
                    if (uniqueId != null && doc.getUniqueID().equals(uniqueId))
                    {
                        if (viewPart instanceof SEditorAbstractView)
                        {
                            SEditorAbstractView view = ((SEditorAbstractView)viewPart);
                            // A part whose title already equals the new one is skipped, and the
                            // loop moves on to any later part with the same id.
                            if(!view.getTitle().equals(changeTitle))
                            {
                                // After renaming, the event loop is pumped until the view is idle,
                                // and only then is the result sent and the handler left.
                                view.setTitleAndPartName(changeTitle);
                                while (view.isBusy())
                                {
                                    if (!Display.getCurrent().readAndDispatch())
                                    {
                                        Display.getCurrent().sleep();
                                    }
                                }
                                if (hasError)
                                {
                                    event.State = DispatchResultState.FAILURE;
                                    dispatchEvent(resultListener, event);
                                    return;
                                }
                                else
                                {
                                    event.State = DispatchResultState.SUCCESS;
                                    dispatchEvent(resultListener, event);
                                    return;
                                }
                            }
                        }
                    }
                }
                
                // Reached when no part with that id needed a new title; the event still carries
                // DONTKNOW.
                dispatchEvent(resultListener, event);
           }
        });
    }
    
    /**
     * API with UNO for terminating LotusApp
     * @param url
     * @param propValues
     * @param resultListener
     */
    public void quitApplicationWithNotification(final URL url, final PropertyValue[] propValues,
            final XDispatchResultListener resultListener)
    {
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;

                // Only the first Quit property counts, and its value must be a Boolean; when it is
                // absent or false, nothing is closed and SUCCESS is still reported.
                boolean quit = false;
                if ( propValues != null && propValues.length > 0 )
                {
                    for (int j = 0; j < propValues.length; j++ )
                    {
                        PropertyValue property = propValues[j];
                        if ( property.Name.equalsIgnoreCase("Quit"))
                        {
                            quit = (Boolean)property.Value;
                            break;
                        }
                    }
                }

                boolean hasError = false;
                if (quit)
                {
                    // The workbench's close returns false when the close does not go ahead, which
                    // is reported as FAILURE.
                    hasError = !PlatformUI.getWorkbench().close();
                }

                if (hasError)
                {
                    event.State = DispatchResultState.FAILURE;
                }
                else
                {
                    event.State = DispatchResultState.SUCCESS;
                }

                dispatchEvent(resultListener, event);
           }
        });
    }
    
    /**
     * Dispatch UNO API for SetTitle and TerminateLotusApp
     * @param resultListener
     * @param event
     */
    private void dispatchEvent(final XDispatchResultListener resultListener, final DispatchResultEvent event)
    {
        // SetTitle and Quit send their result through the blocking UI helper instead of calling
        // the listener directly as the other handlers do.
        BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
            public void run() {
                resultListener.dispatchFinished( event );
            }
        });
    }
    
    /**
     * SaveAs new UNO API to save a document to specific format type.
     * @param url
     * @param props
     * @param resultListener
     * @throws IOException 
     */
    public void unoSaveAsWithNotification(final URL url, final PropertyValue[] props, final XDispatchResultListener resultListener) throws IOException {       
        // The first property must be the frame name and must be a String; all remaining properties
        // are forwarded unchanged as store arguments.
        final String frameName = (String) props[0].Value;
        final String fileName = decodeFileURL(url.Complete);

        // For example, three incoming properties give a two-element unoProps copied from indices 1
        // and 2; props must not be empty, or the array size would be negative.
        final PropertyValue[] unoProps = new PropertyValue[props.length - 1];
        System.arraycopy(props, 1, unoProps, 0, unoProps.length);
        Display.getDefault().asyncExec( new Runnable() {
            public void run() {
                ViewService service = SEditorPlugin.getDefault().getViewService();
                IViewPart[] parts = service.getViews();
                
                boolean found = false;
                DispatchResultEvent event = new DispatchResultEvent();
                event.Result = null;
                event.State = DispatchResultState.DONTKNOW;
                int viewpartsNumber = parts.length;
                for ( int j = 0; j < viewpartsNumber; j++ ) {
                    IViewPart viewPart = parts[j];
                    RichDocumentViewer viewer = viewPart.getAdapter(RichDocumentViewer.class);
                    String name = getName(viewer);
                    if (name != null && name.equalsIgnoreCase(frameName)) {
                        found = true;
                        if (viewPart instanceof SEditorAbstractView)
                        {
                            final SEditorAbstractView view = (SEditorAbstractView)viewPart;
                            boolean succeed = false;
                            try
                            {
                                // The target Document is built from the file's URI with the view
                                // passed under viewObject, and the view's saveAs receives that
                                // document together with the forwarded properties.
                                Map properties = new HashMap();
                                properties.put("viewObject", view);
                                File newdocFile = new File(fileName);
                                URI newdocURI = newdocFile.toURI();
                                Document newdoc = DocumentFactory.create(newdocURI, properties);
                                // The flag is raised only around saveAs and cleared in finally,
                                // the same pattern used by the other API saves.
                                view.setIsCallFromAPI(true);
                                succeed = view.saveAs(newdoc, unoProps);
                            
                                if (succeed)
                                    event.State = DispatchResultState.SUCCESS;
                                else
                                    event.State = DispatchResultState.FAILURE;
                            } catch (Exception e)
                            {
                                event.State = DispatchResultState.FAILURE;
                            }
                            finally
                            {
                                view.setIsCallFromAPI(false);
                            }
                        }
                        else
                        {
                            // A matching part that is not an SEditorAbstractView fails without
                            // trying the desktop fallback.
                            event.State = DispatchResultState.FAILURE;
                        }
                        break;
                    }
                }
                
                if (!found) 
                {
                    XComponent xComponent = getComponent(frameName);
                    if (xComponent != null) 
                    {
                        found = true;
                        File newDocFile = new File(fileName);
                        // The decoded path becomes a UNO file URL in the same way as on the SaveAs
                        // fallback path.
                        final String url = UnoURLHelper.createUNOFileURL(newDocFile.toURI().toString());
                        final XComponent xc = xComponent;
                        class SaveAsDocumentRunnable implements Runnable
                        {
                            public Throwable throwable = null;
                            public void run() 
                            {
                                try
                                {
                                    XStorable xStorable = UnoRuntime.queryInterface( XStorable.class, xc );

                                    // Call the storeAsURL method, the unoProps parameter holds the dispatch arguments
                                    setCaller(Method.storeAs, xc);
                                    // Unlike SaveAs, no Overwrite or FilterName is added here; the
                                    // store uses exactly the caller's remaining properties.
                                    xStorable.storeAsURL( url, unoProps  );
                                    
                                } catch (Throwable th) {
                                    throwable = th;
                                }
                                
                            }
                        }
                        SaveAsDocumentRunnable run = new SaveAsDocumentRunnable();
                        BlockingUtility.runBlockingMethodWithCallBack(run);
                        
                        if (run.throwable == null) {
                            event.State = DispatchResultState.SUCCESS;
                        } else {
                            event.State = DispatchResultState.FAILURE;
                        }
                    }
                }
                
                if (!found)
                {
                    event.State = DispatchResultState.FAILURE;
                }
                resultListener.dispatchFinished( event );
           }
        });
    }
    
    /**
     * Tags a document model with the method that is about to act on it; the three desktop-store
     * paths call it just before store or storeAsURL, and because it is public and static it can be
     * used without an instance.
     */
    public static void setCaller(Method m, Object model) 
    {
    	// An office without the product's IDL ends the bridge when asked for a type it does not
    	// know, so the model is asked only when the office's type manager knows the interface.
    	XHierarchicalNameAccess types = UnoRuntime.queryInterface(XHierarchicalNameAccess.class,
    		SuperODCPlugin.getDefault().getConnectionService().getComponentContext().getValueByName("/singletons/com.sun.star.reflection.theTypeDescriptionManager"));
    	// The type description manager is asked by the interface's fully qualified name; when it
    	// is unknown, the model is never queried and xSymModel is left null.
    	XSymphonyModel xSymModel = !types.hasByHierarchicalName(XSymphonyModel.class.getName()) ? null :
    	UnoRuntime.queryInterface(XSymphonyModel.class, model);
    	xSymModel.setCaller(m, true);
    }
};
