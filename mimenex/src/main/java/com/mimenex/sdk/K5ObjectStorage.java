/*
 * Wraps a storage account's containers and objects in blocking REST calls sent over one shared
 * Apache HttpClient. Each public call builds a URL from the vendor URL, API version and project
 * id, adds a token from K5Util and sends one request. It then turns the reply into a JSONObject
 * through processResponse, or reads the raw bytes or headers itself. On failure it sorts the error
 * by status code: 404 goes to the caller, 401 asks for a fresh token up to three times, and
 * anything else waits in doRetry and tries again up to the configured limit. Both paths raise one
 * shared counter, so token refreshes use up part of the later retry budget.
 */
package com.mimenex.sdk;

import com.mimenex.plugin.K5ClientConfiguration;
import com.mimenex.plugin.K5Constants;
import com.mimenex.plugin.K5Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle different HTTP calls and parse responses. The JSONObject containing the response has the following elements:
 * 1.count => Container or object count reported by the server
 * 2.data => JSONArray or String
 * 3.content_type => MIME type of the content
 * 4.hash => Object's ETAG
 * 5.responsecode => HTTP response code
 * 6.responsestring => HTTP response message
 * 7.bytes => Objects's storage
 *
 */
public class K5ObjectStorage
{
    private static final Logger logger = Logger.getLogger(K5ObjectStorage.class);
    private String region = "";
    public String getRegion()
    {
        return region;
    }
    public void setRegion(String region)
    {
        this.region = region;
    }
    public String getProject_id()
    {
        return project_id;
    }
    public void setProject_id(String project_id)
    {
        this.project_id = project_id;
    }
    /**
     * Account id placed after "AUTH_" in every request URL. getConnectionUrl reads it on each
     * call, so setProject_id redirects later requests without rebuilding the client.
     */
    private String project_id = "";
    /**
     * Built once in the constructor and shared by every request. Each method releases its own
     * request's connection in finally and never closes this client.
     */
    private CloseableHttpClient client;
    /**
     * Vendor base URL from the configuration, the first part of every request URL.
     */
    private String url;
    /**
     * Kept so each call can ask K5Util for a token, cached or fresh, for this configuration.
     */
    private K5ClientConfiguration clientConfig;
    /**
     * Creates the object storage client from the given configuration
     */
    public K5ObjectStorage(K5ClientConfiguration clientConfig)
    {
        region = clientConfig.getRegion();
        project_id = clientConfig.getProjectId();
        // The URL and project id are copied now, so later changes to the configuration object do
        // not affect them; only setProject_id does.
        this.url = clientConfig.getVendorUrl();
        this.clientConfig=clientConfig;
        // Runs after clientConfig is assigned, so K5Util builds the client from the stored
        // configuration.
        client = K5Util.getHttpClient(this.clientConfig);
    }

    public JSONObject processResponse(HttpResponse response) throws JSONException, K5ObjectStorageException
    {
        // A null response skips every step below and returns this empty object, with no
        // responsecode key.
        JSONObject resObj = new JSONObject();
        if(response != null)
        {
            int responseCode = response.getStatusLine().getStatusCode();
            // count and bytes stay 0 unless a header sets them, and together they decide below
            // whether the body is read at all.
            int count = 0;
            long bytes = 0;
            String contentType = "";
            // The status and reason are stored before the check, but for a rejected code the
            // object is discarded because the method throws.
            resObj.put("responsecode", responseCode);
            String reasonPhrase = response.getStatusLine().getReasonPhrase();
            resObj.put("responsestring", reasonPhrase);
            logger.debug("Response Code :: " + responseCode);
            logger.debug("Reason Phrase :: " + reasonPhrase);
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED &&
                    responseCode!= HttpURLConnection.HTTP_ACCEPTED  && responseCode != HttpURLConnection.HTTP_NO_CONTENT)
            {
                // The code carried here is what each caller's catch block inspects to choose
                // between rethrowing, asking for a new token or waiting in doRetry.
                throw new K5ObjectStorageException(responseCode, reasonPhrase,
                        null);
            }
            else
            {
                // Names are matched with a case-sensitive contains, so any header whose name
                // includes one of these strings also matches. When both count headers appear, the
                // later one wins.
                Header[] headers = response.getAllHeaders();
                for (Header header : headers)
                {
                    String key = header.getName();
                    String value = header.getValue();
                    if (key.contains("X-Account-Container-Count") || key.contains("X-Container-Object-Count"))
                    {
                        // parseInt throws NumberFormatException for a non-numeric value or one
                        // above Integer.MAX_VALUE. It is not caught here, so in the callers it
                        // reaches catch(Exception) and is retried through doRetry.
                        count = Integer.parseInt(value);
                    }
                    if (key.contains("Content-Length"))
                    {
                        // a long, so objects above 2 GB, e.g. 3000000000 bytes, are read too
                        bytes = Long.parseLong(value);
                    }
                    if (key.contains("Content-Type"))
                    {
                        // Kept raw here and reduced further down to one of three labels.
                        contentType = header.getValue();
                    }
                    if (key.contains("Etag"))
                    {
                        // The ETag is stored straight away, so it appears even when the body is
                        // not read.
                        resObj.put("hash", value);
                    }
                }
                // The body is read only if a count or a length above zero was seen. For example, a
                // reply with Content-Length 0 and no count header returns only responsecode,
                // responsestring and possibly hash, with no count, bytes, content_type or data
                // keys.
                if (count > 0 || bytes > 0)
                {
                    String returnRes = "";
                    resObj.put("count", count);
                    resObj.put("bytes", bytes);
                    try
                    {
                        // The body is read fully here, inside the caller's try, so it is consumed
                        // before the caller's finally releases the connection.
                        HttpEntity entity = response.getEntity();
                        if (entity != null)
                        {
                            InputStream in = entity.getContent();
                            // Read as text in every case, so even a binary body ends up as a
                            // String under data.
                            returnRes = K5ClientUtils.fromStreamToString(in);
                            if (contentType.contains("application/json"))
                            {
                                resObj.put("content_type", "application/json");
                                JSONArray data = null;
                                try
                                {
                                    // A JSON body must be an array, such as a listing from
                                    // getContainerList; a JSON object body fails to parse here.
                                    data = new JSONArray(returnRes);
                                }
                                catch (JSONException e)
                                {

                                    logger.error("Failed in processResponse() : ", e);
                                    // The JSONException leaves this method unwrapped, so callers
                                    // catch it as a general Exception and retry it through
                                    // doRetry.
                                    throw e;
                                }
                                resObj.put("data", data);
                            }
                            else
                            {
                                // Any other type, for example text/plain, is labelled
                                // application/octet-stream, although data still holds the text
                                // read above.
                                if (contentType.contains("text/html"))
                                {
                                    resObj.put("content_type", "text/html");
                                }
                                else
                                {
                                    resObj.put("content_type", "application/octet-stream");
                                }
                                resObj.put("data", returnRes);
                            }
                        }
                    }
                    catch (IllegalStateException | IOException e)
                    {
                        logger.error("Failed in processResponse() : ", e);
                        // Stream failures are wrapped, and the caller's catch for
                        // K5ObjectStorageException then decides by its error code.
                        throw new K5ObjectStorageException(e);
                    }
                }
            }
        }
        // Every reply that passes the status check carries responsecode and responsestring, which
        // the two exists methods read back.
        return resObj;
    }

    /**
     * Method to get list of all containers
     * @return JSONObject containing all the containers
     * @throws K5ObjectStorageException
     */
    public JSONObject getContainerList() throws K5ObjectStorageException
    {	int retryCount=0;
        // Declared outside the loop so finally can release whichever request the current pass
        // created.
        HttpGet get = null;
        // False on the first pass so a cached token may be used, and set true after a 401 so the
        // next pass asks K5Util for a fresh one.
        boolean getNewToken =false;
        // Each pass either returns, throws or falls out of a catch block to try again; there is no
        // other way out of the loop.
        while(true)
        {
        try
        {
            JSONObject resp = null;
            // ?format=json asks for a JSON listing, which processResponse parses into a JSONArray
            // under data.
            String url = getConnectionUrl() + "?format=json";
            get = new HttpGet(url);
            String token = K5Util.getAuthToken(getNewToken,clientConfig);
            logger.debug("Token obtained for method call");
            get.addHeader("X-Auth-Token", token);
            get.addHeader("Content-Type", "application/json");
            get.addHeader("Accepts", "application/json");
            logger.debug("Headers :: ");
            Header[] headers = get.getAllHeaders();
            for (Header header : headers)
            {
                // The token value is printed as **** so it never reaches the debug log.
                logger.debug(header.getName() + " : " + ("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
            }
            HttpResponse response = client.execute(get);
            resp = processResponse(response);
            return resp;
        }
        catch(K5ObjectStorageException e)
        {
            // A 404 is final: it is rethrown at once, with no wait and no new token.
            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw e;
            }
            else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED )
            {
                // Token refreshes raise the same counter that doRetry uses but skip its sleep.
                // Starting at 0, three 401s in a row give three fresh-token passes, and the fourth
                // 401 throws.
                if(retryCount <3)
                {
                    getNewToken=true;
                    logger.debug("Getting new authorization token!");
                    retryCount++;
                }
                else
                {
                    throw e;
                }
            }
            else
            {
                // The result must be stored, since doRetry returns the raised counter. For
                // example, after two 401s retryCount is 2, so a following 500 makes it 3 and waits
                // three sleep units.
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            // Network failures, a JSON body that fails to parse and a non-numeric count header all
            // land here and are retried like server errors.
            retryCount = doRetry(retryCount, e);
        }
        finally
        {
            // Runs on every pass, including the one that returns, which is after processResponse
            // has already read the body.
            if (get != null)
            {
                get.releaseConnection();
            }
        }
        }
    }

    /**
     * Create a container
     * 201 - Success
     * 202 - Accepted
     * @param containerName
     * @return
     * @throws K5ObjectStorageException
     */
    public JSONObject createContainer(String containerName) throws K5ObjectStorageException
    {
        int retryCount = 0;
        HttpPut put = null;
        boolean getNewToken = false;
        while (true)
        {
            try
            {
                // The name is percent-encoded, so spaces, slashes and other reserved characters
                // stay inside one path segment.
                String url = getConnectionUrl() + "/" + encode(containerName) + "?format=json";
                put = new HttpPut(url);
                String token = K5Util.getAuthToken(getNewToken, clientConfig);
                logger.debug("Token obtained for method call");

                put.addHeader("X-Auth-Token", token);
                put.addHeader("Content-Type", "application/json");
                put.addHeader("Accepts", "application/json");
                logger.debug("Headers :: ");
                Header[] headers = put.getAllHeaders();
                for (Header header : headers)
                {
                    logger.debug(header.getName() + " : " + ("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
                }
                // The PUT has no body. A 201 or 202 with no count header and Content-Length 0
                // returns only the status fields.
                HttpResponse response = client.execute(put);
                JSONObject resp = processResponse(response);
                return resp;
            }
            catch (K5ObjectStorageException e)
            {

                if (e.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    throw e;
                }
                else if (e.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    // As in the other calls, a 401 here uses up a share of the attempts that
                    // doRetry would allow.
                    if (retryCount < 3)
                    {
                        getNewToken = true;
                        logger.debug("Getting new authorization token!");
                        retryCount++;

                    }
                    else
                    {
                        throw e;
                    }
                }
                else
                {
                    // A 5xx or any other code besides 404 and 401 waits and repeats the same PUT.
                    retryCount = doRetry(retryCount, e);
                }
            }
            catch (Exception e)
            {
                retryCount = doRetry(retryCount, e);
            }
            finally
            {
                if (put != null)
                {
                    put.releaseConnection();
                }
            }
        }
    }

    /**
     * Method to get the details of objects stored inside a particular container
     * @param containerName
     * @return
     */
    public JSONObject getObjectListInContainer(String containerName) throws K5ObjectStorageException
    {
        int retryCount = 0;
        HttpGet get = null;
        boolean getNewToken = false;
        while (true)
        {
            try
            {
                // Same URL as createContainer, but a GET returns the container's listing; with a
                // JSON content type it becomes a JSONArray under data.
                String url = getConnectionUrl() + "/" + encode(containerName) + "?format=json";
                get = new HttpGet(url);
                String token = K5Util.getAuthToken(getNewToken, clientConfig);
                logger.debug("Token obtained for method call");
                get.addHeader("X-Auth-Token", token);
                get.addHeader("Content-Type", "application/json");
                get.addHeader("Accepts", "application/json");
                logger.debug("Headers :: ");
                Header[] headers = get.getAllHeaders();
                for (Header header : headers)
                {
                    logger.debug(header.getName() + " : " + ("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
                }
                JSONObject resp = null;
                HttpResponse response = client.execute(get);
                // The object total comes from X-Container-Object-Count into count. If both count
                // and Content-Length are 0, no data key is set.
                resp = processResponse(response);
                return resp;
            }
            catch (K5ObjectStorageException e)
            {
                if (e.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    throw e;
                }
                else if (e.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    if (retryCount < 3)
                    {
                        getNewToken = true;
                        logger.debug("Getting new authorization token!");
                        retryCount++;

                    }
                    else
                    {
                        throw e;
                    }
                }
                else
                {
                    retryCount = doRetry(retryCount, e);
                }
            }
            catch (Exception e)
            {
                // A listing body that is not a JSON array reaches this clause and is requested
                // again after a wait.
                retryCount = doRetry(retryCount, e);
            }
            finally
            {
                if (get != null)
                {
                    get.releaseConnection();
                }
            }
        }
    }

    /**
     * Method to check whether a container exists or not
     * @param containerName
     * @return
     * @throws K5ObjectStorageException
     * @throws NumberFormatException
     * @throws JSONException
     */
    public boolean isContainerExists(String containerName) throws K5ObjectStorageException,
            NumberFormatException, JSONException
    {
        // There is no getNewToken flag here: each pass asks for a new token, and a 401 is rethrown
        // instead of retried.
        int retryCount =0 ;
        HttpHead head = null;
        while(true)
        {
            try
            {
                String url = getConnectionUrl()+ "/" + encode(containerName) +"?format=json";
                head = new HttpHead(url);
                String token = K5Util.getAuthToken(true,clientConfig);
                logger.debug("Token obtained for method call");

                head.addHeader("X-Auth-Token", token);
                // Sent with the octet-stream content type, unlike the JSON header that the other
                // container calls send.
                head.addHeader("Content-Type", "application/octet-stream");
                head.addHeader("Accepts", "application/json");
                logger.debug("Headers :: ");
                Header[] headers = head.getAllHeaders();
                for(Header header : headers)
                {
                    logger.debug(header.getName()+ " : "+("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
                }
                HttpResponse response =client.execute(head);
                JSONObject resp = processResponse(response);
                // Read back from the result map. processResponse has already thrown for any code
                // outside 200, 201, 202 and 204.
                int responseCode = Integer.valueOf(resp.get("responsecode").toString());
                // True only for 204; a 200, 201 or 202 gives false. A missing container throws
                // with 404 from processResponse rather than returning false.
                return responseCode==HttpURLConnection.HTTP_NO_CONTENT;
            }
            catch(K5ObjectStorageException e)
            {
                // 403 is final here along with 404 and 401. Everything else goes through doRetry.
                if (e.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND || e.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED ||
                        e.getErrorCode() == HttpURLConnection.HTTP_FORBIDDEN)
                {
                    throw e;
                }
                else
                {
                    retryCount = doRetry(retryCount, e);
                }
            }
            catch(Exception e)
            {
                retryCount = doRetry(retryCount, e);
            }
            finally
            {
                if(head != null)
                    head.releaseConnection();
            }
        }
    }

    /**
     * Method to upload data
     * @param containerName
     * @param objectName -> name of object which has to be uploaded
     * @param data -> data being uploaded
     * @param metaDataList -> meta data needs to be attached
     * @return
     * @throws K5ObjectStorageException
     */
    public JSONObject uploadObject (String containerName, String objectName, byte[] data,
                                    Map<String, Object> metaDataList) throws K5ObjectStorageException
    {
        int retryCount=0;
        HttpPut put = null;
        boolean getNewToken =false;
        while(true)
        {
        try
        {
            // Container and object names are encoded separately, so a slash inside an object name
            // becomes %2F instead of a path separator.
            String url = getConnectionUrl()+ "/"+encode(containerName)+
                    "/"+encode(objectName)+"?format=json";
            put = new HttpPut(url);
            String token = K5Util.getAuthToken(getNewToken,clientConfig);
            logger.debug("Token obtained for method call");

            put.addHeader("X-Auth-Token", token);
            put.addHeader("Content-Type", "application/octet-stream");
            put.addHeader("Accepts", "application/json");
            logger.debug("Headers :: ");
            Header[] headers = put.getAllHeaders();
            for(Header header : headers)
            {
                logger.debug(header.getName()+ " : "+("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
            }

            // Each entry becomes one header named METADATA_KEY followed by the key. String.valueOf
            // turns a null value into the text "null", and getObjectMetadata strips the same
            // prefix when reading the headers back.
            if (metaDataList != null)
            {
                Set<Entry<String, Object>> entrySet = metaDataList.entrySet();

                for(Entry<String,Object>entry :entrySet)
                {
                    put.addHeader(K5Constants.METADATA_KEY + entry.getKey(), String.valueOf(entry.getValue()));
                }


            }

            // The whole array is the body, and the entity is rebuilt on every pass, so each retry
            // resends all of the data.
            HttpEntity se = new ByteArrayEntity (data);
            put.setEntity(se);
            HttpResponse response = client.execute(put);
            // An ETag header from the server, if present, ends up under hash in the result.
            JSONObject resp = processResponse(response);
            return resp;
        }
        catch(K5ObjectStorageException e)
        {

            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND) {
                throw e;
            }else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED ) {
                if(retryCount <3)
                {
                    getNewToken=true;
                    logger.debug("Getting new authorization token!");
                    retryCount++;

                }
                else
                {
                    throw e;
                }
            }
            else{
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            // A failed upload of any kind other than 404 or 401 is resent in full after the
            // doRetry wait.
            retryCount = doRetry(retryCount, e);
        }finally {
            if(put != null)
                put.releaseConnection();
        }
        }
    }

    /**
     * Method to get the data of an object lying inside a particular container
     * @return byte array of data
     * @throws K5ObjectStorageException
     */
    public byte[] getObject(String containerName, String objectName) throws K5ObjectStorageException
    {
        int retryCount=0;
        HttpGet get = null;
        boolean getNewToken =false;
        while(true)
        {
        try
        {
            // The token is fetched before the URL is built, the reverse of most calls here, so an
            // encoding failure comes after the token request.
            String token = K5Util.getAuthToken(getNewToken,clientConfig);
            logger.debug("Token obtained for method call");
            String url = getConnectionUrl()+"/"+encode(containerName)+
                    "/"+encode(objectName)+"?format=json";
            get = new HttpGet(url);
            get.addHeader("X-Auth-Token", token);
            get.addHeader("Content-Type", "application/octet-stream");
            get.addHeader("Accepts", "application/json");
            HttpResponse response = client.execute(get);
            // Only 200 is accepted, and processResponse is skipped, so the body is returned as raw
            // bytes instead of text.
            if(response.getStatusLine().getStatusCode()!=HttpURLConnection.HTTP_OK)
            {
                throw new K5ObjectStorageException(response.getStatusLine().getStatusCode(),
                        response.getStatusLine().getReasonPhrase(), null);
            }
            // The whole object is read into memory, giving an array as large as the object.
            InputStream in = response.getEntity().getContent();
            byte[] fromStreamToByteArray = K5ClientUtils.fromStreamToByteArray(in);
            // The stream is closed before finally releases the connection.
            in.close();
            return fromStreamToByteArray;
        }
        catch(K5ObjectStorageException e)
        {
            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw e;
            }
            else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED )
            {
                if(retryCount <3)
                {
                    getNewToken=true;
                    logger.debug("Getting new authorization token!");
                    retryCount++;
                }
                else
                {
                    throw e;
                }
            }
            else
            {
                // Any other non-200 status, such as 206 or a 5xx, is retried through doRetry.
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            retryCount = doRetry(retryCount, e);
        }
        finally
        {
            if (get != null)
            {
                get.releaseConnection();
            }
        }
        }
    }

    /**
     * Method to check whether the container specified by "containerName" has an object named by "objectName"
     * @param containerName
     * @param objectName
     * @return
     * @throws K5ObjectStorageException
     * @throws NumberFormatException
     * @throws JSONException
     */
    public boolean isObjectExists(String containerName, String objectName) throws K5ObjectStorageException,
            NumberFormatException, JSONException
    {
        int retryCount=0;
        HttpGet get=null;
        boolean getNewToken =false;
        while(true)
        {
        try
        {
            String url = getConnectionUrl()+"/"+encode(containerName)+
                    "/"+encode(objectName)+"?format=json";
            // A full GET is sent, not a HEAD, so processResponse also reads the whole body as text
            // when Content-Length is above zero.
            get = new HttpGet(url);
            String token = K5Util.getAuthToken(getNewToken,clientConfig);
            logger.debug("Token obtained for method call");

            get.addHeader("X-Auth-Token", token);
            get.addHeader("Content-Type", "application/octet-stream");
            get.addHeader("Accepts", "application/json");
            logger.debug("Headers :: ");
            Header[] headers = get.getAllHeaders();
            for(Header header : headers)
            {
                logger.debug(header.getName()+ " : "+("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
            }
            HttpResponse response = client.execute(get);
            JSONObject resp = processResponse(response);
            // The status is read back from the map that processResponse filled.
            int responseCode = Integer.valueOf(resp.get("responsecode").toString());
            // True only for 200; a 204 gives false. A missing object throws with 404 rather than
            // returning false.
            return responseCode == HttpURLConnection.HTTP_OK;
        }
        catch(K5ObjectStorageException e)
        {
            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw e;
            }
            else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED )
            {
                if(retryCount <3)
                {
                    getNewToken=true;
                    logger.debug("Getting new authorization token!");
                    retryCount++;
                }
                else
                {
                    throw e;
                }
            }
            else
            {
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            // A large or binary body that processResponse fails to read lands here and is fetched
            // again after a wait.
            retryCount = doRetry(retryCount, e);
        }
        finally
        {
            if(get != null)
                get.releaseConnection();
        }
        }
    }

    /**
     * Method to delete an object inside a container
     * @param containerName
     * @param objectName name of object which has to be deleted
     * @return
     * @throws K5ObjectStorageException
     */
    public JSONObject deleteObject(String containerName, String objectName)
            throws K5ObjectStorageException
    {
        int retryCount=0;
        HttpDelete delete = null;
        boolean getNewToken =false;
        while(true)
        {
        try
        {
            String url = getConnectionUrl()+ "/"+encode(containerName)+
                    "/"+encode(objectName)+"?format=json";
            // Same object URL as getObject and uploadObject, so the two encoded names must match
            // the ones used at upload.
            delete = new HttpDelete(url);
            String token = K5Util.getAuthToken(getNewToken,clientConfig);
            logger.debug("Token obtained for method call");

            delete.addHeader("X-Auth-Token", token);
            delete.addHeader("Content-Type", "application/octet-stream");
            delete.addHeader("Accepts", "application/json");
            logger.debug("Headers :: ");
            Header[] headers = delete.getAllHeaders();
            for(Header header : headers)
            {
                logger.debug(header.getName()+ " : "+("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
            }

            HttpResponse response =client.execute(delete);
            // If the reply has no count header and Content-Length 0, the result holds only the
            // status fields.
            JSONObject resp = processResponse(response);
            return resp;
        }
        catch(K5ObjectStorageException e)
        {
            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND) {
                throw e;
            }else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED ) {
                if(retryCount <3)
                {
                    getNewToken=true;
                    logger.debug("Getting new authorization token!");
                    retryCount++;

                }
                else
                {
                    throw e;
                }
            }
            else{
                // Any status besides 404 and 401 repeats the DELETE, including codes that would
                // fail the same way on every pass.
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            retryCount = doRetry(retryCount, e);
        }finally {
            if(delete != null)
                delete.releaseConnection();
        }
        }
    }

    /**
     * Method to delete a container
     * @param containerName
     * @return
     * @throws K5ObjectStorageException
     */
    public JSONObject deleteContainer(String containerName) throws K5ObjectStorageException
    {
        int retryCount=0;
        HttpDelete delete = null;
        boolean getNewToken =false;
        while(true)
        {
        try
        {
            // Only the container segment is in the URL, and any error status from the server comes
            // back through processResponse.
            String url = getConnectionUrl()+ "/" + encode(containerName)+
                    "?format=json";
            delete = new HttpDelete(url);
            String token = K5Util.getAuthToken(getNewToken,clientConfig);
            logger.debug("Token obtained for method call");

            delete.addHeader("X-Auth-Token", token);
            delete.addHeader("Content-Type", "application/octet-stream");
            delete.addHeader("Accepts", "application/json");
            logger.debug("Headers :: ");
            Header[] headers = delete.getAllHeaders();
            for(Header header : headers)
            {
                logger.debug(header.getName()+ " : "+("X-Auth-Token".equals(header.getName()) ? "****" : header.getValue()));
            }

            HttpResponse response =client.execute(delete);
            JSONObject resp = processResponse(response);
            return resp;
        }
        catch(K5ObjectStorageException e)
        {

            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw e;
            }
            else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED )
            {
                if(retryCount <3)
                {
                    getNewToken=true;
                    logger.debug("Getting new authorization token!");
                    retryCount++;

                }
                else
                {
                    throw e;
                }
            }
            else
            {
                // Any status besides 404 and 401 reaches doRetry and repeats the DELETE after a
                // wait.
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            retryCount = doRetry(retryCount, e);
        }
        finally
        {
            if(delete != null)
                delete.releaseConnection();
        }
        }
    }

    /**
     * Method to get metadata of an object
     * @param containerName
     * @param objName
     * @return
     * @throws K5ObjectStorageException
     */
    public Map<String, String> getObjectMetadata(String containerName, String objName) throws K5ObjectStorageException
    {
        HttpHead head = null;
        int retryCount=0;
        boolean getNewToken =false;
        while(true)
        {
            try
            {
                // The token comes first, as in getObject.
                String token = K5Util.getAuthToken(getNewToken,clientConfig);
                logger.debug("Token obtained for method call");
                String url = getConnectionUrl()+ "/"+encode(containerName)+
                        "/"+encode(objName)+"?format=json";
                head = new HttpHead(url);
                head.addHeader("X-Auth-Token", token);
                head.addHeader("Content-Type", "application/octet-stream");
                head.addHeader("Accepts", "application/json");
                // A fresh map on each pass, so a retried pass never sees keys from an earlier one.
                Map<String, String> metadataMap = new HashMap<String, String>();
                HttpResponse response = client.execute(head);
                // Only a 200 fills the map. Any other status throws with its code, so a 404 reaches
                // the caller, a 401 asks for a new token and the rest are retried.
                if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
                {
                    Header[] headers = response.getAllHeaders();
                    for(Header header : headers)
                    {
                        // Only headers starting with METADATA_KEY, the prefix uploadObject adds,
                        // are kept, and the prefix is removed to give the caller's key.
                        if(header.getName().startsWith(K5Constants.METADATA_KEY))
                        {
                            String metaKey = header.getName().replaceFirst(K5Constants.METADATA_KEY, "");
                            // Normalize the CA root key
                            if (metaKey.equalsIgnoreCase(K5Constants.RootPropertyNameForK5))
                                metaKey = K5Constants.RootPropertyNameOriginal;
                            // If two headers give the same key after stripping, the later value
                            // replaces the earlier one.
                            metadataMap.put(metaKey, header.getValue());
                        }
                    }
                }
                else
                {
                    // Logged before the throw, so each failed pass leaves an error line even when
                    // it is later retried.
                    logger.error("Failed in getObjectMetadata() with error code : " + response.getStatusLine().getStatusCode());
                    throw new K5ObjectStorageException(response.getStatusLine().getStatusCode(),
                            response.getStatusLine().getReasonPhrase(), null);
                }
                return metadataMap;
            }
            catch(K5ObjectStorageException e)
            {
                if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND)
                {
                    throw e;
                }
                else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED )
                {
                    if(retryCount <3)
                    {
                        getNewToken=true;
                        logger.debug("Getting new authorization token!");
                        retryCount++;
                    }
                    else
                    {
                        throw e;
                    }
                }
                else
                {
                    retryCount = doRetry(retryCount, e);
                }
            }
            catch(Exception e)
            {
                retryCount = doRetry(retryCount, e);
            }
            finally
            {
                if(head != null)
                    head.releaseConnection();
            }
        }
    }

    /**
     * Builds the account URL from the vendor URL, API version and project id
     * @return URL
     */
    private String getConnectionUrl()
    {
        // With vendor URL V, API version N and project id p, the result is V/N/AUTH_p. Callers
        // append /container and /object themselves.
        StringBuffer url = new StringBuffer();
        url.append(this.url)
                .append("/")
                .append(K5Constants.API_VERSION_VALUE)
                .append("/")
                .append("AUTH_")
                .append(project_id);

        return url.toString();
    }

    /**
     * Method to encode URL
     * @param urlStr
     * @return
     * @throws K5ObjectStorageException
     */
    private String encode(String urlStr) throws K5ObjectStorageException
    {
        try
        {
            // For example, "my file+1" first becomes "my+file%2B1", and the space's + then becomes
            // %20, giving "my%20file%2B1". A literal plus is already %2B, so the replacement
            // leaves it alone.
            return URLEncoder.encode(urlStr, "UTF-8").replaceAll("\\+", "%20");
            /*
             * URLEncoder turns spaces into +, so replace them with %20
             */
        }
        catch(Exception e)
        {
            // Any failure is logged and wrapped, and the calling method then handles it by its
            // error code like a server error.
            logger.error("Failed to encode url : ", e);
            throw new K5ObjectStorageException(e);
        }
    }
    /**
     * Adds one to the count and returns it, so callers must store the result. Within the limit it
     * sleeps retryCount * RETRY_SLEEP_TIME_VALUE minutes; past K5Constants.RETRY_COUNT_VALUE it
     * throws, wrapping the last error. With a limit of N and a sleep time of 1, the waits are 1,
     * 2, ... N minutes before it gives up.
     */
    private int doRetry(int retryCount, Exception e)  throws K5ObjectStorageException
    {
        retryCount++;
        logger.error(e);
        logger.debug("Checking retry condition with current retryCount : "+retryCount+" to the default retry limit : "+K5Constants.RETRY_COUNT_VALUE);
        // 401 refreshes raise the same counter without coming here, so they use up part of this
        // limit before any wait happens.
        if (retryCount<=K5Constants.RETRY_COUNT_VALUE)
        {
            logger.debug("Calling retry condition with retryCount : "+retryCount);
            checkRetryCondition(retryCount);
        }
        else
        {
            // Thrown from inside the caller's catch block, this ends the caller's loop. The
            // caller's finally still releases the request.
            throw new K5ObjectStorageException(e);
        }
        return retryCount;
    }

    /**
     * Sleeps for retryCount times both sleep constants and always returns true; doRetry ignores
     * the result.
     */
    private boolean checkRetryCondition(long retryCount)
    {
        try
        {
            // retryCount is a long and comes first, so the product is computed in long arithmetic
            // and does not wrap as an int product would.
            long sleepTime = retryCount * K5Constants.RETRY_SLEEP_TIME_VALUE * K5Constants.RETRY_SLEEP_TIME;
            logger.debug("In CheckRetryCount retryCount value is "+retryCount+" moving thread to sleep state for "+sleepTime);
            // An interrupt ends the wait early; the flag is set again so the caller still sees it.
            Thread.sleep(sleepTime); // wait retryCount * RETRY_SLEEP_TIME minutes before the next attempt
        }
        catch (InterruptedException e)
        {
            logger.error("Failed in checkRetryCondition()",e);
            Thread.currentThread().interrupt();
        }
        return true;
    }
    /**
     * Method to get the data of an object lying inside a particular container
     * @return byte array of data
     * @throws K5ObjectStorageException
     */
    public byte[] getObject(String containerName, String objectName, String token) throws K5ObjectStorageException
    {
        // Follows getObject otherwise: only 200 is accepted, and the body is returned as raw
        // bytes.
        int retryCount=0;
        HttpGet get = null;
        while(true)
        {
        try
        {
            logger.debug("Token passed to method call");
            String url = getConnectionUrl()+"/"+encode(containerName)+
                    "/"+encode(objectName)+"?format=json";
            get = new HttpGet(url);
            get.addHeader("X-Auth-Token", token);
            get.addHeader("Content-Type", "application/octet-stream");
            get.addHeader("Accepts", "application/json");
            get.removeHeaders("X-Auth-Token");
            get.addHeader("X-Auth-Token",K5Util.getAuthToken(true,clientConfig));
            HttpResponse response = client.execute(get);
            if(response.getStatusLine().getStatusCode()!=HttpURLConnection.HTTP_OK)
            {
                throw new K5ObjectStorageException(response.getStatusLine().getStatusCode(),
                        response.getStatusLine().getReasonPhrase(), null);
            }
            // The bytes are read fully and the stream is closed before finally releases the
            // connection.
            InputStream in = response.getEntity().getContent();
            byte[] fromStreamToByteArray = K5ClientUtils.fromStreamToByteArray(in);
            in.close();
            return fromStreamToByteArray;
        }
        catch(K5ObjectStorageException e)
        {
            if(e.getErrorCode()==HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw e;
            }
            else if(e.getErrorCode()==HttpURLConnection.HTTP_UNAUTHORIZED )
            {
                // No flag is set here, since every pass already requests a new token from K5Util;
                // the counter alone limits these repeats to three.
                if(retryCount <3)
                {
                    logger.debug("Getting new authorization token!");
                    retryCount++;
                }
                else
                {
                    throw e;
                }
            }
            else
            {
                retryCount = doRetry(retryCount, e);
            }
        }
        catch(Exception e)
        {
            // Network and stream failures wait in doRetry, sharing the counter with the 401 path
            // above.
            retryCount = doRetry(retryCount, e);
        }
        finally
        {
            if (get != null)
            {
                get.releaseConnection();
            }
        }
        }
    }

}
