package com.ibm.symphony.unoservice;

import com.sun.star.container.XSet;
import com.sun.star.lang.XSingleComponentFactory;
import com.sun.star.lib.uno.helper.Factory;
import com.sun.star.lib.uno.helper.WeakBase;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of the services that callers in the office create by their service name. The office
 * runs no Java of its own, so a service is made known to it when the connection comes up: a factory
 * of the service class is inserted into the office's service manager, and createInstance with the
 * service name then returns a new object of the class, which lives here and is called over the
 * bridge.
 */
public abstract class UNOService extends WeakBase
{
	private static Logger logger = Logger.getLogger(UNOService.class.getPackage().getName());

	/**
	 * Inserts a factory of serviceClass into the service manager of the office behind context, under
	 * serviceName; the implementation name is the class name, and each instance is made with the
	 * class's constructor without arguments. A refusal of the office is logged.
	 */
	public static void register(XComponentContext context, Class serviceClass, String serviceName)
	{
		// The implementation name is the class name, and serviceName is the only service name.
		XSingleComponentFactory factory = Factory.createComponentFactory(serviceClass, new String[] { serviceName });
		// The service manager must support XSet. queryInterface returns null for one that does
		// not, and the insert below would then fail.
		XSet serviceManager = UnoRuntime.queryInterface(XSet.class, context.getServiceManager());
		try
		{
			serviceManager.insert(factory);
		}
		catch (com.sun.star.uno.Exception e)
		{
			// For example, a factory of that name is already inserted; the one already there
			// stays.
			logger.log(Level.WARNING, e.getMessage());
		}
	}
}
