/*
 * Exposes object-storage operations that report an ERRORID code instead of throwing, keeping every
 * open object in a map from a handle string to a CWriteObject or CReadObject. init parses the
 * configuration XML into clientConfiguration and makes sure the configured bucket exists, creating
 * it when the configuration allows. Most later calls read that configuration, either to build a
 * per-call K5MiscFunctions for bucket-level work or to build the per-handle objects, so init is
 * expected to run first. The composite writeObject and readObject chain create or open, metadata,
 * data transfer and close, so one call handles a whole object. Handle lookups and updates
 * synchronize on the map, while the data transfer on a looked-up object runs outside that lock.
 */
package com.mimenex.plugin;

import com.mimenex.sdk.K5ObjectStorageException;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.CloudPluginCapabilities;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.Bucket;
import com.ca.CACloudPluginInterface.common.CObjectPropertyValue;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class K5Library {

    private static final Logger logger = Logger.getLogger(K5Library.class);

    /**
     * Filled by init and shared by every K5MiscFunctions and every read or write object built
     * afterwards; it stays null until init parses a configuration.
     */
    private K5ClientConfiguration clientConfiguration;
    /**
     * Keys are handles produced by K5Util.StringConversionforK5 from an object name, so one name
     * maps to at most one open object; the map is also the monitor for all synchronized blocks, so
     * it must not be replaced.
     */
    private HashMap<String, CCloudObject> m_objectList = null;

    /**
     * The map is created here rather than in init so that the synchronized blocks always have a
     * monitor, even before init runs.
     */
    public K5Library() {
        m_objectList = new HashMap<String, CCloudObject>();
    }

    /**
     * Returns NOERROR unless the container check reports BUCKET_NOT_EXISTED and bucket creation is
     * off, or a CCloudException is thrown; any other result of isValidContainer lets init succeed.
     */
    public ERRORID init(String configXML, String szInstallationPath) {

        ERRORID returnValue = ERRORID.NOERROR;
        TreeMap<String, String> szCloudSettings = new TreeMap<String, String>();

        try {
            // Client configuration
            clientConfiguration = K5Util.ParseXML(configXML);

            // With no bucket name configured, the container check is skipped, but the parsed
            // configuration is still kept for later calls.
            if (K5Util.isEmpty(clientConfiguration.getBucketName())) {
                return returnValue;
            }

            K5MiscFunctions miscFunctions = new K5MiscFunctions(
                    clientConfiguration);
            ERRORID returnError = miscFunctions.isValidContainer(clientConfiguration.getBucketName());

            // Only a missing bucket goes on to the create-or-fail step below; an existing bucket
            // ends init here.
            if (returnError != ERRORID.BUCKET_NOT_EXISTED) {
                return returnValue;
            }

            // With creation enabled the bucket is created and NOERROR returned; otherwise
            // BUCKET_NOT_EXISTED is handed back to the caller.
            if (clientConfiguration.isCreateBucket()) {
                miscFunctions.createContainer(clientConfiguration.getBucketName());
                return returnValue;
            } else {
                return returnError;
            }

        } catch (CCloudException e) {
            // Failures from parsing, the container check or creation are reported by the error id
            // carried in the exception.
            returnValue = e.ErrorValue.ErrorId;
            logger.error("Failed in Init() : " + returnValue);
            return returnValue;
        }
    }

    /**
     * Drops every registered handle at once without calling anything on the objects themselves;
     * later reads or writes on those handles then get INVALIDHANDLE.
     */
    public ERRORID deInit() {
        ERRORID returnValue = ERRORID.NOERROR;

        try {
            synchronized (m_objectList) {

                if (m_objectList != null) {
                    m_objectList.clear();
                }
            }

        } catch (Exception e) {
            logger.error("Failed in DeInit() : ", e);
            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = e.getMessage();

            returnValue = oException.ErrorValue.ErrorId;
        }
        return returnValue;
    }

    /**
     * Same as the three-argument form with no metadata.
     */
    public ERRORID createObject(String objName, StringBuilder objectHandle) {
        return createObject(objName, null, objectHandle);
    }

    /**
     * Registers a new CWriteObject under the handle derived from objName and prepends that handle
     * to objectHandle; a name that is already open gives OBJECT_OPENED_ALREADY and leaves
     * objectHandle unchanged.
     */
    public ERRORID createObject(String objName, JMetaDataList jmetaDta,
            StringBuilder objectHandle) {
        ERRORID returnValue = ERRORID.NOERROR;

        try {

            if (K5Util.isEmpty(objName)) {
                logger.error("The object name is empty!");
                returnValue = ERRORID.INVALID_OBJECT_NAME;
                return returnValue;
            }

            // Because the handle is derived from the name, two calls with the same name collide on
            // the same map key, which is how a second open of a name is detected.
            String objHandle = K5Util.StringConversionforK5(objName);

            // The check and the put share one lock, so two threads creating the same name cannot
            // both register an object; the loser gets OBJECT_OPENED_ALREADY.
            synchronized (m_objectList) {
                if (!m_objectList.containsKey(objHandle)) {
                    CCloudObject cloudObj = new CWriteObject(objHandle,
                            clientConfiguration, objName);
                    m_objectList.put(objHandle, cloudObj);
                    // insert(0, ...) prepends, so a caller passing an empty builder receives
                    // exactly the handle.
                    objectHandle.insert(0, objHandle);
                } else {
                    returnValue = ERRORID.OBJECT_OPENED_ALREADY;
                }
            }

        } catch (Exception ex) {
            // Any failure, including one thrown while constructing CWriteObject, is reduced to
            // UNKNOWN_ERROR; the message is kept only on the local exception object.
            logger.error("Failed in CreateObject() : ", ex);
            // send a general Plugin Exception
            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();

            returnValue = oException.ErrorValue.ErrorId;
        }
        return returnValue;
    }

    public ERRORID getBucketRegion(String bucketName, StringBuilder bucketRegion) {
        if (bucketRegion == null) {
            bucketRegion = new StringBuilder();
        }
        // The region comes from the configuration; the bucketName argument is not consulted.
        bucketRegion.insert(0, clientConfiguration.getRegion());
        return ERRORID.NOERROR;
    }

    /**
     * Writes to an object already registered by createObject; on any exception the handle is
     * removed so the name can be created again, while on success it stays registered until
     * closeObject.
     */
    public ERRORID writeObject(String objHandle, byte[] buffer, long size) {
        ERRORID eReturnError = ERRORID.NOERROR;
        CCloudObject writeObj = null;

        try {

            if (objHandle == null || objHandle.length() <= 0) {
                logger.error("Object handle is Null");
                eReturnError = ERRORID.INVALIDHANDLE;
                return eReturnError;
            }
            // Only the lookup is locked; the WriteObject call runs unlocked so writes on other
            // handles are not held up.
            synchronized (m_objectList) {
                writeObj = m_objectList.get(objHandle);
            }
            if (writeObj != null) {
                writeObj.WriteObject(buffer, size);
            } else {
                logger.error("Object handle is not present");
                eReturnError = ERRORID.INVALIDHANDLE;
            }

        } catch (CCloudException ex) {
            // Unlike setObjectMetaData, a CCloudException here is reported as UNKNOWN_ERROR rather
            // than its own error id.
            eReturnError = ERRORID.UNKNOWN_ERROR;
            logger.error("Failed in WriteObject() : " + eReturnError);
            closeObject(objHandle);
        } catch (Exception ex) {
            logger.error("Failed in WriteObject() : ", ex);
            closeObject(objHandle);

            // Send a general Plugin exception
            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();

            eReturnError = oException.ErrorValue.ErrorId;
        }
        return eReturnError;
    }

    /**
     * Hands one key and value to the registered object; an unknown handle yields INVALIDHANDLE
     * without touching the map, while a thrown exception also removes the handle.
     */
    public ERRORID setObjectMetaData(String objHandle, String szKey,
            String value) {
        ERRORID eReturnError = ERRORID.NOERROR;
        try {
            CCloudObject cloudObject = null;
            synchronized (m_objectList) {
                cloudObject = m_objectList.get(objHandle);
            }
            if (cloudObject != null) {
                logger.debug("SetMetaData Key " + szKey + "Value " + value);
                cloudObject.SetObjectProperties(szKey, value);
            } else {
                eReturnError = ERRORID.INVALIDHANDLE;
            }
        } catch (CCloudException ex) {
            logger.error("Failed in SetObjectMetaData() : ", ex);
            closeObject(objHandle);
            // The specific error id from the exception is passed through to the caller.
            eReturnError = ex.ErrorValue.ErrorId;
        } catch (Exception ex) {
            logger.error("Failed in SetObjectMetaData() : ", ex);
            closeObject(objHandle);

            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();
            logger.error(ex.getMessage(), ex);

            eReturnError = oException.ErrorValue.ErrorId;
        }
        return eReturnError;
    }

    /**
     * Removes the handle from the map; an empty handle gives INVALIDHANDLE, and a handle that is
     * not registered is a no-op.
     */
    public final ERRORID closeObject(String objHandle) {
        ERRORID eReturnError = ERRORID.NOERROR;
        if (K5Util.isEmpty(objHandle)) {
            eReturnError = ERRORID.INVALIDHANDLE;
            return eReturnError;
        }

        try {

            CCloudObject cldObj = null;
            synchronized (m_objectList) {
                cldObj = m_objectList.get(objHandle);
                if (cldObj != null) {
                    m_objectList.remove(objHandle);
                }
            }
        } catch (Exception ex) {
            logger.error("Failed in CloseObject() : ", ex);

            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();

            eReturnError = oException.ErrorValue.ErrorId;
        }
        return ERRORID.NOERROR;
    }

    /**
     * The write-success flag does not change the outcome; the handle is simply removed.
     */
    public ERRORID closeObject(String objHandle, boolean isWriteSuccess) {
        return closeObject(objHandle);
    }

    /**
     * Registers a CReadObject under the handle derived from objName; if that handle is already
     * registered, from an earlier open or a createObject, the existing entry is kept and the same
     * handle is still returned with NOERROR.
     */
    public ERRORID openObject(String objName, StringBuilder objectHandle,
            boolean useMultipart) {
        logger.debug("objName:" + objName);

        ERRORID eReturnError = ERRORID.NOERROR;
        try {
            if (K5Util.isEmpty(objName)) {
                eReturnError = ERRORID.INVALID_OBJECT_NAME;
                return eReturnError;
            }
            // The handle can only be delivered through this builder, so a null builder is treated
            // as a caller error.
            if (objectHandle == null) {
                eReturnError = ERRORID.PROVIDER_PROGRAMMING_ERROR;
                return eReturnError;
            }

            String objHandle = K5Util.StringConversionforK5(objName);

            synchronized (m_objectList) {
                if (!m_objectList.containsKey(objHandle)) {
                    CCloudObject cloudObj = new CReadObject(objHandle,
                            clientConfiguration);
                    m_objectList.put(objHandle, cloudObj);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Object handle:" + objHandle);
                    }
                } else {
                    logger.debug("Object is already opened");
                }
            }
            // Done outside the lock and in both branches, so a repeated open still hands back the
            // handle.
            objectHandle.insert(0, objHandle);

        } catch (CCloudException ex) {
            logger.error("Failed in OpenObject() : ", ex);
            eReturnError = ex.ErrorValue.ErrorId;
        } catch (Exception ex) {
            logger.error("Failed in OpenObject() : ", ex);

            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();

            eReturnError = oException.ErrorValue.ErrorId;
        }
        return eReturnError;
    }

    /**
     * Reads through the registered object starting at offset into buffer, passing refSize on to
     * ReadObjectContent; any exception removes the handle, so a failed read needs a fresh
     * openObject.
     */
    public ERRORID readObject(String objHandle, byte[] buffer, long offset,
            RefObject<Long> refSize) {
        ERRORID eReturnError = ERRORID.NOERROR;
        if (K5Util.isEmpty(objHandle)) {
            logger.error("The object handler is empty!");
            return ERRORID.INVALIDHANDLE;
        }

        CCloudObject readObject = null;

        try {
            synchronized (m_objectList) {
                readObject = m_objectList.get(objHandle);
            }

            if (readObject != null) {
                readObject.ReadObjectContent(buffer, offset, refSize);
            } else {
                eReturnError = ERRORID.INVALIDHANDLE;
            }

        } catch (CCloudException ex) {
            logger.error("Failed in ReadObject() : ", ex);
            closeObject(objHandle);
            // The specific error id is returned at once, after the handle has been removed.
            return ex.ErrorValue.ErrorId;
        } catch (Exception ex) {
            logger.error("Failed in ReadObject() : ", ex);
            closeObject(objHandle);

            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();

            eReturnError = oException.ErrorValue.ErrorId;
        }
        return eReturnError;
    }

    /**
     * Fills jmetaDta from the registered object; with no empty check here, a null or unknown
     * handle finds no entry in the HashMap and yields INVALIDHANDLE.
     */
    public ERRORID getObjectMetaData(String objHandle, JMetaDataList jmetaDta) {
        ERRORID eReturnError = ERRORID.NOERROR;
        try {
            CCloudObject readObject = null;
            synchronized (m_objectList) {
                readObject = m_objectList.get(objHandle);
            }
            if (readObject != null) {
                readObject.GetObjectProperties(jmetaDta);
            } else {
                eReturnError = ERRORID.INVALIDHANDLE;
            }
        } catch (CCloudException ex) {
            logger.error("Failed in GetObjectMetaData() : ", ex);
            closeObject(objHandle);
            eReturnError = ex.ErrorValue.ErrorId;
        } catch (Exception ex) {
            logger.error("Failed in GetObjectMetaData() : ", ex);
            closeObject(objHandle);

            eReturnError = ERRORID.UNKNOWN_ERROR;
        }
        return eReturnError;
    }

    /**
     * Looks up one property and stores its string form in value; an empty handle yields
     * UNKNOWN_ERROR, and an empty name or null value yields INVALID_PROPERTY_NAME.
     */
    public ERRORID getObjectMetaData(String objHandle, String metaDataName,
            CObjectPropertyValue value) {
        ERRORID eReturnError = ERRORID.NOERROR;
        try {
            if (K5Util.isEmpty(objHandle)) {
                eReturnError = ERRORID.UNKNOWN_ERROR;
                return eReturnError;
            }
            if (K5Util.isEmpty(metaDataName) || value == null) {
                eReturnError = ERRORID.INVALID_PROPERTY_NAME;
                return eReturnError;
            }

            CCloudObject readObject = null;

            synchronized (m_objectList) {
                readObject = m_objectList.get(objHandle);
            }

            if (readObject != null && value != null) {
                logger.debug("Key Name : " + metaDataName);
                // If GetObjectProperty returns null, toString throws, which the generic catch
                // turns into UNKNOWN_ERROR and removes the handle.
                value.setValue(readObject.GetObjectProperty(metaDataName)
                        .toString());
            } else {
                // The lock is held while iterating so that concurrent puts or removes cannot make
                // the HashMap iterator fail while the open handles are logged.
                synchronized (m_objectList) {
                    for (Map.Entry<String, CCloudObject> temp : m_objectList
                            .entrySet()) {
                        logger.debug("Object Handles:- " + temp.getKey());
                    }
                    logger.debug("CloudObject Value :- " + value);
                }

                eReturnError = ERRORID.INVALIDHANDLE;
            }
        } catch (CCloudException exception) {
            logger.error("Failed in GetObjectMetaData() : ", exception);
            closeObject(objHandle);

            eReturnError = exception.ErrorValue.ErrorId;
            logger.error(exception.getMessage(), exception);
        } catch (Exception ex) {
            logger.error("Failed in GetObjectMetaData() : ", ex);
            closeObject(objHandle);

            ERRORID errorID = ERRORID.UNKNOWN_ERROR;
            CCloudException oException = new CCloudException(errorID);
            oException.ErrorValue.ErrorMsg = ex.getMessage();

            eReturnError = oException.ErrorValue.ErrorId;
        }

        return eReturnError;
    }

    /**
     * The argument is passed to DeleteObject as given, without StringConversionforK5; any
     * exception becomes UNKNOWN_ERROR.
     */
    public ERRORID deleteObject(String objHandle) {
        ERRORID eReturnError = ERRORID.NOERROR;
        try {
            logger.debug("Delete object, objHandle = " + objHandle);
            K5MiscFunctions miscFunctions = new K5MiscFunctions(
                    clientConfiguration);
            miscFunctions.DeleteObject(objHandle);
        } catch (Exception ex) {
            logger.error("Failed in DeleteObject() : ", ex);

            eReturnError = ERRORID.UNKNOWN_ERROR;
        }
        return eReturnError;
    }

    /**
     * Deletes in array order and stops at the first failure, e.g. for {"a","b","c"} where "b"
     * fails, "a" stays deleted and "c" is never tried; a null or empty array gives NOERROR.
     */
    public ERRORID deleteObjectByHandles(String[] objHandles) {
        ERRORID eReturnError = ERRORID.NOERROR;

        try {
            if (objHandles != null) {
                for (String objHandle : objHandles) {
                    eReturnError = deleteObject(objHandle);
                    if (eReturnError != ERRORID.NOERROR) {
                        logger.debug("DeleteObjectByHandle is failed : "
                                + eReturnError);
                        return eReturnError;
                    }
                }
            } else {
                logger.debug("The objHandles is null!");
            }
        } catch (Exception ex) {
            logger.error(
                    "Failed in DeleteObjectByHandle(String[] objHandles) : ",
                    ex);

            eReturnError = ERRORID.UNKNOWN_ERROR;
        }

        return eReturnError;
    }

    public ERRORID deleteObjectByHandle(String objHandle) {
        return deleteObject(objHandle);
    }

    /**
     * Unlike deleteObjectByHandle, the argument is first converted with StringConversionforK5
     * before the delete.
     */
    public ERRORID deleteCachedObjectByName(String objHandle) {
        String objName = K5Util.StringConversionforK5(objHandle);
        return deleteObject(objName);
    }

    /**
     * Merges the listing for the converted name into retObject with putAll, so existing keys in
     * the caller's map are overwritten and others kept; a null retObject throws
     * NullPointerException, reported as UNKNOWN_ERROR.
     */
    public ERRORID getObjectSubList(String objName,
            TreeMap<String, JMetaDataList> retObject) {
        ERRORID returnValue = ERRORID.NOERROR;
        try {
            String objHandle = K5Util.StringConversionforK5(objName);
            K5MiscFunctions miscFunctions = new K5MiscFunctions(
                    clientConfiguration);
            TreeMap<String, JMetaDataList> temp = miscFunctions
                    .GetObjectSubList(objHandle);
            retObject.putAll(temp);
        } catch (CCloudException ex) {
            logger.error(ex.getMessage(), ex);
            returnValue = ex.ErrorValue.ErrorId;
        } catch (RuntimeException ex) {
            logger.error(ex.getMessage(), ex);
            returnValue = ERRORID.UNKNOWN_ERROR;
        }

        return returnValue;

    }

    /**
     * Performs a full create-write-close cycle under objName through the five-argument writeObject
     * and discards the resulting handle.
     */
    public ERRORID updateCachedObjectByName(String objName, byte[] buffer,
            long size, JMetaDataList jmetaDta) {
        ERRORID eReturnError = ERRORID.NOERROR;
        StringBuilder objHandle = new StringBuilder();
        try {
            eReturnError = writeObject(objName, buffer, size, jmetaDta,
                    objHandle);
        } catch (Exception ex) {
            logger.error("Failed in UpdateCachedObjectByName() : ");
            eReturnError = ERRORID.UNKNOWN_ERROR;
        }
        return eReturnError;
    }

    /**
     * Writes under objName through the five-argument writeObject and discards the new handle.
     */
    public ERRORID updateCachedObjectByHandle(String objHandle, String objName,
            byte[] buffer, long size, JMetaDataList jmetaDta) {
        ERRORID returnValue = ERRORID.NOERROR;

        try {
            StringBuilder objHdle = new StringBuilder();
            returnValue = writeObject(objName, buffer, size, jmetaDta, objHdle);
        } catch (Exception ex) {
            logger.error("Failed in UpdateCachedObjectByHandle() : ");
            returnValue = ERRORID.UNKNOWN_ERROR;
        }
        return returnValue;
    }

    /**
     * Same full write cycle as writeObject, with the resulting handle prepended to objHandle on
     * success.
     */
    public ERRORID writeCachedObject(String objName, byte[] buffer, long size,
            JMetaDataList jmetaDta, StringBuilder objHandle) {
        ERRORID returnValue = ERRORID.NOERROR;

        try {
            returnValue = writeObject(objName, buffer, size, jmetaDta, objHandle);
        } catch (Exception ex) {
            logger.error("Failed in WriteCachedObject() : ");
            returnValue = ERRORID.UNKNOWN_ERROR;
        }
        return returnValue;
    }

    /**
     * Reports through result.argvalue whether the object exists; an empty name gives
     * INVALID_OBJECT_NAME and a null holder gives INVLAID_ARGUMENTS.
     */
    public ERRORID isObjectExist(String objName, RefObject<Boolean> result) {
        ERRORID eReturnError = ERRORID.NOERROR;
        try {
            if (K5Util.isEmpty(objName)) {
                logger.error("The object name is empty!");
                eReturnError = ERRORID.INVALID_OBJECT_NAME;
                return eReturnError;
            }

            if (result == null) {
                logger.error("The result object to hold the value is null");
                eReturnError = ERRORID.INVLAID_ARGUMENTS;
                return eReturnError;
            }
            // The name is converted to its handle form before the remote check, matching the form
            // used by createObject and openObject.
            String objHandle = K5Util.StringConversionforK5(objName);

            K5MiscFunctions miscFunction = new K5MiscFunctions(
                    clientConfiguration);
            result.argvalue = miscFunction.isObjectExist(objHandle);
            logger.debug(result.argvalue);

        } catch (CCloudException ex) {
            logger.error("Failed in IsObjectExist() : ", ex);
            return ex.ErrorValue.ErrorId;
        } catch (Exception ex) {
            logger.error("Failed in IsObjectExist() : ", ex);

            eReturnError = ERRORID.UNKNOWN_ERROR;

        }
        return eReturnError;
    }

    /**
     * Runs createObject, then one setObjectMetaData per metadata entry, then the three-argument
     * write, then closeObject, so the name is free again once this returns.
     */
    public ERRORID writeObject(String objName, byte[] buffer, long size,
            JMetaDataList jmetaDta, StringBuilder objHandle) {
        logger.debug("objName: " + objName + " size: " + size + " metaData :"
                + jmetaDta);
        StringBuilder handle = new StringBuilder();
        ERRORID error = createObject(objName, handle);
        // When createObject fails, for example with OBJECT_OPENED_ALREADY because the name is
        // already open, that error is returned and nothing is written.
        if (handle != null && error == ERRORID.NOERROR) {

            if (jmetaDta != null) {
                for (Map.Entry<String, Object> temp : jmetaDta.metaDataList
                        .entrySet()) {
                    // Each result replaces the previous one, and a failing call removes the
                    // handle, so the write below then finds no entry and returns INVALIDHANDLE.
                    error = setObjectMetaData(handle.toString(), temp.getKey(),
                            String.valueOf(temp.getValue()));
                }
            } else {
                logger.debug("No meta Data Set for the object : "
                        + objHandle.toString());
            }

            // The returned code is the result of this write, since it overwrites the metadata
            // results.
            error = writeObject(handle.toString(), buffer, size);

            if (error == ERRORID.NOERROR) {
                logger.debug(handle.toString());
                // The caller's builder receives the handle only when the write succeeded.
                objHandle.insert(0, handle.toString());
            }
            // Closing happens whatever the write result, so a failed write also leaves the name
            // free for a retry.
            closeObject(handle.toString());
        }
        return error;
    }

    /**
     * Runs openObject, the four-argument read, then one single-property lookup per name in
     * metaData, and closes the handle on every path that gets this far.
     */
    public ERRORID readObject(String objName, byte[] buffer, long offset,
            RefObject<Long> size, String[] metaData, JMetaDataList metaDataList) {
        ERRORID returnError = ERRORID.NOERROR;

        StringBuilder objHandle = new StringBuilder();
        try {

            // An empty name is reported as INVALIDHANDLE here rather than INVALID_OBJECT_NAME.
            if (objName == null || objName.length() <= 0) {
                returnError = ERRORID.INVALIDHANDLE;
                return returnError;
            }

            // Only logged: a null metaData skips the property step, but a null metaDataList
            // together with non-null metaData fails at the put below, which the catch reports as
            // UNKNOWN_ERROR.
            if (metaData == null || metaDataList == null) {
                logger.debug("Metadata is passed null for object :  "
                        + objName);
            }

            if (size == null) {
                returnError = ERRORID.INVLAID_ARGUMENTS;
                return returnError;
            }

            logger.debug("ReadObject is Started size : " + size.argvalue);

            returnError = openObject(objName, objHandle, false);

            // An empty builder means openObject produced no handle, so its error is returned and
            // there is nothing to close.
            if (objHandle == null || objHandle.toString().length() <= 0) {
                logger.debug("Open Object is failed for handle : "
                        + objHandle.toString());
                return returnError;
            }
            // The data is read before any properties are fetched, so a failed read skips the
            // property step entirely.
            returnError = readObject(objHandle.toString(), buffer, offset,
                    size);

            if (returnError == ERRORID.NOERROR) {

                if (metaData != null) {
                    for (int i = 0; i < metaData.length; i++) {
                        CObjectPropertyValue value = new CObjectPropertyValue();
                        // Worked case: for {"a","b"} where "a" succeeds and "b" fails,
                        // metaDataList holds only "a", the loop stops, and the error for "b" is
                        // returned.
                        returnError = getObjectMetaData(objHandle.toString(),
                                metaData[i], value);

                        if (value == null || returnError != ERRORID.NOERROR) {
                            logger.debug("GetObjectMetaData is failed for object :  "
                                    + objName + " , Error ID : " + returnError);
                            break;
                        }
                        metaDataList.metaDataList.put(metaData[i], value);
                    }
                } else {
                    logger.debug("Metadata is passed null for Object :  "
                            + objName);
                }
            } else {
                logger.debug("Read Object is Failed : " + returnError);
            }
            closeObject(objHandle.toString());
        } catch (Exception ex) {
            logger.error("Failed in ReadObject() : ", ex);
            // the handle opened above is released, so the name can be opened again
            closeObject(objHandle.toString());
            returnError = ERRORID.UNKNOWN_ERROR;
        }

        return returnError;
    }

    /**
     * Delegates unchanged to the six-argument readObject, which opens, reads and closes by name.
     */
    public ERRORID readObjectByName(String objName, byte[] buffer,
            long offset, RefObject<Long> size, String[] metaData,
            JMetaDataList metaDataList) {
        return readObject(objName, buffer, offset, size, metaData, metaDataList);
    }

    /**
     * Also delegates to the six-argument readObject, so its first argument is handled as a name
     * and converted through openObject.
     */
    public ERRORID readObjectByHandle(String objName, byte[] buffer,
            long offset, RefObject<Long> size, String[] metaData,
            JMetaDataList metaDataList) {
        return readObject(objName, buffer, offset, size, metaData, metaDataList);
    }

    /**
     * Tests connectivity by requesting an auth token with the stored configuration; only
     * K5ObjectStorageException is mapped through processException, and other exceptions are not
     * caught here.
     */
    public ERRORID checkConnectivity() {
        ERRORID error = ERRORID.NOERROR;
        try {
            K5Util.getAuthToken(true, clientConfiguration);
        } catch (K5ObjectStorageException e) {
            logger.error("Failed in CheckConnectivity() : ", e);
            error = K5Util.processException(e);
        }
        return error;
    }

    /**
     * Writes objName as a fresh object through the five-argument writeObject and returns its
     * handle in newObjectHandle; the old handle plays no part.
     */
    public ERRORID updateObject(String oldObjectHandle, String objName,
            byte[] buffer, long size, JMetaDataList jmetaDta,
            StringBuilder newObjectHandle) {
        ERRORID error = ERRORID.NOERROR;
        try {
            error = writeObject(objName, buffer, size, jmetaDta, newObjectHandle);
        } catch (Exception ex) {
            error = ERRORID.UNKNOWN_ERROR;
        }
        return error;
    }

    /**
     * Delegates to K5MiscFunctions, which fills totalSize and picks the error code; only a thrown
     * exception becomes UNKNOWN_ERROR here.
     */
    public ERRORID getAllObjectsSize(RefObject<Long> totalSize) {
        try {
            K5MiscFunctions miscFunctions = new K5MiscFunctions(
                    clientConfiguration);
            return miscFunctions.getAllObjectsSize(totalSize);
        } catch (Exception e) {
            logger.error("Failed in GetAllObjectsSize() : ", e);

            return ERRORID.UNKNOWN_ERROR;
        }
    }

    /**
     * Prepends the constant "K5" to the caller's builder; getOwnerName below does the same.
     */
    public ERRORID getUniqueAccountName(StringBuilder szAccountName) {
        szAccountName.insert(0, "K5");
        return ERRORID.NOERROR;
    }

    public ERRORID getOwnerName(StringBuilder szAccountName) {
        szAccountName.insert(0, "K5");
        return ERRORID.NOERROR;
    }

    /**
     * Delegates to K5MiscFunctions, which fills listofContainers; a thrown exception becomes
     * UNKNOWN_ERROR.
     */
    public ERRORID listContainers(RefObject<Bucket[]> listofContainers) {
        try {
            K5MiscFunctions miscFunctions = new K5MiscFunctions(
                    clientConfiguration);
            return miscFunctions.listContainers(listofContainers);
        } catch (Exception e) {
            logger.error("Failed in listContainers() : ", e);

            return ERRORID.UNKNOWN_ERROR;
        }
    }

    /**
     * Delegates to K5MiscFunctions, whose code is returned as is; only a thrown exception becomes
     * UNKNOWN_ERROR.
     */
    public ERRORID isValidContainer(String containerName) {
        try {
            K5MiscFunctions miscFunctions = new K5MiscFunctions(
                    clientConfiguration);
            return miscFunctions.isValidContainer(containerName);
        } catch (Exception e) {
            logger.error("Failed in IsValidContainer() : ", e);
            return ERRORID.UNKNOWN_ERROR;
        }
    }

    /**
     * Parses both XML configurations and sets validate.argvalue to true only when contract number,
     * username and password are all equal; a null field or holder throws and is reported as
     * UNKNOWN_ERROR with validate left unset.
     */
    public ERRORID isSameAccount(String cfgXML1, String cfgXML2,
            RefObject<Boolean> validate) {
        ERRORID error = ERRORID.NOERROR;
        try {
            K5ClientConfiguration config1 = K5Util.ParseXML(cfgXML1);
            K5ClientConfiguration config2 = K5Util.ParseXML(cfgXML2);
            if (config1.getContractNumber().equals(config2.getContractNumber())
                    && config1.getUsername().equals(config2.getUsername())
                    && config1.getPassword().equals(config2.getPassword())) {
                validate.argvalue = true;
            } else {
                validate.argvalue = false;
            }
        } catch (Exception e) {
            logger.error("Failed in IsSameAccount() : ", e);
            error = ERRORID.UNKNOWN_ERROR;
        }
        return error;
    }
    
    public CloudPluginCapabilities getCloudPluginCapabilities(){
        return null;
    }
}
