/* Stand-in for the workflow communication library, which no registry serves. See README.md. */
package com.sysavio.workflow.comm;

/**
 * Where the result of an asynchronous message is sent.
 */
public interface IDestination {
}
