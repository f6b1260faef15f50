/*
 * Obtains and caches an identity token for the object-storage client by posting a
 * password-authentication request built from the client configuration. The constructor copies the
 * credentials, domain, project id and region from the configuration. getAuthToken then either
 * returns the cached token while isTokenValid holds, or builds the JSON body with getAuthPayload
 * and sends it through a client from getHttpClient. On success it stores the token from the
 * X-Subject-Token header and the issue and expiry times from the response body. The token and its
 * times are instance state that later calls read.
 */
package com.mimenex.sdk;

import com.mimenex.plugin.K5ClientConfiguration;
import com.mimenex.plugin.K5Constants;
import com.mimenex.plugin.K5Util;

import java.io.InputStream;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.message.BasicHeader;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K5AuthRequest {
	private String name = new String("");
	private String domain = new String("");
	private String password = new String("");
	private String id = new String("");
	private String region = new String("");
	/**
	 * Stays null until the first successful request; isTokenValid needs both this and
	 * tokenExpiryTime to be set.
	 */
	private String token = null;
	private Date tokenIssueTime = null;
	private Date tokenExpiryTime = null;
	private K5ClientConfiguration clientConfig;
	
	private static final Logger logger = Logger.getLogger(K5AuthRequest.class);
	
	public String getName() {
		return name;	
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}

	/**
	 * Setters called after construction change the next payload, since getAuthPayload reads the
	 * fields each time it runs; region has no setter and is only set here.
	 */
	public K5AuthRequest(K5ClientConfiguration configuration) {	

		clientConfig = configuration;
		name = clientConfig.getUsername();
		domain = clientConfig.getContractNumber();
		password = clientConfig.getPassword();
		id = clientConfig.getProjectId();
		region = clientConfig.getRegion();		
	}

	/**
	 * Builds the body from the inside out, giving
	 * {"auth":{"identity":{"methods":["password"],"password":{"user":{"name":…,"domain":{"name":…},"password":…}}},"scope":{"project":{"id":…}}}},
	 * with the domain name taken from the contract number.
	 */
	public JSONObject getAuthPayload() throws JSONException {
		JSONObject idjson = new JSONObject();
		idjson.put("id", id);
		
		JSONObject projson = new JSONObject();
		projson.put("project", idjson);
		JSONObject domainName = new JSONObject();
		domainName.put("name", domain);
		JSONObject userdetjson = new JSONObject();
		userdetjson.put("name", name);
		userdetjson.put("domain", domainName);
		userdetjson.put("password", password);
		JSONObject userjson = new JSONObject();
		userjson.put("user", userdetjson);
		JSONArray methodsArray = new JSONArray();
		methodsArray.put("password");
		JSONObject identityjson = new JSONObject();
		identityjson.put("password", userjson);
		identityjson.put("methods", methodsArray);
		JSONObject authjson = new JSONObject();
		authjson.put("identity", identityjson);
		authjson.put("scope", projson);
		JSONObject finalJson = new JSONObject();
		finalJson.put("auth", authjson);
		return finalJson;
	}

	/**
	 * A token counts as valid only strictly before its expiry time; a token with no recorded
	 * expiry is treated as invalid.
	 */
	public boolean isTokenValid(){
		if (token != null && tokenExpiryTime != null) {
			Date currentDate = new Date();
			if (currentDate.before(tokenExpiryTime)) {
				return true;
			} 
		} 
		return false;
	}
	
	/**
	 * Passing true forces a new request even when the cached token is still valid; otherwise the
	 * cached token is returned without any network call.
	 */
	public String getAuthToken(boolean getNewToken) throws JSONException, K5ObjectStorageException {		
		if (getNewToken || !isTokenValid()) {
			
			// The region is inserted into the identity host name, so each region authenticates
			// against its own endpoint.
			String url = "https://identity." + region + ".cloud.global.fujitsu.com/v3/auth/tokens";
			HttpPost post = new HttpPost(url);
			// the client and its connections are closed when the request ends
			try (CloseableHttpClient client = getHttpClient()) {
				StringEntity se = new StringEntity(getAuthPayload().toString());
				se.setContentType(new BasicHeader("Content-Type", "application/json"));

				post.setEntity(se);
				HttpResponse response = client.execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				// Both 200 and 201 are accepted as success; any other status throws with that
				// status and its reason phrase.
				if (response != null && (statusCode == 200 || statusCode == 201)) {
					Header[] headers = response.getAllHeaders();
					JSONObject resHeaders = new JSONObject();
					for (Header header : headers) {
						resHeaders.put(header.getName(), header.getValue());
					}
					// keep the issued token out of the debug log
					JSONObject loggedHeaders = new JSONObject(resHeaders.toString());
					loggedHeaders.remove("X-Subject-Token");
					logger.debug(loggedHeaders);
					// getString throws a JSONException if the header is absent, and the generic
					// catch below wraps it. The header name must match exactly, because JSONObject
					// keys are case-sensitive.
					token = resHeaders.getString("X-Subject-Token");

					InputStream in = response.getEntity().getContent();
					String returnRes = K5ClientUtils.fromStreamToString(in);
					JSONObject jsonResponse = new JSONObject(returnRes);
                    
					JSONObject tokenObj = jsonResponse.getJSONObject("token");
					// The expiry time parsed here is what isTokenValid compares against the clock
					// on later calls.
					tokenIssueTime = K5ClientUtils.getDateFromString(tokenObj.getString("issued_at"));
					tokenExpiryTime = K5ClientUtils.getDateFromString(tokenObj.getString("expires_at"));
					
					logger.debug(returnRes);
				} else {
					String reasonPhrase = response.getStatusLine().getReasonPhrase();
					logger.error("Failed in getAuthToken() : " + statusCode + " : "+ reasonPhrase);
					throw new K5ObjectStorageException(statusCode, reasonPhrase, null);
				}
			} catch (K5ObjectStorageException e) {
				// keeps the HTTP status; any other failure is wrapped below
				throw e;
			} catch (Exception e) {
				logger.error("Failed in getAuthToken() : ", e);
				throw new K5ObjectStorageException(e);
			}
		}

		return token;
	}
	
	/**
	 * The timeout constants are multiplied by 1000 to give milliseconds, so a value of 30 becomes
	 * 30000 ms.
	 */
	private CloseableHttpClient getHttpClient() {
		RequestConfig.Builder builder = RequestConfig.custom().setConnectTimeout(K5Constants.CONNECTION_TIMEOUT_VALUE * 1000)
	    .setConnectionRequestTimeout(K5Constants.CONNECTION_REQUEST_TIMEOUT_VALUE * 1000)
	    .setSocketTimeout(K5Constants.SOCKET_TIMEOUT_VALUE * 1000);
		RequestConfig config = builder.build();
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create().setDefaultRequestConfig(config);
		
		// A proxy is used only when a host is set and the port is positive; otherwise requests go
		// directly to the endpoint.
		if (clientConfig.getProxyHost() != null && clientConfig.getProxyPort() > 0) {
			HttpHost proxy = new HttpHost(clientConfig.getProxyHost(), clientConfig.getProxyPort());
			httpClientBuilder.setProxy(proxy);
			if (!(K5Util.isEmpty(clientConfig.getProxyUsername()) || K5Util.isEmpty(clientConfig.getProxyUsername()))) {
				// Credentials are scoped to the proxy host and port, so they are offered only to
				// that proxy.
				BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(
				        new AuthScope(clientConfig.getProxyHost(), clientConfig.getProxyPort()),
				        new UsernamePasswordCredentials(clientConfig.getProxyUsername(), clientConfig.getProxyPassword()));
				httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
			}
			// The route planner sends every request from this client through the proxy.
			HttpRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
			httpClientBuilder.setRoutePlanner(routePlanner);
		} 
		return httpClientBuilder.build();
	}
}
