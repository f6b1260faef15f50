/*
 * Holds shared settings for the storage plugin: setting-name keys paired with values, HTTP header
 * names and content types, the property names that mark an object's root, and the current token
 * state.
 */
package com.mimenex.plugin;

public class K5Constants {

	public static final String CONNECTION_TIMEOUT_KEY ="CONNECTION_TIMEOUT";
	/**
	 * Each *_KEY names a setting. Its *_VALUE is not final, so assigning it at runtime changes it
	 * for every user of the class.
	 */
	public static int CONNECTION_TIMEOUT_VALUE = 60;
	public static final String CONNECTION_REQUEST_TIMEOUT_KEY = "CONNECTION_REQUEST_TIMEOUT";
	public static int CONNECTION_REQUEST_TIMEOUT_VALUE = 60;
	public static final String SOCKET_TIMEOUT_KEY =   "SOCKET_TIMEOUT";
	public static int SOCKET_TIMEOUT_VALUE = 300;
	public static final String API_VERSION_KEY =     "API_VERSION";
	public static String API_VERSION_VALUE = "v1";
	public static final String RETRY_COUNT_KEY =      "RETRY_COUNT";
	public static int RETRY_COUNT_VALUE = 3;
	public static final String RETRY_SLEEP_TIME_KEY = "RETRY_SLEEP_TIME";
	public static int RETRY_SLEEP_TIME_VALUE = 1;
	
	/**
	 * A URL query suffix asking for a JSON response.
	 */
	public final static String FORMAT_JSON = "?format=json";
	
	public static final String HEADER_AUTH_TOKEN = "X-Auth-Token";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_ACCEPTS = "Accepts";
	
	/**
	 * Root property name of objects written before RootPropertyName_NEW.
	 */
	public static final String RootPropertyNameForK5 = "Ca-Root";
	public static final String METADATA_KEY = "X-Object-Meta-";


	public static final String RootPropertyNameOriginal = "CA_ROOT";
	/**
	 * CWriteObject writes this key. GetObjectSubList accepts it, RootPropertyNameForK5 or
	 * RootPropertyNameOriginal, ignoring case.
	 */
	public static final String RootPropertyName_NEW = "rootdir";
	/**
	 * These are volatile so that a token or time written by one thread is seen by the others; all
	 * three start as null.
	 */
	public static volatile String AUTH_TOKEN = null;
	public static volatile String TOKEN_ISSUE_TIME = null;
	public static volatile String TOKEN_EXPIRY_TIME = null;
	public static final long RETRY_SLEEP_TIME = 60000L;
	
	//Content Types
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
	

}
