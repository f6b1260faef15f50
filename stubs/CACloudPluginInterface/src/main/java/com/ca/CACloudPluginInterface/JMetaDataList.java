package com.ca.CACloudPluginInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the backup server's cloud plug-in interface, which the server hands in at run time.
 * Only the members that the plug-in code calls.
 */
public class JMetaDataList {
	public Map<String, Object> metaDataList = new HashMap<String, Object>();
}
