/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message;

/**
 * The UID that names the kind of a workflow message.
 */
public interface IMessageUID {
	String getUID();
}
