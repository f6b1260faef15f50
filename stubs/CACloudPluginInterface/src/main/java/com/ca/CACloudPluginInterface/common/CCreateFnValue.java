package com.ca.CACloudPluginInterface.common;

import com.ca.CACloudPluginInterface.CErrorValue;

/**
 * Stand-in for the backup server's cloud plug-in interface, which the server hands in at run time.
 * Only the members that the plug-in code calls.
 */
public class CCreateFnValue {
	public CErrorValue errorValue = new CErrorValue();
	public String objHandle;
}
