package com.mimenex.plugin;

import com.mimenex.sdk.K5ObjectStorageException;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.Bucket;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles container-level operations, so it passes a null object name to the
 * superclass.
 */
public class K5MiscFunctions extends CCloudObject {
    //Misc Functions
    // listContainers, allObjectsSize, isObjectExist, DeleteObject, isValidContainer, createContainer etc.
    private final String KEY_DATA = "data";

    public K5MiscFunctions(K5ClientConfiguration k5ClientConfig) throws CCloudException {
        super(null, k5ClientConfig);
    }

    /**
     * Failures are returned as an error code, not thrown. If a failure happens mid-loop, argvalue
     * can be left with null entries.
     */
    public ERRORID listContainers(final RefObject<Bucket[]> listofContainers) {
        ERRORID errorID = ERRORID.NOERROR;
        try {
            JSONObject jsonObject = k5Client.getContainerList();
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);
            listofContainers.argvalue = new Bucket[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                String containerName = jsonArray.getJSONObject(i).getString("name");
                listofContainers.argvalue[i] = new Bucket();
                listofContainers.argvalue[i].bucketName = containerName;
            }
        } catch (Exception e) {
            errorID = K5Util.processException(e);
        }
        return errorID;
    }

    /**
     * Lookup failures other than ACCESS_DENIED are reported as BUCKET_NOT_EXISTED. Other runtime
     * exceptions propagate.
     */
    public ERRORID isValidContainer(String container) {
        boolean isExist = false;

        try {
            isExist = k5Client.isContainerExists(container);
            if (!isExist) {
                return ERRORID.BUCKET_NOT_EXISTED;
            }
            return ERRORID.BUCKET_EXISTED;
        } catch (NumberFormatException | K5ObjectStorageException | JSONException e1) {
            logger.error(e1);
            ERRORID errorID = K5Util.processException(e1);
            if (errorID == ERRORID.ACCESS_DENIED)
                return ERRORID.ACCESS_DENIED;
            else
                return ERRORID.BUCKET_NOT_EXISTED;
        }

    }

    /**
     * This sums the string "bytes" fields, so "100" and "250" give 350. An empty container gives
     * 0. A non-numeric value becomes an error code and leaves size unchanged.
     */
    public ERRORID getAllObjectsSize(final RefObject<Long> size) {
        ERRORID errorID = ERRORID.NOERROR;
        try {
            JSONObject jsonObject = k5Client.getObjectListInContainer(bucketName);
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);
            long objSize = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.getJSONObject(i).getString("bytes");
                objSize = objSize + Long.valueOf(str);
            }
            size.argvalue = objSize;
        } catch (Exception e) {
            errorID = K5Util.processException(e);
        }
        return errorID;
    }

    /**
     * Any exception is read as the object not existing.
     */
    public Boolean isObjectExist(String objHandle) {
        try {
            return k5Client.isObjectExists(k5ClientConfig.getBucketName(), objHandle);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void DeleteObject(String objName) throws CCloudException {
        try {
            k5Client.deleteObject(bucketName, objName);
        } catch (K5ObjectStorageException e) {
            throw new CCloudException(K5Util.processException(e));
        }
    }

    public void createContainer(String cName) throws CCloudException {
        //create the container through the K5 client
        logger.debug("createContainer() : " + cName);
        try {
            k5Client.createContainer(cName);
        } catch (K5ObjectStorageException e) {
            throw new CCloudException(K5Util.processException(e));
        }
    }

    @Override
    public TreeMap<String, JMetaDataList> GetObjectSubList(String objHandle) throws CCloudException {

        TreeMap<String, JMetaDataList> objDictionary = new TreeMap<String, JMetaDataList>();
        try {
            JSONObject jsonObject = k5Client.getObjectListInContainer(k5ClientConfig.getBucketName());
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);

            for (int i = 0; i < jsonArray.length(); i++) {
                String objName = jsonArray.getJSONObject(i).getString("name");
                if (objName.contains("/"))
                    continue;
                CReadObject readObj = new CReadObject(objName, k5ClientConfig);
                JMetaDataList objMetaDataList = new JMetaDataList();
                readObj.GetObjectProperties(objMetaDataList);
                if (objMetaDataList.metaDataList.size() == 0) {
                    continue;
                }
                    
                if (!objDictionary.containsKey(objName)) {
                    for (Map.Entry<String, Object> kvp : objMetaDataList.metaDataList.entrySet()) {
                        // The first matching key wins. Its value is stored via toString, so a null
                        // value throws here.
                        if (K5Constants.RootPropertyNameForK5.equalsIgnoreCase(kvp.getKey()) || K5Constants.RootPropertyName_NEW.equalsIgnoreCase(kvp.getKey())) {
                            objDictionary.put(kvp.getValue().toString(), objMetaDataList);
                            break;
                        }

                    }
                }

            }
        } catch (Exception e) {
            throw new CCloudException(K5Util.processException(e));
        }
        return objDictionary;
    }
}
