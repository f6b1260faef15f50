/*
 * Setting names for the S3 client, each key string paired with a default value in the field that
 * follows it. The default fields are non-final statics, so other code can overwrite them at run
 * time.
 */
package com.ca.AmazonLibrary;

/**
 * Class has all constants related to S3API
 *
 */
public class CAS3Constants {
	
	public static final String SIGNER_OVERRIDE_KEY = "SIGNER_OVERRIDE";
	public static boolean SIGNER_OVERRIDE = true;
	
	public static final String SIGNERTYE_OVERRIDE_KEY = "SIGNERTYPE";
	public static String SIGNERTYE_OVERRIDE_VALUE = "S3SignerType";
	
	public static final String SET_STORAGECLASS_HEADER_KEY = "SET_STORAGECLASS_HEADER";
	public static boolean SET_STORAGECLASS_HEADER_VALUE = true;
	
	/**
	 * PART_SIZE_KEY and THREAD_COUNT_KEY are non-final, unlike the other keys, so their names can
	 * be reassigned as well.
	 */
	public static String PART_SIZE_KEY = "PART_SIZE";
	public static int PART_SIZE_VALUE = 25;
	
	public static String THREAD_COUNT_KEY = "THREAD_COUNT";
	public static int THREAD_COUNT_VALUE = 5;
	
	/**
	 * Only the key is declared here; no default field follows it.
	 */
	public static final String IS_MULTIPART_SUPPORTED_KEY = "IS_MULTIPART_SUPPORTED";
	
	// constants for client configuration
	public static final String SOCKET_TIMEOUT_KEY = "SOCKET_TIMEOUT";
	public static int SOCKET_TIMEOUT_VALUE = 300000;
	
	public static final String RETRY_COUNT_KEY = "RETRY_COUNT";
	public static int RETRY_COUNT_VALUE = 3;
	
	public static final String RETRY_SLEEP_TIME_KEY = "RETRY_SLEEP_TIME";
	public static int RETRY_SLEEP_TIME_VALUE = 1;
	
	public static final String APN_KEY = "APN";
	public static String APN_VALUE = "APN/1.0 Example Backup/6.5";

}
