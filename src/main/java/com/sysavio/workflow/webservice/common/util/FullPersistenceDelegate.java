package com.sysavio.workflow.webservice.common.util;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.Statement;

/**
 * Writes every read-write property of a bean, also those still at their default value, which the
 * default delegate of XMLEncoder leaves out.
 */
public class FullPersistenceDelegate extends DefaultPersistenceDelegate {
	@Override
	protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out) {
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				if (property.getReadMethod() != null && property.getWriteMethod() != null) {
					Object value = property.getReadMethod().invoke(oldInstance);
					out.writeStatement(new Statement(oldInstance, property.getWriteMethod().getName(), new Object[] { value }));
				}
			}
		} catch (Exception ex) {
			out.getExceptionListener().exceptionThrown(ex);
		}
	}
}
