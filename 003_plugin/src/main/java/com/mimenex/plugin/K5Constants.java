package com.mimenex.plugin;

public class K5Constants {
    // Configuration keys with their default values
    public static final String CONNECTION_TIMEOUT_KEY          = "CONNECTION_TIMEOUT";
    /**
     * The *_VALUE defaults are not final, so assigning one changes it for the whole process.
     */
    public static int CONNECTION_TIMEOUT_VALUE = 60;

    public static final String CONNECTION_REQUEST_TIMEOUT_KEY  = "CONNECTION_REQUEST_TIMEOUT";
    public static int CONNECTION_REQUEST_TIMEOUT_VALUE = 60;
    
    public static final String SOCKET_TIMEOUT_KEY              = "SOCKET_TIMEOUT";
    public static int SOCKET_TIMEOUT_VALUE = 300;

    public static final String API_VERSION_KEY                 = "API_VERSION";
    public static String  API_VERSION_VALUE = "v1";      // default to v1

    public static final String RETRY_COUNT_KEY                 = "RETRY_COUNT";
    public static int RETRY_COUNT_VALUE = 3;             // default to 3

    public static final String RETRY_SLEEP_TIME_KEY            = "RETRY_SLEEP_TIME";
    public static int RETRY_SLEEP_TIME_VALUE = 1;        // default to 1

    /**
     * This begins with "?", so it can only be appended to a URL that has no query string yet.
     */
    public static final String FORMAT_JSON                     = "?format=json"; 

    // Header keys
    public static final String HEADER_AUTH_TOKEN               = "X-Auth-Token";
    public static final String HEADER_CONTENT_TYPE             = "Content-Type";
    public static final String HEADER_ACCEPTS                  = "Accepts";

    // Root property names
    public static final String RootPropertyNameForK5           = "Ca-Root";
    /**
     * This ends with "-", so a key is appended directly. For example, rootdir gives
     * X-Object-Meta-rootdir.
     */
    public static final String METADATA_KEY                    = "X-Object-Meta-";
    public static final String RootPropertyNameOriginal        = "CA_ROOT";
    /**
     * CWriteObject writes this key. GetObjectSubList accepts this key or RootPropertyNameForK5,
     * ignoring case.
     */
    public static final String RootPropertyName_NEW            = "rootdir";

    // Token information is shared across all K5 clients
    // The values are volatile so that every client object sees the latest token
    public static volatile String AUTH_TOKEN = null;
    /**
     * Each field is volatile on its own, so reading all three together is not atomic.
     */
    public static volatile String TOKEN_ISSUE_TIME = null;
    public static volatile String TOKEN_EXPIRY_TIME = null;
        
    //Retry Parameters
    public static final long         RETRY_SLEEP_TIME                 = 60 * 1000;
    public static final String       CONTENT_TYPE_JSON                = "application/json";
    public static final String       CONTENT_TYPE_OCTET_STREAM        = "application/octet-stream";
}
