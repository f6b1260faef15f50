package com.mimenex.plugin;

import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Collects metadata for one object and sends it with the data in a single upload call in
 * WriteObject.
 */
public class CWriteObject extends CCloudObject {

    private JMetaDataList metadataList;
    private static final Logger logger = Logger.getLogger(CWriteObject.class);
    private String orgObjectName;

    public CWriteObject(String ObjName, K5ClientConfiguration k5ClientConfig, String parentName) {
        super(ObjName, k5ClientConfig);
        this.objectName = ObjName;
        metadataList = new JMetaDataList();
        this.bucketName = k5ClientConfig.getBucketName();
        this.orgObjectName = parentName;
    }

    /**
     * Metadata is only stored here and sent by WriteObject. Putting an existing key again replaces
     * its earlier value.
     */
    public void SetObjectProperties(Map.Entry<String, Object> propertyKeyValue) throws CCloudException {
        try {
            // A null objectName throws NullPointerException here, which the generic catch reports
            // as UNKNOWN_ERROR.
            if (objectName.length() == 0) {
                throw new CCloudException(ERRORID.INVALIDHANDLE);
            }
            metadataList.metaDataList.put(propertyKeyValue.getKey(), propertyKeyValue.getValue());
        } catch (CCloudException ex) {
            logger.error("Failed in SetObjectProperties() : ", ex);
            throw ex;
        } catch (Exception ex) {
            logger.error("Failed in SetObjectProperties() : ", ex);
            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();
            throw oException;
        }
    }

    @Override
    public void SetObjectProperties(String Key, String Value) throws CCloudException {
        try {
            logger.debug("Key : " + Key + "Value :  " + Value);

            if (objectName.length() == 0) {
                logger.debug("Invalid Handle is passed : " + objectName);
                throw new CCloudException(ERRORID.INVALIDHANDLE);
            }
            metadataList.metaDataList.put(Key, Value);
        } catch (CCloudException ex) {
            logger.error("Failed in SetObjectProperties() : ", ex);
            throw ex;
        } catch (Exception ex) {
            logger.error("Failed in SetObjectProperties() : ", ex);
            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();
            throw oException;
        }
    }

    @Override
    public void WriteObject(byte[] data, long size) throws CCloudException {
        try {
            // Both names are required because orgObjectName becomes the root property value below.
            if (K5Util.isEmpty(this.objectName) || K5Util.isEmpty(this.orgObjectName)) {
                logger.error("The object name is empty!");
                throw new CCloudException(ERRORID.INVALIDHANDLE);
            }

            // The checks run in this order, so a null buffer reports NULLBUFFER even when size is
            // also invalid.
            if (data == null) {
                throw new CCloudException(ERRORID.NULLBUFFER);
            }
            if (size <= 0) {
                throw new CCloudException(ERRORID.SIZE_IS_ZERO);
            }
            // A buffer longer than size passes this check.
            if (data.length < size) {
                throw new CCloudException(ERRORID.NOT_ENOUGH_BUFFER);
            }

            // Only names without "/" get the root property. GetObjectSubList skips names
            // containing "/" and keys its result by this value.
            if (!objectName.contains("/")) {
                // This runs before the upload so the entry is in the map that is sent.
                SetObjectProperties(K5Constants.RootPropertyName_NEW, this.orgObjectName);
            }

            //Upload the object to object storage together with its metadata
            synchronized (k5Client) {
                // Holding the k5Client monitor serializes this block with other code synchronized
                // on the same client instance.
                Set<Map.Entry<String, Object>> s = metadataList.metaDataList.entrySet();
                for (Iterator it = s.iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> m = (Map.Entry<String, Object>) it.next();
                    logger.debug("Key :: " + m.getKey() + ", Value :: " + m.getValue());
                }
                k5Client.uploadObject(bucketName, objectName, data, this.metadataList.metaDataList);
            }

        } catch (CCloudException ex) {
            logger.error("Failed in WriteObject() : " + ex.ErrorValue.ErrorId);
            throw ex;
        } catch (Exception ex) {
            // Any other exception is reported only as UNKNOWN_ERROR, and its message is not
            // carried over.
            logger.error(ex);
            throw new CCloudException(ERRORID.UNKNOWN_ERROR);
        }
    }

}
