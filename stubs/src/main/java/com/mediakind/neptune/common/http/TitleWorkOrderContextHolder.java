/* Stand-in for the Neptune common HTTP library, which no registry serves. See README.md. */
package com.mediakind.neptune.common.http;

/**
 * One context per thread, made on first use.
 */
public final class TitleWorkOrderContextHolder {
	private static final ThreadLocal<TitleWorkOrderContext> CONTEXT = ThreadLocal.withInitial(TitleWorkOrderContext::new);

	private TitleWorkOrderContextHolder() {
	}

	public static TitleWorkOrderContext getTitleWorkOrderContext() {
		return CONTEXT.get();
	}
}
