/* Stand-in for the workflow message library, which no registry serves. See README.md. */
package com.sysavio.workflow.message;

/**
 * The key that ties a message to its work; its toString is the key's text.
 */
public interface IMessageKey {
}
