/*
 * Reads one stored object from the configured bucket through this instance's storage client.
 * GetObjectProperty looks a key up, ignoring case, in metadata that GetObjectProperties fetches
 * once and caches. ReadObjectContent downloads the whole object on every call and copies a slice
 * from an offset into the caller's buffer. Storage calls lock on the client, so concurrent calls
 * on one object run one at a time.
 */
package com.mimenex.plugin;

import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Read-side object. Metadata fetched from storage is cached in m_MetaDataList on first use and
 * served from there afterwards, so this instance never sees later metadata changes on the stored
 * object.
 */
public class CReadObject extends CCloudObject
{
	/**
	 * Hides the inherited logger field, so this class's messages go to the CReadObject category.
	 */
	private static final Logger logger = Logger.getLogger(CReadObject.class);
	/**
	 * Filled only by GetObjectProperties; while it is empty, the next lookup fetches from storage
	 * again, which happens on every lookup if the object has no metadata.
	 */
	private JMetaDataList m_MetaDataList = new JMetaDataList();
	
	
	public CReadObject(String objName ,K5ClientConfiguration config ) throws CCloudException
	{
		super(objName, config );
	}


	@Override
	public Object GetObjectProperty(String key) throws CCloudException
	{
		Object value = null;
	    JMetaDataList metadataList = new JMetaDataList();
		try
		{
			if(K5Util.isEmpty(this.objectName) || K5Util.isEmpty(key) )
			{
				return null;
			}
			// The first lookup goes through GetObjectProperties, which fills both metadataList and
			// the cache; later lookups read the cache directly.
			if(this.m_MetaDataList.metaDataList.size() == 0)
			{
				this.GetObjectProperties(metadataList);
			}
			else
			{
				metadataList = this.m_MetaDataList;
			}
			
			if(metadataList != null)
			{
				if (metadataList.metaDataList.size() == 0)
                {
					logger.error("Property Not found :- " +key+ " of " +this.objectName);
                    ERRORID errorID = ERRORID.PROPERTY_NOT_FOUND;
                    throw new CCloudException(errorID);
                }
				// Keys compare without case, and the first match in map iteration order wins; a
				// key present with a null value counts as missing.
				for (Map.Entry<String, Object> temp : metadataList.metaDataList.entrySet())
                {
                    String property = temp.getKey();
                    if (key.equalsIgnoreCase(property))
                    {
                        value = temp.getValue();
                        break;
                    }
                }
			}
			if(value == null)
			{
				logger.error("Property Not found :- " +key+ " of " +this.objectName);
				throw new CCloudException(ERRORID.PROPERTY_NOT_FOUND);
			}
		}
		catch(Exception ex)
		{
			// Everything thrown in the try, PROPERTY_NOT_FOUND included, reaches the caller as
			// UNKNOWN_ERROR carrying the original message.
			logger.error("Failed in GetObjectProperty() : ",ex);
			ERRORID errorID= ERRORID.UNKNOWN_ERROR;
			CCloudException oException = new CCloudException(errorID);
			oException.ErrorValue.ErrorMsg = ex.getMessage();
			throw oException;
		}
		
	    return value;
	}

	@Override
	public void GetObjectProperties(JMetaDataList properties) throws CCloudException
	{
		// Checked before locking, so an empty name fails with INVALIDHANDLE without touching
		// storage.
		if(K5Util.isEmpty(this.objectName))
		{
			properties = null;
			throw new CCloudException(ERRORID.INVALIDHANDLE);
		}
		
		try 
		{
			// Locking the client makes the cache check and fill one step, so two concurrent first
			// lookups on one object do not both fetch.
			synchronized(this.k5Client)
			{
				if ( this.m_MetaDataList.metaDataList.size() != 0 )
				{
					// Hand the cached properties back to the caller
					properties.metaDataList.putAll(this.m_MetaDataList.metaDataList);
				}	
				else if (this.m_MetaDataList.metaDataList.size() == 0)
	            {
					Map<String, String> metadata = this.k5Client.getObjectMetadata(k5ClientConfig.getBucketName(), this.objectName);
					
					// Each entry goes into both the caller's list and the cache, so the caller
					// sees the same result whether or not the cache was used.
					for(Map.Entry<String,String> temp : metadata.entrySet())
					{
						String propertyName = temp.getKey();
						properties.metaDataList.put(propertyName, temp.getValue());
						this.m_MetaDataList.metaDataList.put(propertyName, temp.getValue());
					}
	            }
				else
				{
					properties.metaDataList = this.m_MetaDataList.metaDataList;
				}	
			}
		} 
		catch (Exception e) 
		{
			logger.error("Failed in GetObjectProperties() : ",e);
			// K5Util.processException chooses the error ID from the caught exception.
			throw new CCloudException(K5Util.processException(e));
		}
	}

	@Override
	public void ReadObjectContent(byte[] buffer, long offset, RefObject<Long> size) throws CCloudException
	{
		if(buffer == null )
		{
			throw new CCloudException(ERRORID.NULLBUFFER);
		}
		if(logger.isDebugEnabled())
		{
			logger.debug(String.format("ReadObjectContent is called, object name is %s buffer size is %d and offset is %d",this.objectName,buffer.length,offset));
		}
		try
		{
			// The requested size must fit in the buffer. For example, with a 100-byte buffer,
			// size 100 passes and size 101 fails.
			if (buffer.length < size.argvalue)
			{
				 throw new CCloudException(ERRORID.NOT_ENOUGH_BUFFER); 
			}
			// The whole object is downloaded on each call, even when only a small slice at a large
			// offset is wanted.
			synchronized(this.k5Client)
			{
			     byte[] bytes = this.k5Client.getObject( this.k5ClientConfig.getBucketName(), this.objectName);
			     // Up to size bytes from offset of the object go to the start of buffer, and size
			     // carries back how many were copied. An offset past the end surfaces as
			     // UNKNOWN_ERROR.
			     int count = (int) Math.min(size.argvalue, bytes.length - offset);
			     System.arraycopy(bytes, (int) offset, buffer, 0, count);
			     // For a 250-byte object with offset 200 and size 100, count is min(100, 50) = 50,
			     // and size returns 50.
			     size.argvalue = (long) count;
			}
		}
		catch(CCloudException ex)
		{
			// Errors this method raised pass through unchanged; anything else becomes
			// UNKNOWN_ERROR without the original message.
			logger.error("Failed in ReadObjectContent() : ",ex);
			throw ex;
		}
		catch(Exception ex)
		{
			logger.error("Failed in ReadObjectContent() : ",ex);
			throw new CCloudException(ERRORID.UNKNOWN_ERROR);
		}
	}
}
