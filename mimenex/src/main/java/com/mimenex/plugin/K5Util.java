/*
 * Turns the plugin's XML configuration into a K5ClientConfiguration, maps storage exceptions to
 * ERRORID values, builds Apache HttpClient instances with fixed timeouts and an optional proxy,
 * and obtains an identity token for the object storage calls. getAuthToken is the central path: it
 * reuses the token cached in K5Constants while isTokenValid finds its expiry still in the future;
 * otherwise it posts the JSON from getAuthPayload to the region's identity endpoint through a
 * client from getHttpClient. It then reads the token from the X-Subject-Token header and stores
 * it, with its issue and expiry times, back in K5Constants. Those static K5Constants fields are
 * state shared by every caller; getAuthToken and isTokenValid are static synchronized, so they
 * lock on the class and run one at a time. ParseXML has to have filled in region, project id,
 * contract number, user name and password before a token request can succeed.
 */
package com.mimenex.plugin;

import com.mimenex.sdk.K5ClientUtils;
import com.mimenex.sdk.K5ObjectStorageException;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.ProxyDetails;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every member is static and the class has no instance state; the cached token and its times live
 * in K5Constants instead.
 */
public class K5Util {
    
    private static final Logger logger = Logger.getLogger(K5Util.class);

    public static final long DATA_FLAG_DEFAULT = 0;
    
    /**
     * Reads every VendorName element and fills a fresh configuration from its child elements,
     * whose names are matched case-insensitively; a repeated child element overwrites the value
     * set by an earlier one.
     */
    public static K5ClientConfiguration ParseXML(String cfgXML) throws CCloudException {
        K5ClientConfiguration config = new K5ClientConfiguration();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(cfgXML));
            Document doc = db.parse(is);
            // normalize merges adjacent text nodes, so getFirstChild().getNodeValue() below
            // returns an element's whole text rather than a fragment of it.
            doc.getDocumentElement().normalize();
            // getElementsByTagName matches this exact, case-sensitive tag anywhere in the
            // document, unlike the child names below, which are compared with equalsIgnoreCase.
            NodeList nList = doc.getElementsByTagName("VendorName");
                for (int i = 0; i < nList.getLength(); i++) {
                    Node xNode = nList.item(i);
                    NamedNodeMap nodeMap = xNode.getAttributes();
                    for (int j = 0; j < nodeMap.getLength(); j++) {
                        // The child list also holds whitespace text nodes named "#text"; these
                        // match no branch and fall through without effect.
                        NodeList xNodeList = xNode.getChildNodes();
                        for (int k = 0; k < xNodeList.getLength(); k++) {
                            String szName = xNodeList.item(k).getNodeName();
                            if (szName.equalsIgnoreCase("ContainerName")) {
                                // An empty ContainerName element has no child node and leaves the
                                // bucket name as it was rather than setting an empty string.
                                if (xNodeList.item(k).getFirstChild() == null) {
                                    continue;
                                }
                                config.setBucketName(xNodeList.item(k).getFirstChild().getNodeValue());
                                logger.debug("Bucket Name :- " + config.getBucketName());
                            } else if (szName.equalsIgnoreCase("Region")) {
                                if (xNodeList.item(k).getFirstChild() == null) {
                                    continue;
                                }
                                String region = xNodeList.item(k).getFirstChild().getNodeValue();
                                config.setRegion(region);
                                // The storage endpoint is derived from the region alone, so Region
                                // also fixes VendorUrl, and a later Region element replaces both
                                // values.
                                String url = "https://objectstorage." + region + ".cloud.global.fujitsu.com";
                                config.setVendorUrl(url);
                                logger.debug("Region Name :- " + config.getRegion());
                                logger.debug("Object Storage access Point :- " + config.getVendorUrl());
                            } else if (szName.equalsIgnoreCase("DontCreateBucket")) {
                                String nodeVal = xNodeList.item(k).getFirstChild().getNodeValue();
                                // The flag is inverted: "TRUE" in any letter case turns bucket
                                // creation off, and any other text, such as "yes" or "1", leaves
                                // it on.
                                config.setCreateBucket(!(nodeVal.equalsIgnoreCase("TRUE")));
                                logger.debug("DontCreateBucket: " +  nodeVal);
                            } else if (szName.equalsIgnoreCase("ProxyServer")) {
                                NodeList proxyNode = xNodeList.item(k).getChildNodes();
                                for (int l = 0; l < proxyNode.getLength(); l++) {
                                    String szproxyName = proxyNode.item(l).getNodeName();
                                    if (szproxyName.equalsIgnoreCase("ProxyDomain")) {
                                        if (proxyNode.item(l).getFirstChild() != null) {
                                            config.setProxyDomain(proxyNode.item(l).getFirstChild().getNodeValue());
                                        }
                                        // An empty ProxyDomain keeps the previous value, which is
                                        // still logged.
                                        logger.debug("ProxyDomain :- " + config.getProxyDomain());
                                    } else if (szproxyName.equalsIgnoreCase("ProxyUserName")) {
                                        if (proxyNode.item(l).getFirstChild() != null) {
                                            config.setProxyUsername(proxyNode.item(l).getFirstChild().getNodeValue());
                                        }
                                        logger.debug("ProxyUsername :- " + config.getProxyUsername());
                                    } else if (szproxyName.equalsIgnoreCase("ProxyPassword")) {
                                        if (proxyNode.item(l).getFirstChild() != null) {
                                            config.setProxyPassword(proxyNode.item(l).getFirstChild().getNodeValue());
                                        }
                                    } else if (szproxyName.equalsIgnoreCase("ProxyServerURL")) {
                                        if (proxyNode.item(l).getFirstChild() == null) {
                                            continue;
                                        }
                                        String szProxyServerURL = proxyNode.item(l).getFirstChild().getNodeValue();
                                        if (szProxyServerURL.length() > 0) {
                                            int slashIndex = szProxyServerURL.indexOf('/');
                                            int portColonIndex = szProxyServerURL.indexOf(':', slashIndex +1);
                                            // the host follows "//", or starts the URL when no scheme is given
                                            int hostStart = (slashIndex == -1) ? 0 : slashIndex + 2;
                                            String szProxyPort;
                                            if (portColonIndex == -1) {
                                                // With no port in the URL, "proxy.local" alone gives
                                                // host "proxy.local" and port 80.
                                                szProxyPort = "80";
                                                config.setProxyHost(szProxyServerURL.substring(hostStart));
                                            } else {
                                                szProxyPort = szProxyServerURL.substring(portColonIndex + 1);
                                                config.setProxyHost(szProxyServerURL.substring(hostStart, portColonIndex));
                                            }
                                            logger.debug("ProxyHost :- " + config.getProxyHost());
                                            if(szProxyPort.length() > 0){
                                                // A port with non-digits, for example "8080/", makes
                                                // Integer.valueOf throw NumberFormatException, which
                                                // the catch below turns into UNKNOWN_ERROR.
                                                config.setProxyPort(Integer.valueOf(szProxyPort));
                                                logger.debug("ProxyPort Name :- " + config.getProxyPort());
                                            }
                                        }
                                    }
                                }
                            } else if(szName.equalsIgnoreCase("UserName")) {
                                // Unlike ContainerName and Region, these four entries are read
                                // without a null check, so an empty element throws and the whole
                                // parse ends in UNKNOWN_ERROR.
                                config.setUsername(xNodeList.item(k).getFirstChild().getNodeValue());
                                logger.debug("UserName :- " + config.getUsername());
                            } else if(szName.equalsIgnoreCase("UserPassword")) {
                                // The password is stored without a debug line, the same as
                                // ProxyPassword, so it never reaches the log.
                                config.setPassword(xNodeList.item(k).getFirstChild().getNodeValue());
                            } else if(szName.equalsIgnoreCase("ContractNumber")){
                                config.setContractNumber(xNodeList.item(k).getFirstChild().getNodeValue());
                                logger.debug("ContractNumber :- " + config.getContractNumber());
                            } else if(szName.equalsIgnoreCase("ProjectId")){
                                config.setProjectId(xNodeList.item(k).getFirstChild().getNodeValue());
                                logger.debug("ProjectId :- " + config.getProjectId());
                            }
                            
                        }
                    }
                }
                // Settings absent from the XML stay as a new K5ClientConfiguration leaves them.
                return config;
            } catch (Exception ex) {
                // Every failure, whether malformed XML, a bad number or a missing text node,
                // becomes the same UNKNOWN_ERROR, with only the exception message copied into
                // ErrorValue.ErrorMsg to tell the cases apart.
                ERRORID errorID = ERRORID.UNKNOWN_ERROR;
                CCloudException oException = new CCloudException(errorID);
                oException.ErrorValue.ErrorMsg = ex.getMessage();
                logger.error(oException.ErrorValue.ErrorMsg);
                throw oException;
            }
    }

    /**
     * Fills proxyMap with one ProxyDetails per Proxy element, keyed by its PreferenceOrder; child
     * names are matched case-insensitively and the URL is split into host and port the same way
     * ParseXML does it.
     */
    private static void ParseProxyDetails(NodeList proxyDetailsNode, Map<Integer, ProxyDetails> proxyMap) {
        int noOfProxyDetails;
        for (int l = 0; l < proxyDetailsNode.getLength(); l++) {
            noOfProxyDetails = 0;
            String nodeName = proxyDetailsNode.item(l).getNodeName();
            if (nodeName.equalsIgnoreCase("ProxyCount")) {
                String strProxyCount = proxyDetailsNode.item(l).getFirstChild().getNodeValue();
                if (strProxyCount.length() > 0) {
                    noOfProxyDetails = Integer.valueOf(strProxyCount);
                }
            } else if (nodeName.equalsIgnoreCase("Proxy")) {
                int preferenceOrder = -1;
                String szProxyServerURL = null;
                ProxyDetails proxyDetails = new ProxyDetails();
                NodeList proxyNodeList = proxyDetailsNode.item(l).getChildNodes();
                for (int m = 0; m < proxyNodeList.getLength(); m++) {
                    String childNodeName = proxyNodeList.item(m).getNodeName();                              
                    if (childNodeName.equalsIgnoreCase("PreferenceOrder")) {
                        if (proxyNodeList.item(m).getFirstChild() == null) {
                            continue;
                        }
                        // When the first child is an element rather than text its value is null,
                        // and the break stops reading the rest of this Proxy's children.
                        String nodeVal = proxyNodeList.item(m).getFirstChild().getNodeValue();
                        if (nodeVal == null) {
                            logger.debug("PreferenceOrder Empty");
                            break;
                        }
                        // A non-numeric order throws NumberFormatException; this method has no
                        // catch, so the exception goes to its caller.
                        preferenceOrder = Integer.valueOf(nodeVal);
                    } else if (childNodeName.equalsIgnoreCase("ProxyDomain")) {
                        if (proxyNodeList.item(m).getFirstChild() == null) {
                            continue;
                        }
                        String nodeVal = proxyNodeList.item(m).getFirstChild().getNodeValue();
                        if (nodeVal == null) {
                            continue;
                        } else {
                            proxyDetails.ProxyDomain = nodeVal;
                        }
                    } else if (childNodeName.equalsIgnoreCase("ProxyUserName")) {
                        if (proxyNodeList.item(m).getFirstChild() == null) {
                            continue;
                        }
                        String nodeVal = proxyNodeList.item(m).getFirstChild().getNodeValue();
                        if (nodeVal == null) {
                            continue;
                        } else {
                            proxyDetails.ProxyUserName = nodeVal;
                        }

                    } else if (childNodeName.equalsIgnoreCase("ProxyPassword")) {
                        if (proxyNodeList.item(m).getFirstChild() == null) {
                            continue;
                        }
                        String nodeVal = proxyNodeList.item(m).getFirstChild().getNodeValue();
                        if (nodeVal == null) {
                            continue;
                        } else {
                            proxyDetails.ProxyPassword = nodeVal;
                        }
                    } else if (childNodeName.equalsIgnoreCase("ProxyServerURL")) {
                        if (proxyNodeList.item(m).getFirstChild() == null) {
                            continue;
                        }
                        String nodeVal = proxyNodeList.item(m).getFirstChild().getNodeValue();
                        if (nodeVal == null) {
                            continue;
                        } else {
                            szProxyServerURL = nodeVal;
                        }
                        if (szProxyServerURL.length() > 0) {
                            // For "proxy.local:3128" the host is "proxy.local" and the port 3128;
                            // with a scheme, hostStart skips the two slashes, and without any
                            // colon the port falls back to 80.
                            int slashIndex = szProxyServerURL.indexOf('/');
                            int portColonIndex = szProxyServerURL.indexOf(':', slashIndex + 1);
                            int hostStart = (slashIndex == -1) ? 0 : slashIndex + 2;
                            String szProxyPort;
                            if (portColonIndex == -1) {
                                szProxyPort = "80";
                                proxyDetails.ProxyHost = szProxyServerURL.substring(hostStart);
                            } else {
                                szProxyPort = szProxyServerURL.substring(portColonIndex + 1);
                                proxyDetails.ProxyHost = szProxyServerURL.substring(hostStart, portColonIndex);
                            }
                            if (szProxyPort.length() > 0) {
                                proxyDetails.ProxyPort = Integer.valueOf(szProxyPort);
                            }
                        }
                    }

                }
                // -1 marks a Proxy without a usable PreferenceOrder, which is dropped; two proxies
                // with the same order share one key, so the later one replaces the earlier.
                if (preferenceOrder != -1) {
                    logger.debug("Preference Order: " + preferenceOrder + " ProxyDetails: " + proxyDetails.toString());
                    proxyMap.put(preferenceOrder, proxyDetails);
                }
            }
        }
    }
    
    /**
     * isempty() - Function to check String empty/null
     * @param str - [IN] String to check for empty/null
     * @return - True, if string is null or empry,
     *            otherwise false;
     */
    public static boolean isEmpty(String str)
    {
        // Whitespace-only text counts as empty: "  " gives true after trim.
        return str == null || str.trim().length() == 0;
    }
    
    /**
     * Turns backslashes into forward slashes and lowercases the result, so "Dir\File.TXT" becomes
     * "dir/file.txt"; null or blank input is returned unchanged.
     */
    public static String StringConversionforK5(String pathName)
    {
        if (isEmpty(pathName)) {
            return pathName;
        }
        String tr = pathName.replace('\\', '/');
        return tr.toLowerCase();
    }
    
    /**
     * Only a K5ObjectStorageException with code 401 gives ACCESS_DENIED; every other code, such as
     * 403 or 404, and every other exception type gives UNKNOWN_ERROR, which is why isObjectExist
     * checks for 404 itself before calling this.
     */
    public static ERRORID processException(Exception e)
    {
        if (e instanceof K5ObjectStorageException) {
            K5ObjectStorageException ex = (K5ObjectStorageException) e;
            // A code of zero or less carries no HTTP status and goes straight to UNKNOWN_ERROR.
            if (ex.getErrorCode() > 0) {
                switch (ex.getErrorCode()) {
                    case 401:
                        return ERRORID.ACCESS_DENIED;
                }
            }
        }
        
        return ERRORID.UNKNOWN_ERROR;
    }
    
    /**
     * This method will create default client to make rest call.
     * @return
     */
    public static CloseableHttpClient getHttpClient(K5ClientConfiguration clientConfig) {

        // The timeout constants are multiplied by 1000 because RequestConfig takes milliseconds,
        // so they are counted in seconds.
        RequestConfig.Builder builder = RequestConfig.custom()
                .setConnectTimeout(K5Constants.CONNECTION_TIMEOUT_VALUE * 1000)
                .setConnectionRequestTimeout(K5Constants.CONNECTION_REQUEST_TIMEOUT_VALUE * 1000)
                .setSocketTimeout(K5Constants.SOCKET_TIMEOUT_VALUE * 1000);

        RequestConfig config = builder.build();

        HttpClientBuilder httpClientBuilder
                = HttpClientBuilder.create().
                setDefaultRequestConfig(config);

        // The proxy is used only when a host is set and the port is positive; ParseXML gives port
        // 80 when the proxy URL names no port.
        if (clientConfig.getProxyHost() != null && clientConfig.getProxyPort() > 0) {
            HttpHost proxy = new HttpHost(clientConfig.getProxyHost(), clientConfig.getProxyPort());
            httpClientBuilder.setProxy(proxy);

            //Add Credentials if specified
            if (!isEmpty(clientConfig.getProxyUsername())
                    && !isEmpty(clientConfig.getProxyUsername())) {
                // The credentials are bound to an AuthScope of the proxy host and port, so they
                // are offered to the proxy only.
                org.apache.http.impl.client.BasicCredentialsProvider credentialsProvider
                        = new org.apache.http.impl.client.BasicCredentialsProvider();
                credentialsProvider.setCredentials(
                        new org.apache.http.auth.AuthScope(clientConfig.getProxyHost(), clientConfig.getProxyPort()),
                        new org.apache.http.auth.UsernamePasswordCredentials(
                                clientConfig.getProxyUsername(),
                                clientConfig.getProxyPassword()
                        )
                );

                httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            }

            // DefaultProxyRoutePlanner sends every request of this client through the proxy.
            org.apache.http.conn.routing.HttpRoutePlanner routePlanner
                    = new org.apache.http.impl.conn.DefaultProxyRoutePlanner(proxy);

            httpClientBuilder.setRoutePlanner(routePlanner);
        }

        // A new client is built on each call, and the caller owns it and must close it, as
        // getAuthToken does with try-with-resources.
        return httpClientBuilder.build();
    }
    
    /**
     * This method will gives us the Auth token to make API calls.
     * @param getNewToken
     * @param clientConfig
     * @return
     * @throws K5ObjectStorageException
     */
    public static synchronized String getAuthToken(boolean getNewToken, K5ClientConfiguration clientConfig) throws K5ObjectStorageException{
        
        logger.debug("Inside getAuthToken() ");
        // Starts from the cached token, which is returned as it is when no new one is requested
        // and the cached one has not expired.
        String token = K5Constants.AUTH_TOKEN;
        
        // getNewToken set to true forces a request even when the cached token is still valid; a
        // null token or expiry time also counts as invalid.
        if(getNewToken || !isTokenValid()){
            
            String url = "https://identity." +clientConfig.getRegion()+ ".cloud.global.fujitsu.com/v3/auth/tokens";
            HttpPost post = new HttpPost(url);
            // the client and its connections are closed when the request ends
            try (CloseableHttpClient client = K5Util.getHttpClient(clientConfig)) {
                StringEntity se = new StringEntity(getAuthPayload(clientConfig).toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(se);

                HttpResponse response = client.execute(post);
                
                //read token
                int statusCode = response.getStatusLine().getStatusCode();
                
                // Only 200 and 201 are accepted; any other status is thrown with its code, so a
                // 401 maps to ACCESS_DENIED in processException, and the catch below rethrows it
                // unchanged.
                if (response != null && (statusCode != 200 && statusCode != 201 )) {
                    String reasonPhrase = response.getStatusLine().getReasonPhrase();
                    logger.error("Failed in getAuthToken() : " + statusCode + " : " + reasonPhrase);
                    throw new K5ObjectStorageException(statusCode, reasonPhrase, null);
                }
                
                //get the response headers from client execution
                Header[] headers  = response.getAllHeaders();
                // Headers are copied by their exact name and a repeated name keeps its last value;
                // getString is case-sensitive and throws JSONException when "X-Subject-Token" is
                // absent, which the generic catch wraps.
                JSONObject resHeaders = new JSONObject();
                for(Header header : headers) {
                    resHeaders.put(header.getName(), header.getValue());
                }
                //read auth token details from header
                token = resHeaders.getString("X-Subject-Token");
                //Store in constant
                K5Constants.AUTH_TOKEN = token;

                //get the response body contents
                InputStream in = response.getEntity().getContent();
                // The body's token object carries issued_at and expires_at, which are stored as
                // strings and parsed only later by isTokenValid.
                String returnRes = K5ClientUtils.fromStreamToString(in);
                JSONObject jsonResponse = new JSONObject(returnRes);
                JSONObject tokenObj = jsonResponse.getJSONObject("token");
                //read the issue and expiry date of token
                String tokenIssueTime = tokenObj.getString("issued_at");
                String tokenExpiryTime = tokenObj.getString("expires_at");
                //Store in constant
                K5Constants.TOKEN_ISSUE_TIME = tokenIssueTime;
                K5Constants.TOKEN_EXPIRY_TIME = tokenExpiryTime;
                
                logger.debug("Token issue date " + tokenIssueTime);
                logger.debug("Token expire date " + tokenExpiryTime);
            } catch (K5ObjectStorageException e) {
                // Rethrown as is so the HTTP status code survives; the catch below wraps any other
                // failure, which then carries no such code.
                throw e;
            } catch (Exception e) {
                logger.error("Failed in getAuthToken() : ", e);
                throw new K5ObjectStorageException(e);
            }finally {
                // Runs on success and on failure, so the request's connection is released either
                // way.
                post.releaseConnection();
            }
        }
        
        // Logs only whether a token is present, never its value.
        logger.debug("Token :: " + (token != null ? "<present>" : "null"));
        return token;
    }
    
    /**
     * This function will check whether the existing auth token is valid or expired.
     * @return
     */
    private static synchronized boolean isTokenValid(){
        
        // Reads the token and expiry time that getAuthToken shares through the static K5Constants
        // fields.
        String authToken = K5Constants.AUTH_TOKEN;
        logger.debug("Auth Token :: " + (authToken != null ? "<present>" : "null"));
        String tokenExpiryTime = K5Constants.TOKEN_EXPIRY_TIME;
        logger.debug("Token Expiry :: " + tokenExpiryTime);
        
        // The expiry must match the pattern with exactly six fractional-second digits and a
        // literal Z, read as UTC; a value in any other form makes parseDateTime throw
        // IllegalArgumentException.
        if(authToken != null && tokenExpiryTime != null) {
            //format of token issue/expire date
            DateTimeFormatter formatter = DateTimeFormat
                    .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
                    .withZoneUTC();
            //parse the expire date format
            DateTime expiryDate = formatter.parseDateTime(tokenExpiryTime);
            //current date time
            DateTime now = DateTime.now().withZone(DateTimeZone.UTC);
            logger.debug("Current Time (in UTC) :: " + DateTimeFormat
                    .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
                    .print(now));
            
			//reuse the token if it has not expired yet
            if(expiryDate.isAfter(now)) {
                // There is no safety margin: a token that expires one second from now is still
                // reused.
                logger.debug("Token is valid!");
                return true;
            }
        }
        logger.debug("Token is not valid!");
        return false;
    }
    
    /**
     * This function will generate the json payload required for auth API
     * @param clientConfig
     * @return
     * @throws JSONException
     */
    private static JSONObject getAuthPayload(K5ClientConfiguration clientConfig) 
            throws JSONException {
        
        // Builds
        // {"auth":{"identity":{"password":{"user":{"name":user,"domain":{"name":contract},"password":pw}},"methods":["password"]},"scope":{"project":{"id":projectId}}}},
        // with the contract number serving as the user's domain name; org.json's put removes a key
        // when given null, so an unset setting drops its key.
        JSONObject finalJson;
        //set project id
        JSONObject idjson = new JSONObject();
        idjson.put("id", clientConfig.getProjectId());
        JSONObject projson = new JSONObject();
        projson.put("project", idjson);
        //set contract number
        JSONObject domainName = new JSONObject();
        domainName.put("name", clientConfig.getContractNumber());    
        JSONObject userdetjson = new JSONObject();
        //set user name, password and contarct number
        userdetjson.put("name", clientConfig.getUsername());
        userdetjson.put("domain", domainName);
        userdetjson.put("password", clientConfig.getPassword()); 
        JSONObject userjson = new JSONObject();
        userjson.put("user", userdetjson);  

		//generate json
        org.json.JSONArray methodsArray = new org.json.JSONArray();
        methodsArray.put("password");
        JSONObject identityjson = new JSONObject();
        identityjson.put("password", userjson);
        identityjson.put("methods", methodsArray);
        JSONObject authjson = new JSONObject();
        authjson.put("identity", identityjson);
        authjson.put("scope", projson);
        finalJson = new JSONObject();
        finalJson.put("auth", authjson);

        return finalJson;
    }
}
