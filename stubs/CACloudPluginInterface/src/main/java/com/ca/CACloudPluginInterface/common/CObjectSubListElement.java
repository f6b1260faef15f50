package com.ca.CACloudPluginInterface.common;

/**
 * Stand-in for the backup server's cloud plug-in interface, which the server hands in at run time.
 * Only the members that the plug-in code calls.
 */
public class CObjectSubListElement {
	public String szFileName;
	public CPluginMetaData[] metaDat;
}
