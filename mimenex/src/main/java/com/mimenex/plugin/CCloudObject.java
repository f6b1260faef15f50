package com.mimenex.plugin;

import com.mimenex.sdk.K5ObjectStorage;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Base object for the cloud plugin. Every operation except closeObject throws NOT_IMPLEMENTED
 * here, so a subclass overrides only the operations it supports.
 */
public class CCloudObject 
{
	protected String objectName; // Each object has its own name
	protected String bucketName;
	protected boolean isMultiPartSupported; // On True upload archive works in
											// multipart
	protected Logger logger;

	/**
	 * Subclasses lock on this client around each storage call. Replacing it through setK5Client
	 * changes the lock that later calls take.
	 */
	protected K5ObjectStorage k5Client;
	protected K5ClientConfiguration k5ClientConfig = new K5ClientConfiguration();
	protected boolean bWalrusS3 = false;
	
	
	
	public CCloudObject(String objName ,K5ClientConfiguration config )
	{
        this.objectName = objName;
        this.bucketName =config.getBucketName(); 
        // Multipart stays off for every object built through this constructor; nothing here turns
        // it on.
        this.isMultiPartSupported = false;
        this.logger = Logger.getLogger(CCloudObject.class);
        // This replaces both the config and the client, so the default k5ClientConfig from the
        // field initializer never survives construction.
        this.setK5Client(config);
	}
	
	protected void setK5Client(K5ClientConfiguration config)
	{
		this.k5ClientConfig = config;
		this.k5Client = new K5ObjectStorage(config);
	}

	// This function is to be implemented for write plugin
	public void SetObjectProperties(String Key, String Value) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function write completes the object content per the requested size
	public void WriteObject(byte[] buffer, long size) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function is returns the value of property requested
	public Object GetObjectProperty(String key) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function reads the content of object per the requested size
	public void ReadObjectContent(byte[] buffer, long offset, RefObject<Long> size) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	//This function is returns all the properties of the objects
	public void GetObjectProperties(JMetaDataList properties) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function is checks whether the given object handle exists or not
	public Boolean IsObjectExist(String objHandle) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	//This function is returns sub objects when the current object is directory
	public TreeMap<String,JMetaDataList> GetObjectSubList(String objName) throws CCloudException 
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	//This function deletes the given object which matches the name requested from cloud
	public void DeleteObject(String objName) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function deletes the given objects which match the names requested from cloud
	public void DeleteObject(String[] listObjectNames) throws CCloudException
	{
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This method can be used to close the current object
	public void closeObject(String objHandle, boolean isWriteSuccess) throws CCloudException
	{

	}

}
