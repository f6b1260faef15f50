package com.mimenex.plugin;

import com.mimenex.sdk.K5ObjectStorageException;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.Bucket;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container and object helpers on top of CCloudObject. Failures become an ERRORID return value or
 * a CCloudException, mapped through processException, so a 401 gives ACCESS_DENIED.
 */
public class K5MiscFunctions extends CCloudObject {

    private final String KEY_DATA = "data";

    public K5MiscFunctions(K5ClientConfiguration config) throws CCloudException {
        // No object name is passed up; each method here takes its container or object name as an
        // argument, or from the field or configuration.
        super(null, config);
    }

    /**
     * This function return array of Bucket values. In list of containers, you
     * can get information about each available container.
     *
     * @param listofContainers
     * @return
     */
    public ERRORID listContainers(RefObject<Bucket[]> listofContainers) {
        ERRORID error = ERRORID.NOERROR;
        try {
            JSONObject obj = k5Client.getContainerList();
            JSONArray arr = obj.getJSONArray(KEY_DATA);
            // The array is sized to the "data" list, so an empty container list gives a
            // zero-length array. If an entry lacks "name", the array stays assigned with null
            // slots from that entry on.
            listofContainers.argvalue = new Bucket[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                String containerName = arr.getJSONObject(i).getString("name");
                listofContainers.argvalue[i] = new Bucket();
                listofContainers.argvalue[i].bucketName = containerName;
            }
        } catch (Exception e) {
            error = K5Util.processException(e);
        }
        return error;
    }

    /**
     * Check whether user specified container is available in the list or not
     *
     * @param containerName
     * @return ERRORID
     */
    public ERRORID isValidContainer(String containerName) {
        try {
            // An existing container reports BUCKET_EXISTED rather than NOERROR, so callers must
            // test for that value.
            return k5Client.isContainerExists(containerName) ? ERRORID.BUCKET_EXISTED : ERRORID.BUCKET_NOT_EXISTED;
        } catch (NumberFormatException | K5ObjectStorageException | JSONException e) {
            logger.error(e);
            ERRORID error = K5Util.processException(e);
            // Only a 401 (ACCESS_DENIED) is surfaced. Any other failure reads as a missing
            // container, so a caller may go on to create it.
            return (error == ERRORID.ACCESS_DENIED) ? ERRORID.ACCESS_DENIED : ERRORID.BUCKET_NOT_EXISTED;
        }
    }

    /**
     * This function is used to find the total size of all object in a
     * container.
     *
     * @param totalSize
     * @return
     */
    public ERRORID getAllObjectsSize(RefObject<Long> totalSize) {
        ERRORID error = ERRORID.NOERROR;
        try {
            final String KEY_BYTES = "bytes";
            JSONObject objList = k5Client.getObjectListInContainer(this.bucketName);
            JSONArray arr = objList.getJSONArray(KEY_DATA);
            long objSize = 0;
            for (int i = 0; i < arr.length(); i++) {
                String bytes = arr.getJSONObject(i).getString(KEY_BYTES);
                // Each "bytes" value arrives as a string and is summed as a long, e.g. "100" and
                // "250" give 350. One non-numeric value fails the whole call.
                objSize += Long.valueOf(bytes);
            }

            // Assigned only after every entry is summed, so on failure totalSize keeps its prior
            // value.
            totalSize.argvalue = objSize;
        } catch (Exception e) {
            error = K5Util.processException(e);
        }
        return error;
    }

    /**
     * Returns true if object already exists, false otherwise
     *
     * @param objHandle
     * @return
     */
    public Boolean isObjectExist(String objHandle) throws CCloudException {
        try {
            return k5Client.isObjectExists(k5ClientConfig.getBucketName(), objHandle);
        } catch (Exception e) {
            // A 404 means "object not present"; any other failure, auth errors included, is thrown.
            if (e instanceof K5ObjectStorageException && ((K5ObjectStorageException) e).getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return false;
            }
            throw new CCloudException(K5Util.processException(e));
        }
    }

    /**
     * Deletes an object from the container.
     *
     * @param objName
     */
    @Override
    public void DeleteObject(String objName) throws CCloudException {
        try {
            k5Client.deleteObject(this.bucketName, objName);
        } catch (K5ObjectStorageException e) {
            throw new CCloudException(K5Util.processException(e));
        }
    }

    /**
     * This function is used to create creating a new container. New container
     * will be created under the user account.
     *
     * @param containerName
     * @throws CCloudException
     */
    public void createContainer(String containerName) throws CCloudException {
        logger.debug("createContainer() : " + containerName);
        try {
            k5Client.createContainer(containerName);
        } catch (K5ObjectStorageException e) {
            throw new CCloudException(K5Util.processException(e));
        }
    }

    /**
     * This API returns List of objects in container.
     *
     * @param objHandle : unused
     * @return <TreeMap<String, JMetaDataList>
     * @throws CCloudException
     */
    @Override
    public TreeMap<String, JMetaDataList> GetObjectSubList(String objHandle) throws CCloudException {

        // Keys are root property values, kept sorted by the TreeMap. The map is empty when no
        // object carries a root property.
        TreeMap<String, JMetaDataList> objDictionary = new TreeMap<String, JMetaDataList>();
        try {
            final String KEY_NAME = "name";
            JSONObject objList = k5Client.getObjectListInContainer(k5ClientConfig.getBucketName());
            JSONArray arr = objList.getJSONArray(KEY_DATA);

            for (int i = 0; i < arr.length(); i++) {
                String objName = arr.getJSONObject(i).getString(KEY_NAME);
                if (objName.contains("/")) {
                    //names containing / are skipped
                    continue;
                }

                CReadObject readObj = new CReadObject(objName, k5ClientConfig);
                JMetaDataList objMetaDataList = new JMetaDataList();
                //This fetches object information
                readObj.GetObjectProperties(objMetaDataList);

				// Root property check: only objects having a root property under any of its
                // names will be considered, the rest will be discarded
                if (objMetaDataList.metaDataList.size() != 0 && (!objDictionary.containsKey(objName))) {
                    Iterator<Map.Entry<String, Object>> entryIterator = objMetaDataList.metaDataList.entrySet().iterator();
                    Map.Entry<String, Object> kvp;
                    while (entryIterator.hasNext()) {
                        kvp = entryIterator.next();

                        if (K5Constants.RootPropertyNameOriginal.equalsIgnoreCase(kvp.getKey())
                                || K5Constants.RootPropertyNameForK5.equalsIgnoreCase(kvp.getKey())
                                || K5Constants.RootPropertyName_NEW.equalsIgnoreCase(kvp.getKey())) {
                            // Objects with the same root value overwrite each other; the last
                            // one listed wins.
                            objDictionary.put(kvp.getValue().toString(), objMetaDataList);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure on any single object aborts the whole listing.
            throw new CCloudException(K5Util.processException(e));
        }
        return objDictionary;
    }
}
