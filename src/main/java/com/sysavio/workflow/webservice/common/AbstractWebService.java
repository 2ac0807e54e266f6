/*
 * Base for the SOAP endpoints: it turns a SOAP envelope into a WorkflowMessage, routes it by
 * message UID to a handler from MessageHandlerFactory, and writes the marshalled reply into the
 * SOAP response body. The constructor asks the subclass for its configuration namespace and
 * directory. init, which must run before process, uses them to build the factory along with the
 * shared RequestHandler and Marshaller. Messages configured as asynchronous get an immediate ack
 * while a worker thread runs the handler and posts a notification or nack to the request's HTTP
 * callback destination. Failures during handling become a nack, and a failure to write the reply
 * becomes a SOAP fault.
 */
package com.sysavio.workflow.webservice.common;

import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.TitleWorkOrderContext;
import com.mediakind.neptune.common.http.TitleWorkOrderContextHolder;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.webservice.common.exception.FileManagementException;
import com.sysavio.workflow.webservice.common.exception.MessageHandlerConfigurationException;
import com.sysavio.workflow.webservice.common.exception.OperationException;
import com.sysavio.workflow.webservice.common.messagehandler.MessageConfiguration;
import com.sysavio.workflow.webservice.common.messagehandler.MessageHandler;
import com.sysavio.workflow.webservice.common.messagehandler.MessageHandlerFactory;
import com.sysavio.workflow.webservice.common.util.FileExistenceHelper;
import com.sysavio.workflow.webservice.common.util.FilePathResolver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class AbstractWebService implements ServiceLifecycle
{
    protected static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractWebService.class));

    protected static final String UNKNOWN_UID = "Unknown UID";

    protected RequestHandler requestHandler = null;

    protected Marshaller marshaller = null;

    protected MessageHandlerFactory mhFactory = null;

    private final CommonHttpClient commonHttpClient = new CommonHttpClient.CommonHttpClientBuilder().build();

    protected String configDir;


    protected String configNameSpace;

    protected static final String FILESUBSYSTEM_CONFIG_NAME_SPACE_KEY = "FILESUBSYSTEM_CONFIG_NAME_SPACE_KEY";
    protected static final String IMAGEMAGICK_CONFIG_NAME_SPACE_KEY = "IMAGEMAGICK_CONFIG_NAME_SPACE_KEY";
    protected static final String FFMPEG_CONFIG_NAME_SPACE_KEY = "FFMPEG_CONFIG_NAME_SPACE_KEY";

    /**
     * Static, mutable lookup from the three keys above to a configuration namespace, shared by
     * every subclass.
     */
    protected static Map<String, String> configNameSpaceMap = new HashMap<>();
    static
    {
    	configNameSpaceMap.put(FILESUBSYSTEM_CONFIG_NAME_SPACE_KEY, "http://www.tandergtv.com/workflow/filesubsystem/messagehandlerconfiguration");
    	configNameSpaceMap.put(IMAGEMAGICK_CONFIG_NAME_SPACE_KEY, "http://www.ericsson.com/workflow/imagemagick/messagehandlerconfiguration");
    	configNameSpaceMap.put(FFMPEG_CONFIG_NAME_SPACE_KEY, "http://www.ericsson.com/workflow/ffmpeg/messagehandlerconfiguration");
    }

    /**
     * Both setters run before subclass field initializers, so the values they assign to
     * configNameSpace and configDir must not depend on subclass fields; init reads the two fields
     * later.
     */
    public AbstractWebService()
    {
    	setConfigNameSpace();
    	setConfigDir();
    }

    protected abstract void setConfigNameSpace();

    protected abstract void setConfigDir();

    public void process(SOAPEnvelope request, SOAPEnvelope response)
    {
        // message and messageUID stay null when parsing fails, so the catch blocks and
        // generateNackMessage can tell that case apart and fall back to the unknown UID.
        WorkflowMessage message = null;
        String messageUID = null;

        WorkflowMessage result;
        try
        {
            long start = System.currentTimeMillis();
            message = this.requestHandler.parseRequest(request);
            messageUID = message.getMessageUID().getUID();

            logger.info(String.format("Received soap message id: %s request: %s", messageUID, request));

            MessageConfiguration config = this.mhFactory.getMessageConfiguration(messageUID);
            // When the configuration asks for it, the file paths named by the configured path
            // parameters are checked before the handler is looked up or run.
            if (config.isCheckFileExist())
            {
                logger.debug(String.format("The message of %s is configured to check the file existence.", messageUID));
                Set<String> filePaths = FilePathResolver.resolve(message, config.getPathParamList());
                FileExistenceHelper.getInstance().checkFileExistenceWithRetry(filePaths);
            }
            else
            {
                logger.debug(String.format("The message of %s is not configured to check the file existence.", messageUID));
            }

            MessageHandler handler = this.mhFactory.getMessageHandler(messageUID);

            if (mhFactory.isMessageAsynchronous(messageUID))
            {
                logger.debug(String.format("The message of %s is async", messageUID));
                result = handleAsyncMessage(handler, message, this.mhFactory.getResponseUID(messageUID));
            }
            else
            {
                logger.debug(String.format("The message of %s is sync", messageUID));
                result = handler.handleMessage(message);
            }
            // The guard keeps the reply from being marshalled and serialized just for a log line
            // when debug is off.
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("The result of response UID is : %s", transDocToString(this.marshaller.marshal(result))));
            }

            logger.info(String.format("Sending response UID: %s, time-taken %d ms", messageUID, System.currentTimeMillis() - start));
        }
        catch (OperationException oe)
        {
            logger.error("Failed to Parse the request and read the Workflow Message.", oe);
            result = generateNackMessage(message, oe);
        }
        catch (MessageHandlerConfigurationException mhce)
        {
            logger.error("Failed to load the Message Handler for the UID: " + messageUID, mhce);
            result = generateNackMessage(message, mhce);
        }
        catch (FileManagementException fme)
        {
            logger.error("Files can not be found.", fme);
            result = generateNackMessage(message, fme);
        }
        catch (Exception ex)
        {
            logger.error("Unexpected error when processing SOAP request for web service.", ex);
            result = generateNackMessage(message, ex);
        }
        try
        {
            SOAPBody body = response.getBody();
            body.addDocument(this.marshaller.marshal(result));

            // An asynchronous message that failed before its worker thread started also gets the
            // nack on the callback, under the response UID. The UID is changed only after the SOAP
            // body was built, so the synchronous reply keeps the original UID.
            if ((result.getType() == WorkflowMessage.MessageType.nack) && (this.mhFactory.isMessageAsynchronous(messageUID)))
            {
                result.setMessageUID(new MessageUIDImpl(this.mhFactory.getResponseUID(messageUID)));
                handleCallBackMessage(message, result);
            }
        }
        catch (SOAPException ex)
        {
            logger.error("Failed to add the Workflow Message response to the SOAP response.", ex);
            addSOAPFault(response, ex);
        }
        catch (MarshalException ex)
        {
            logger.error("Failed to marshal the Workflow Message response.", ex);
            addSOAPFault(response, ex);
        }
        catch (Exception ex)
        {
            logger.error("Unexpected error when writing the Workflow Message response.", ex);
            addSOAPFault(response, ex);
        }
    }

    /**
     * Starts one new thread per asynchronous message and returns an ack at once; the handler's
     * result reaches the caller only through handleCallBackMessage. The thread name joins the
     * request UID and the current time in milliseconds, so UID copy at time 12345 gives
     * copy-12345.
     */
    private WorkflowMessage handleAsyncMessage(MessageHandler handler, WorkflowMessage message, String responseUID)
    {
        String threadName = message.getMessageUID().getUID() + "-" + System.currentTimeMillis();
        logger.info(String.format("Handling Asynchronous Message: %s in thread %s", new Object[] { message.getMessageUID().getUID(), threadName }));
        // The context is read on the request thread. The lambda copies its four ids into the
        // context the worker gets from the holder, so the worker runs under the same title and
        // work-order ids.
        TitleWorkOrderContext context = TitleWorkOrderContextHolder.getTitleWorkOrderContext();

        Thread thread = new Thread(() -> {
	        long start = System.currentTimeMillis();
	        
	        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setTitleId(context.getTitleId());
	        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setWorkOrderId(context.getWorkOrderId());
	        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setParentWorkOrderId(context.getParentWorkOrderId());
	        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setProviderId(context.getProviderId());
	
	        WorkflowMessage response;
	        try
	        {
	            // A null result would break the UID and type updates below, so it is turned into
	            // an exception and answered with a nack like any other failure.
	            response = Objects.requireNonNull(handler.handleMessage(message), "The message handler returned no result.");
	        }
	        catch (Exception ex)
	        {
	            // A failed handler is answered with a nack, as the sync path does.
	            logger.error(String.format("Failed handling async message: %s", message.getMessageUID().getUID()), ex);
	            response = generateNackMessage(message, ex);
	        }
	
	        // The callback is sent under the response UID configured for this message, not under
	        // the request UID.
	        response.setMessageUID(new MessageUIDImpl(responseUID));
	
	        // Any reply that is not a nack, an ack included, goes out as a notification.
	        if (response.getType() != WorkflowMessage.MessageType.nack)
	        {
	            response.setType(WorkflowMessage.MessageType.notification);
	        }
	
	        handleCallBackMessage(message, response);
	        try
	        {
	            // Marshalling here only feeds the log line; a failure is logged and does not
	            // affect the callback already sent.
	            logger.info(String.format("Finished handling async message: %s , time-taken %d ms, result is: %s", new Object[] { message.getMessageUID().getUID(), System.currentTimeMillis() - start, transDocToString(marshaller.marshal(response)) }));
	        }
	        catch (Exception e)
	        {
	            logger.error(String.format("Marshal the response %s error:", message.getMessageUID().getUID()), e);
	        }
        });

        thread.setName(threadName);
        thread.start();
        logger.debug("Finished Calling the runnable thread for handling the callback");

        return generateAckReceivedMessage(message);
    }

    /**
     * Serializes the DOM with an XML declaration, indentation and UTF-8 encoding; in this class
     * the string only goes to log output.
     */
    public static String transDocToString(Document doc) throws TransformerException
    {
        StringWriter sw = new StringWriter();
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty("omit-xml-declaration", "no");
        transformer.setOutputProperty("method", "xml");
        transformer.setOutputProperty("indent", "yes");
        transformer.setOutputProperty("encoding", "UTF-8");

        transformer.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }

    /**
     * Never throws: a missing destination, a destination that is not an HTTPDevice, or a failed
     * send is only logged, so the async worker and process carry on.
     */
    public void handleCallBackMessage(WorkflowMessage message, WorkflowMessage result)
    {
        try
        {
            IDestination destination = message.getResponseDestination();
            logger.info("Sending to Destination: " + destination);
            send(result, ((HTTPDevice) destination).getUrl());
        }
        catch (Exception ex)
        {
            logger.error("Failed sending the async response", ex);
        }
    }

    private void send(WorkflowMessage result, String destinationUrl)
    {
        // Copies every payload parameter into a plain map for the HTTP client. The UID, key and
        // type are sent as strings, so a null key throws here and is caught by
        // handleCallBackMessage.
        WorkflowPayload workflowPayload = result.getPayload();
        Collection<String> parameterNames = workflowPayload.getParameterNames();
        Map<String, Object> params = new HashMap<>(parameterNames.size());
        for (String parameterName : parameterNames)
        {
            params.put(parameterName, workflowPayload.getParameterValue(parameterName));
        }
        this.commonHttpClient.sendWPCLRequest(destinationUrl, result.getMessageUID().getUID(), result.getKey().toString(), result.getType()
                .toString(), params);
    }

    private WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex)
    {
        // A message that failed to parse is null here; the nack then carries the unknown UID and a
        // null key.
        IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl(UNKNOWN_UID);
        IMessageKey key = message != null ? message.getKey() : null;

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
        response.putValue("error-message", ex.getMessage());

        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        // error-stack keeps only the last 1000 characters of the trace, where Java prints the
        // innermost cause. A 2500-character trace gives startIndex 1500 and keeps characters 1500
        // to 2499; a trace of 1000 characters or fewer is kept whole.
        int startIndex = writer.toString().length() > 1000 ? writer.toString().length() - 1000 : 0;
        response.putValue("error-stack", new StringBuffer(writer.toString()).substring(startIndex, writer.toString().length()));

        return response;
    }

    private WorkflowMessage generateAckReceivedMessage(WorkflowMessage message)
    {
        IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl(UNKNOWN_UID);
        IMessageKey key = message != null ? message.getKey() : null;

        return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
    }

    /**
     * Adds a fault whose string is the exception message; if adding it fails, the failure is
     * logged and the response is left as it is.
     */
    private void addSOAPFault(SOAPEnvelope response, Throwable ex)
    {
        try
        {
            SOAPBody body = response.getBody();
            SOAPFault fault = body.addFault();

            fault.setFaultString(ex.getMessage());
        }
        catch (SOAPException se)
        {
            logger.error("Failed to write the SOAP Fault in the response.", se);
        }
    }

    /**
     * Builds the shared parser, marshaller and handler factory from the namespace and directory
     * set in the constructor. Any failure is logged and rethrown as ServiceException, so
     * initialization fails.
     */
    public void init(Object context)
            throws ServiceException
    {
        logger.info("Initializing the web service...");
        try
        {
            this.requestHandler = RequestHandler.getInstance();
            this.marshaller = Marshaller.newMarshaller();
            this.mhFactory = MessageHandlerFactory.getInstance(configNameSpace, configDir);
        }
        catch (Exception ex)
        {
            String msg = "Failed to initialize the web service.";
            logger.error(msg, ex);
            throw new ServiceException(msg, ex);
        }
        logger.info("Successfully initialized the web service.");
    }

    /**
     * Only logs; nothing built in init is released here.
     */
    public void destroy()
    {
        logger.info("Successfully shutdown the web service.");
    }

}
