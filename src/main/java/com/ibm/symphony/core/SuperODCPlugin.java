package com.ibm.symphony.core;

import com.ibm.symphony.core.service.ConfigurationService;
import com.ibm.symphony.core.service.ConnectionService;

/**
 * Entry to the office of the program: how it is installed and started (ConfigurationService) and
 * the connection to the running office (ConnectionService), which starts it when first asked.
 */
public class SuperODCPlugin {

	private static SuperODCPlugin plugin;

	private ConfigurationService configurationService;

	private ConnectionService connectionService;

	private SuperODCPlugin() {
		configurationService = new ConfigurationService();
		// The ConnectionService reads this configuration whenever it starts the office, so both
		// share one instance and the configuration is built first.
		connectionService = new ConnectionService(configurationService);
	}

	/**
	 * Returns the shared instance, created on first use.
	 */
	public static synchronized SuperODCPlugin getDefault() {
		// Synchronized, so concurrent first calls still create one instance and therefore one
		// office connection.
		if (plugin == null)
			plugin = new SuperODCPlugin();
		return plugin;
	}

	/**
	 * Same as getDefault.
	 */
	public static SuperODCPlugin getInstance() {
		return getDefault();
	}

	public ConfigurationService getConfigurationService() {
		return configurationService;
	}

	public ConnectionService getConnectionService() {
		return connectionService;
	}
}
