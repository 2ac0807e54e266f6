/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named parameters of a workflow message, kept in insertion order.
 */
public class WorkflowPayload {
	private final Map<String, Object> parameters = new LinkedHashMap<>();

	public void putValue(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameterValue(String name) {
		return parameters.get(name);
	}

	public String getValue(String name) {
		Object value = parameters.get(name);
		return (value == null) ? null : value.toString();
	}

	public Collection<String> getParameterNames() {
		return parameters.keySet();
	}
}
