/* Stand-in for the Neptune common HTTP library, which no registry serves. See README.md. */
package com.mediakind.neptune.common.http;

/**
 * The title and work order that the current thread works for.
 */
public class TitleWorkOrderContext {
	private String titleId;
	private String workOrderId;
	private String parentWorkOrderId;
	private String providerId;

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(String workOrderId) {
		this.workOrderId = workOrderId;
	}

	public String getParentWorkOrderId() {
		return parentWorkOrderId;
	}

	public void setParentWorkOrderId(String parentWorkOrderId) {
		this.parentWorkOrderId = parentWorkOrderId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
}
