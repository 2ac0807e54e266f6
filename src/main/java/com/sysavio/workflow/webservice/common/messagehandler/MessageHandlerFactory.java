package com.sysavio.workflow.webservice.common.messagehandler;

import com.sysavio.workflow.webservice.common.exception.MessageHandlerConfigurationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the configuration and a new handler for each message UID. There is one factory per
 * configuration namespace and configDir, read once from messageconfiguration.xml.
 */
public final class MessageHandlerFactory {
	private static final Map<String, MessageHandlerFactory> instances = new HashMap<>();

	private final Map<String, MessageConfiguration> configMap;

	private MessageHandlerFactory(Map<String, MessageConfiguration> configMap) {
		this.configMap = configMap;
	}

	public static synchronized MessageHandlerFactory getInstance(String configNameSpace, String configDir)
			throws MessageHandlerConfigurationException {
		String instanceKey = configNameSpace + " " + configDir;
		MessageHandlerFactory factory = instances.get(instanceKey);
		if (factory == null) {
			factory = new MessageHandlerFactory(MessageHandlerConfigReader.readConfiguration(configNameSpace, configDir));
			instances.put(instanceKey, factory);
		}
		return factory;
	}

	public MessageConfiguration getMessageConfiguration(String messageUID) throws MessageHandlerConfigurationException {
		MessageConfiguration config = configMap.get(messageUID);
		if (config == null) {
			throw new MessageHandlerConfigurationException("No message handler is configured for the UID: " + messageUID);
		}
		return config;
	}

	/**
	 * Makes a new instance of the configured handler class on each call.
	 */
	public MessageHandler getMessageHandler(String messageUID) throws MessageHandlerConfigurationException {
		MessageConfiguration config = getMessageConfiguration(messageUID);
		try {
			return (MessageHandler) Class.forName(config.getHandlerClassName()).getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			throw new MessageHandlerConfigurationException("Failed to create the message handler "
					+ config.getHandlerClassName() + " for the UID: " + config.getMessageUID(), ex);
		}
	}

	/**
	 * False for a null or unknown UID, so it may be asked after any nack.
	 */
	public boolean isMessageAsynchronous(String messageUID) {
		MessageConfiguration config = configMap.get(messageUID);
		return (config != null) && !config.isSynchronous();
	}

	/**
	 * Null for a null or unknown UID.
	 */
	public String getResponseUID(String messageUID) {
		MessageConfiguration config = configMap.get(messageUID);
		return (config != null) ? config.getResponseUID() : null;
	}
}
