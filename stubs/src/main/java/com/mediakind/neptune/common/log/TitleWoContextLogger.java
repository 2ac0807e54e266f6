/* Stand-in for the Neptune common logging library, which no registry serves. See README.md. */
package com.mediakind.neptune.common.log;

import com.mediakind.neptune.common.http.TitleWorkOrderContext;
import com.mediakind.neptune.common.http.TitleWorkOrderContextHolder;

import org.apache.log4j.Logger;

/**
 * Forwards to the logger it wraps, with the current thread's title and work order ids before the
 * message when they are set. It forwards rather than inherits: a bare Logger has no repository.
 */
public class TitleWoContextLogger extends Logger {
	private final Logger logger;

	public TitleWoContextLogger(Logger logger) {
		super(logger.getName());
		this.logger = logger;
	}

	private Object withContext(Object message) {
		TitleWorkOrderContext context = TitleWorkOrderContextHolder.getTitleWorkOrderContext();
		if (context.getTitleId() == null && context.getWorkOrderId() == null) {
			return message;
		}
		return "[title=" + context.getTitleId() + ", wo=" + context.getWorkOrderId() + "] " + message;
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public void debug(Object message) {
		logger.debug(withContext(message));
	}

	@Override
	public void info(Object message) {
		logger.info(withContext(message));
	}

	@Override
	public void warn(Object message) {
		logger.warn(withContext(message));
	}

	@Override
	public void warn(Object message, Throwable t) {
		logger.warn(withContext(message), t);
	}

	@Override
	public void error(Object message) {
		logger.error(withContext(message));
	}

	@Override
	public void error(Object message, Throwable t) {
		logger.error(withContext(message), t);
	}
}
