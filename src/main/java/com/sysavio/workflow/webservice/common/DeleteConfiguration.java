package com.sysavio.workflow.webservice.common;

import com.sysavio.workflow.webservice.common.util.NeptuneSettingUtils;

import java.util.Map;

/**
 * 
 * Singleton class that reads FileSubsystem settings from Neptune
 *  
 */
public class DeleteConfiguration
{
    private static final String SETTING_GROUP = "com.ericsson.cms.filemanager.delete";
    private static final String SETTING_NAME = "safeDeleteFileFilterRegex";
    
	/**
	 * Created eagerly at class load.
	 */
	private static DeleteConfiguration instance = new DeleteConfiguration();
	
	/**
	 * Default private constructor
	 */
	private DeleteConfiguration()
	{
		// Do nothing.		
	}

	/**
	 * Get the singleton instance of this class
	 * 
	 * @return The singleton instance
	 */
	public static DeleteConfiguration getInstance()
	{
		return instance;
	}
	
    public String getSafeDeleteFileFilterRegex()
    {
        // The setting group is read on every call, so changes apply without a restart. Map.get
        // gives null when the regex setting is absent.
        Map<String, String> regexSetting =  NeptuneSettingUtils.getNeptuneSettings(SETTING_GROUP);
        return regexSetting.get(SETTING_NAME);
    }

	
}
