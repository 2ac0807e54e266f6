package com.sysavio.workflow.webservice.common.example;

import com.sysavio.workflow.webservice.common.AbstractWebService;

/**
 * The example service: the file subsystem's messages, configured in example/ on the classpath.
 */
public class ExampleWebService extends AbstractWebService {
	@Override
	protected void setConfigNameSpace() {
		configNameSpace = configNameSpaceMap.get(FILESUBSYSTEM_CONFIG_NAME_SPACE_KEY);
	}

	@Override
	protected void setConfigDir() {
		configDir = "example/";
	}
}
