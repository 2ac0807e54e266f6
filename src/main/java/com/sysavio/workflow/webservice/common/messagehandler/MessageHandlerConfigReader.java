package com.sysavio.workflow.webservice.common.messagehandler;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.webservice.common.exception.MessageHandlerConfigurationException;
import com.sysavio.workflow.webservice.common.util.FileExistenceCheckPathParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and parses the XML configuration and Schema for message handler definitions.
 * 
 */
public final class MessageHandlerConfigReader {
  private static final String MH_CONFIG_FILE = "messageconfiguration.xml";
  private static final String MH_CONFIG_SCHEMA_FILE = "messagehandlerconfiguration.xsd";

  private static final String MESSAGE_HANDLER_CONFIGURATION_ELEMENT = "MessageHandlerConfiguration";

  private static final String MESSAGE_HANDLER_ELEMENT = "MessageHandler";
  private static final String MESSAGE_UID_ELEMENT = "MessageUID";
  private static final String MESSAGE_ASYNC_MODE_ELEMENT = "Async";
  private static final String MESSAGE_ASYNC_RESPONSE_UID_ATTR = "responseUID";
  private static final String CLASS_NAME_ELEMENT = "MessageHandlerClassName";

  private static final String  MESSAGE_FILE_EXISTENCE_CHECK_MODE_ELEMENT = "FileExistenceCheck";
  private static final String  MESSAGE_PATH_PARAM_ELEMENT = "PathParam";
  private static final String  MESSAGE_PATH_PARAM_NAME_ATTR = "name";
  private static final String  MESSAGE_PATH_PARAM_CHECK_DIRECTORY_ONLY_ATTR = "checkDirectoryOnly";
  
  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MessageHandlerConfigReader.class));

  /**
   * One factory per configDir, each validating with the schema of its own configDir.
   */
  private static Map<String, DocumentBuilderFactory> documentBuilderFactories = new HashMap<String, DocumentBuilderFactory>();

  /**
   * Is not meant to be instantiated.  All methods are static.
   */
  private MessageHandlerConfigReader() {
  }
  
  /**
   * Creates the factory of a configDir on first use and returns the same one on every later call with it.
   */
  private static DocumentBuilderFactory getDocumentBuilderFactory(String configDir) {
    DocumentBuilderFactory documentBuilderFactory = documentBuilderFactories.get(configDir);
    if (documentBuilderFactory == null) {
      documentBuilderFactory = initializeDOMFactory(configDir);
      documentBuilderFactories.put(configDir, documentBuilderFactory);
    }
    return documentBuilderFactory;
  }
  
  /**
   * Reads the configuration xml and the configuration schema and creates a Map of MessageConfiguration
   * objects based on the definitions.  The configuration naming also uses the msgConfigNameSpace to identify the correct definition
   * so there is a single Map loaded with all configuration from the path.
   * 
   * @param msgConfigNameSpace the namespace of the XML element to use for the configuration element.
   * @param configDir the path where the configuration and schema are to be retrieved from for parsing.  This argument essentially 
   * allows for multiple configuration to be defined within the same JAR and use a map for each set of configuration.
   * @return a map of MessageConfiguration keyed by message UID.
   * @throws MessageHandlerConfigurationException if the configuration or schema can not be read in or the configuration is invalid in 
   * regards to the schema.
   */
  static Map<String, MessageConfiguration> readConfiguration(String msgConfigNameSpace, String configDir) throws MessageHandlerConfigurationException {
    Map<String, MessageConfiguration> configMap = new HashMap<String, MessageConfiguration>();

    try {
      // The resource name is configDir and the file name joined with nothing between them, so
      // configDir must end with "/". It is resolved from the classpath root, e.g. "mh/" gives
      // "mh/messageconfiguration.xml".
      InputStream configStream = MessageHandlerConfigReader.class.getClassLoader().getResourceAsStream(configDir + MH_CONFIG_FILE);
      
      DocumentBuilder domBuilder = getDocumentBuilderFactory(configDir).newDocumentBuilder();
      // A schema violation is thrown, so an invalid configuration is rejected instead of loaded.
      domBuilder.setErrorHandler(new DefaultHandler() {
        @Override
        public void error(SAXParseException ex) throws SAXException {
          throw ex;
        }
      });
      
      // If the resource is absent the stream is null, and parse throws IllegalArgumentException.
      // The generic Exception branch below wraps it.
      Document configDoc = domBuilder.parse(configStream);
      
      // This lookup matches on namespace URI, which works only because initializeDOMFactory makes
      // the factory namespace aware.
      NodeList childNodes = configDoc.getElementsByTagNameNS(msgConfigNameSpace, MESSAGE_HANDLER_CONFIGURATION_ELEMENT);  
      
      // With no configuration element, item(0) is null and childNodes stays the empty list, so the
      // loop runs zero times and an empty map is returned.
      Element messageConfigList = (Element) childNodes.item(0);
      if (messageConfigList != null) {
        // Matches MessageHandler by tag name at any depth below the configuration element, not by
        // namespace.
        childNodes = messageConfigList.getElementsByTagName(MESSAGE_HANDLER_ELEMENT);
      }
   
      if (childNodes != null) {
        for (int index = 0; index < childNodes.getLength(); index++) {
          Element childElement = (Element) childNodes.item(index);

          // Parse the messageHandler element
          parseMessageHandler(childElement, configMap);
        }
      }
    } catch (ParserConfigurationException ex) {
      String msg = "Failed to create the DocumentBuilder to parse the Message Handler Configuration File.";
      throw new MessageHandlerConfigurationException(msg, ex);
    } catch (SAXException ex) {
      String msg = "Failed to load the Message Handler Configuration File or Schema, the XML configuration is not valid.";
      throw new MessageHandlerConfigurationException(msg, ex);
    } catch (IOException ex) {
      String msg = "Failed to read the Message Handler Configuration File or Schema.";
      throw new MessageHandlerConfigurationException(msg, ex);
    } catch (Exception ex) {
      String msg = "Failed to parse the Message Handler Configuration File.";
      throw new MessageHandlerConfigurationException(msg, ex);
    }

    return configMap;
  }


  /**
   * Parse the message handler configuration element.
   * 
   * @param handlerElement the message handler XML node object.
   * @param configMap the configuration Map to add the configuration Map as it's created.
   */
  private static void parseMessageHandler(Element handlerElement, Map<String, MessageConfiguration> configMap) {
    // Get the UID
    Element element = getChildElement(handlerElement, MESSAGE_UID_ELEMENT);
    // MessageUID and MessageHandlerClassName are required. If either child is missing, element is
    // null and this throws NullPointerException, which readConfiguration wraps.
    String messageUID = element.getTextContent();
    if (messageUID != null) {
      messageUID = messageUID.trim();
    }
    
    // Get the class name
    element = getChildElement(handlerElement, CLASS_NAME_ELEMENT);
    String className = element.getTextContent();
    if (className != null) {
      className = className.trim();
    }

    // Create the message configuration
    MessageConfiguration config = new MessageConfiguration(messageUID);
    config.setHandlerClassName(className);
    
    // Check for an async element
    element = getChildElement(handlerElement, MESSAGE_ASYNC_MODE_ELEMENT);
    if (element != null) {
      // An absent responseUID attribute gives an empty string, not null. Any Async element makes
      // the handler asynchronous.
      String responseUID = element.getAttribute(MESSAGE_ASYNC_RESPONSE_UID_ATTR);
      config.setResponseUID(responseUID);
      config.setSynchronous(false);
    }
    
    // Check for file existence check element
    element = getChildElement(handlerElement, MESSAGE_FILE_EXISTENCE_CHECK_MODE_ELEMENT);
    if (element != null) {
      NodeList pathParams = element.getElementsByTagName(MESSAGE_PATH_PARAM_ELEMENT);
      
      for (int index = 0; index < pathParams.getLength(); index++) {
        Element pathParamElement = (Element) pathParams.item(index);
        String pathParamName = pathParamElement.getAttribute(MESSAGE_PATH_PARAM_NAME_ATTR);
        // Only "true", ignoring case, gives true. An absent or other value gives false.
        boolean checkDirectoryOnly = Boolean.parseBoolean(pathParamElement.getAttribute(MESSAGE_PATH_PARAM_CHECK_DIRECTORY_ONLY_ATTR));

        FileExistenceCheckPathParameter pathParameter = 
            new FileExistenceCheckPathParameter(pathParamName);
        pathParameter.setCheckDirectoryOnly(checkDirectoryOnly);

        config.addPathParam(pathParameter);
      }
      
      // Set even when no PathParam children exist, so checking is enabled with an empty parameter
      // list.
      config.setCheckFileExist(true);
    }
    
    // Add the configuration to the map
    configMap.put(messageUID, config);
  }
  
  
  /**
   * Retrieves the first child Element for the given Element based on the given childElementName.
   * 
   * @param element the Element to retrieve the child Element from.
   * @param childElementName the name of the child element.
   * @return the first child Element found, null if not found.
   */
  private static Element getChildElement(Element element, String childElementName) {
    // Searches all descendants, not only direct children, so a nested element of the same name can
    // match.
    NodeList list = element.getElementsByTagName(childElementName);
    
    // Null when nothing matches. Callers that dereference the result treat the child as required.
    return (Element) list.item(0);
  }

  
  /**
   * Loads and sets up the DocumentBuilderFactory with the MH configuration schema.
   * 
   * @param configDir the directory path to find the configuration schema.
   * @return the DocumentBuilderFactory for the MH configuration and schema path.
   */
  private static DocumentBuilderFactory initializeDOMFactory(String configDir) {
    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
    
    // Required for the getElementsByTagNameNS lookup in readConfiguration.
    domFactory.setNamespaceAware(true);
    
    try {
      SchemaFactory schemaFactory = SchemaFactory.newInstance( "http://www.w3.org/2001/XMLSchema" );

      InputStream schemaStream = MessageHandlerConfigReader.class.getClassLoader().getResourceAsStream(configDir + MH_CONFIG_SCHEMA_FILE);
      Source schemaFile = new StreamSource(schemaStream);
      Schema schema = schemaFactory.newSchema(schemaFile);
      domFactory.setSchema(schema);
    } catch (SAXException ex) {
      // The factory is still returned and cached without a schema, so this configDir's
      // configuration is parsed unvalidated for the rest of the process.
      logger.warn("Failed to load the XML Schema for the Message Handler Configuration, " +
                  "will not validate the Message Handler Configuration XML document.", ex);
    }
    
    return domFactory;
  }
}
