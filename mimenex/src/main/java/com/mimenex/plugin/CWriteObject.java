/*
 * Builds one object for upload. The property setters collect key-value pairs in metadataList, and
 * WriteObject sends the first size bytes of a buffer together with every property collected so
 * far. Properties must therefore be set before WriteObject to be stored with it. When the object
 * name has no slash, WriteObject also records orgObjectName under the rootdir key. Uploads lock on
 * this instance's storage client.
 */
package com.mimenex.plugin;

import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public class CWriteObject extends CCloudObject
{
	/**
	 * Pending properties: a key set twice keeps its last value. The list is not cleared after an
	 * upload, so a second WriteObject sends the same properties again.
	 */
	private JMetaDataList metadataList;
	private static final Logger logger = Logger.getLogger(CWriteObject.class);
    /**
     * Stored as the root property value for names without a slash; WriteObject rejects an empty
     * one.
     */
    private String orgObjectName;
	
	public CWriteObject(String objName ,K5ClientConfiguration config, String orgObjectName)
	{
		super(objName,config);
		this.objectName = objName;
		this.metadataList = new JMetaDataList();
		this.bucketName = config.getBucketName();		
        this.orgObjectName = orgObjectName;
	}
	
	
	/**
	 * Follows the same rules as the String overload, but the value may be any object.
	 */
	public void SetObjectProperties(Map.Entry<String, Object> propertyKeyValue) throws CCloudException
    {
        try
        {
        	// A null objectName fails here with NullPointerException, which the general catch
        	// turns into UNKNOWN_ERROR carrying its message.
        	if ( this.objectName.length() == 0 )
            {
        		throw new CCloudException(ERRORID.INVALIDHANDLE);
            }
            else
            {
                this.metadataList.metaDataList.put(propertyKeyValue.getKey(), propertyKeyValue.getValue());
                return;
            }
        }
        catch (CCloudException ex)
        {
            logger.error("Failed in SetObjectProperties() : ", ex);
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error("Failed in SetObjectProperties() : ", ex);
            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();
            throw oException;
        }
    }
	

	@Override
	public void SetObjectProperties(String key, String value) throws CCloudException
	{
		 try
		 {
			 logger.debug("Key : " + key + "Value :  " +value);
	            if (this.objectName.length() == 0)
	            {
	            	logger.debug("Invalid Handle is passed : " + this.objectName);
	            	throw new CCloudException(ERRORID.INVALIDHANDLE);
	            }
	            else
	            {
	                this.metadataList.metaDataList.put(key, value);
	                
	                return;
	            }
	     }
	        catch (CCloudException ex)
	        {
	            logger.error("Failed in SetObjectProperties() : ", ex);
	            throw ex;
	        }
	        catch (Exception ex)
	        {
	            logger.error("Failed in SetObjectProperties() : ", ex);
	            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
	            CCloudException oException = new CCloudException(errorID);
	            oException.ErrorValue.ErrorMsg = ex.getMessage();
	            throw oException;
	        }
	}
	
	@Override
    public void WriteObject(byte[] buffer, long size) throws CCloudException
    {
        try
        {
        	// Check whether object name is empty
            if ( (K5Util.isEmpty(this.objectName)) || (K5Util.isEmpty(this.orgObjectName)) )
            {
            	logger.error("The object name is empty!");
            	throw new CCloudException(ERRORID.INVALIDHANDLE);
            }
            //Check the buffer and the requested size
            else if (buffer == null)
            {
                throw new CCloudException(ERRORID.NULLBUFFER);
            }
            else if (size <= 0)
            {
                throw new CCloudException(ERRORID.SIZE_IS_ZERO);
            }
            else if (buffer.length < size)
            {
                throw new CCloudException(ERRORID.NOT_ENOUGH_BUFFER);
            }
            else
            {
            	// For example, the name "backup" gets rootdir set to orgObjectName, while
            	// "dir/backup" gets no root property.
            	if (!this.objectName.contains("/"))
                {
                    SetObjectProperties(K5Constants.RootPropertyName_NEW, this.orgObjectName); // set
                                                                             // root
                                                                             // node
                }
            	synchronized(this.k5Client)
				{
            	   	// Write property list to connector
            	        for (Map.Entry<String, Object> entry : metadataList.metaDataList.entrySet())
            	        {
            	            // Only logs the properties; they are sent by the uploadObject call
            	            // below.
            	            logger.debug("Key :: " + entry.getKey() + ", Value :: " + entry.getValue());
            	        }
            	        // Only the first size bytes of buffer are uploaded. For example, a 4096-byte
            	        // buffer with size 100 uploads 100 bytes; a buffer of exactly size is not copied.
            	        byte[] data = (buffer.length == size) ? buffer : Arrays.copyOf(buffer, (int) size);
            	        // The int cast above cannot overflow, because size was checked not to
            	        // exceed buffer.length.
            	        k5Client.uploadObject(this.bucketName, this.objectName, data, this.metadataList.metaDataList);
				}   
            }
        }
        catch (CCloudException ex)
        {
            // Validation errors are rethrown unchanged with their ID logged; any other failure,
            // including one from uploadObject, becomes UNKNOWN_ERROR.
            logger.error("Failed in WriteObject() : " + ex.ErrorValue.ErrorId);
            throw ex;
        }
        catch (Exception ex)
        {
        	logger.error(ex);
            throw new CCloudException(ERRORID.UNKNOWN_ERROR);
          
        }
    }
}
