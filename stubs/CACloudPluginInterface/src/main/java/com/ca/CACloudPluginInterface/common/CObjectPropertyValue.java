package com.ca.CACloudPluginInterface.common;

/**
 * Stand-in for the backup server's cloud plug-in interface, which the server hands in at run time.
 * Only the members that the plug-in code calls.
 */
public class CObjectPropertyValue {
	public String szProperty;

	public String getValue() {
		return szProperty;
	}

	public void setValue(String value) {
		szProperty = value;
	}
}
