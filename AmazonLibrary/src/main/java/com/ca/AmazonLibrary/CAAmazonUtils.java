/*
 * Static helpers for an S3 storage plugin. They translate S3 region identifiers to display names
 * and display names to SDK Regions values, normalise object paths and bucket names, map S3 error
 * codes and network exceptions to ERRORID values, render stack traces as strings, and prune old
 * log files. The static initializer builds a per-VM log file name once, at class load, before any
 * method runs. clearOldLogFiles later keeps only the newest log files whose names start with the
 * same Amazon prefix. Calls share no state apart from the public static fields.
 */
package com.ca.AmazonLibrary;

import com.amazonaws.regions.Regions;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.mimenex.plugin.K5PluginLibrary;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.rmi.dgc.VMID;
import java.util.Arrays;
import java.util.Comparator;

import javax.net.ssl.SSLHandshakeException;

public class CAAmazonUtils {
	public static int MAX_KEYS_TRANSACTION = 1000;
	public static int MAX_WALRUS_SUPPORTED_SIZE = 224;
	public static String SZ_DELIMETER="/";
	public static final String RootPropertyName_OLD ="CA_ROOT";
	public static final String RootPropertyName_NEW ="rootdir";
	public static final String HashPropertyName ="CA_Hash";
	public static final String configurtionFolder = "\\Config\\";
	public static final String logFilePath = "/PlugIn/Amazon/Log/";
	private static String postfix;
	public static final String szlogFileName ;
	public static final String logFileName;
	public static long MaxS3ObjectSize; 
	
	static {
		// make the log file name unique per VM by appending the VMID,
		// with its ':' characters replaced by '-'.
		VMID vmid = new VMID();
		String strVMID = vmid.toString();
		// Everything after the last colon of the VMID string is dropped and the remaining colons
		// become hyphens, so a string shaped like "a:b:c" gives prefix "a:b", postfix "a-b" and
		// file name "Amazon-a-b.log".
		int lastColon = strVMID.lastIndexOf(":");
		String prefix = strVMID.substring(0, lastColon);
		postfix = prefix.replaceAll(":", "-");
		// szlogFileName carries the relative log folder, while logFileName is the bare name; both
		// end in the same per-VM postfix.
		szlogFileName= logFilePath + "Amazon" + "-" + postfix  + ".log";
		logFileName = "Amazon" + "-" + postfix  + ".log";
		// Math.pow returns 1073741824.0, which is cast to long before the multiplication, so 5 *
		// 1073741824 = 5368709120 bytes is computed in long; in int arithmetic the product would
		// overflow past 2147483647.
		MaxS3ObjectSize = 5 * (long)Math.pow(2, 30);
	}

	//Global Region Details supported
	public static final String szEUorpeRegion = "s3-eu-west-1.amazonaws.com";
	public static final String szUSWestRegion = "s3-us-west-1.amazonaws.com";
	public static final String szSingaporeRegion = "s3-ap-southeast-1.amazonaws.com";
    public static final String szUSStandardRegion = "s3.amazonaws.com";
    public static final String szUSWestOrgeonRegion = "s3-us-west-2.amazonaws.com";
    public static final String szAPTokyoRegion = "s3-ap-northeast-1.amazonaws.com";
    public static final String szSAEastRegion = "s3-sa-east-1.amazonaws.com";
    public static final String szUsGovWest1 = "s3-us-gov-west-1.amazonaws.com";
    public static final String szEuCentral1 = "s3-eu-central-1.amazonaws.com";
    public static final String szApSoutheast2 = "s3-ap-southeast-2.amazonaws.com";
    public static final String szApNortheast2 = "s3-ap-northeast-2.amazonaws.com";
    /**
     * Unlike the other endpoints, which follow the "s3-<region>.amazonaws.com" form, the Beijing
     * host uses "s3." followed by the region and a ".com.cn" suffix.
     */
    public static final String szCnNorth1 = "s3.cn-north-1.amazonaws.com.cn";
    public static final String szUSEASTOhio = "s3-us-east-2.amazonaws.com";
    public static final String szEUWestLondon = "s3-eu-west-2.amazonaws.com";
    public static final String szAPSounthMumbai = "s3-ap-south-1.amazonaws.com";
    public static final String szCandaCentral = "s3-ca-central-1.amazonaws.com";
    
    /**
     * Case-insensitive lookup from an S3 region identifier to the display name that GetAmzRegion
     * accepts. The legacy location values "EU" and "US" map like "eu-west-1" and "us-east-1". An
     * unmatched name returns an empty result, which GetAmzRegion then turns into US_EAST_1; for
     * example "eu-west-1" becomes "EU_Ireland" and then EU_WEST_1.
     */
    public static String ConvertRegiontoCCI(String regionName){
		String szRegion =""; 
		if(regionName.compareToIgnoreCase("ap-southeast-1") ==0)
			szRegion = "AP_Singapore";
		else if(regionName.compareToIgnoreCase("EU") == 0)
			szRegion = "EU_Ireland";
		else if(regionName.compareToIgnoreCase("eu-west-1") == 0)
				szRegion = "EU_Ireland";
		else if(regionName.compareToIgnoreCase("us-west-1") == 0)
			szRegion = "US_West(Northern California)";
		else if(regionName.compareToIgnoreCase("US") == 0)
			szRegion = "US_Standard";
		else if(regionName.compareToIgnoreCase("us-east-1") == 0)
			szRegion = "US_Standard";
		else if(regionName.compareToIgnoreCase("ap-northeast-1") == 0)
			szRegion = "AP_Tokyo";
		else if(regionName.compareToIgnoreCase("us-west-2") == 0)
			szRegion = "US_West(Oregon)";
		else if(regionName.compareToIgnoreCase("sa-east-1") == 0)
			szRegion = "SA_East(Sao Paulo)";
		else if(regionName.compareToIgnoreCase("us-gov-west-1") == 0)
			szRegion = "US_GovCloud";
		else if(regionName.compareToIgnoreCase("eu-central-1") == 0)
			szRegion = "EU_Frankfurt";
		else if(regionName.compareToIgnoreCase("ap-southeast-2") == 0)
			szRegion = "AP_Sydney";
		else if(regionName.compareToIgnoreCase("ap-northeast-2") == 0)
			szRegion = "AP_Seoul";
		else if(regionName.compareToIgnoreCase("cn-north-1") == 0)
			szRegion = "CN_Beijing";
		else if(regionName.compareToIgnoreCase("ca-central-1") == 0)
				szRegion = "CA_Central";
		else if(regionName.compareToIgnoreCase("ap-south-1") == 0)
			szRegion = "AP_Mumbai";
		else if(regionName.compareToIgnoreCase("eu-west-2") == 0)
			szRegion = "EU_London";
		else if(regionName.compareToIgnoreCase("us-east-2") == 0)
			szRegion = "US_East_2";
			
	  return szRegion;
	}
    
    /**
     * Reverse of ConvertRegiontoCCI, matching display names case-insensitively. It starts from
     * US_EAST_1, so any unrecognised name silently selects that region rather than failing.
     */
    public static Regions GetAmzRegion(String regionName) {
		Regions region = Regions.US_EAST_1;
		 if(regionName.compareToIgnoreCase("AP_Singapore") ==0)
			 region = Regions.AP_SOUTHEAST_1;
		 else if(regionName.compareToIgnoreCase("EU_Ireland") == 0)
			 region = Regions.EU_WEST_1;
		 else if(regionName.compareToIgnoreCase("US_West(Northern California)") == 0)
			 region = Regions.US_WEST_1;
		 else if(regionName.compareToIgnoreCase("US_Standard") == 0)
			 region = Regions.US_EAST_1;
		 else if(regionName.compareToIgnoreCase("AP_Tokyo") == 0)
			 region = Regions.AP_NORTHEAST_1;
		 else if(regionName.compareToIgnoreCase("US_West(Oregon)") == 0)
			 region = Regions.US_WEST_2;
		 else if(regionName.compareToIgnoreCase("SA_East(Sao Paulo)") == 0)
			 region = Regions.SA_EAST_1;
		 else if(regionName.compareToIgnoreCase("US_GovCloud") == 0)
			 region = Regions.GovCloud;
		 else if(regionName.compareToIgnoreCase("EU_Frankfurt") == 0)
			 region = Regions.EU_CENTRAL_1;
		 else if(regionName.compareToIgnoreCase("AP_Seoul") == 0)
			 region = Regions.AP_NORTHEAST_2;
		 else if(regionName.compareToIgnoreCase("AP_Sydney") == 0)
			 region = Regions.AP_SOUTHEAST_2;
		 else if(regionName.compareToIgnoreCase("CN_Beijing") == 0)
			 region = Regions.CN_NORTH_1;
		 else if(regionName.compareToIgnoreCase("AP_Mumbai") == 0)
			 region = Regions.AP_SOUTH_1;
		 else if(regionName.compareToIgnoreCase("EU_London") == 0)
			 region = Regions.EU_WEST_2;
		 else if(regionName.compareToIgnoreCase("CA_Central") == 0)
			 region = Regions.CA_CENTRAL_1;
		 else if(regionName.compareToIgnoreCase("US_East_2") == 0)
			 region = Regions.US_EAST_2;
		 
		return region;
	}   
    
	/**
	 * Turns backslashes into slashes, then lowercases the whole key, so "Dir\\Sub\\File.TXT"
	 * becomes "dir/sub/file.txt"; keys differing only in case collapse to one.
	 */
	public static String StringConversionforS3(String pathName) {
		// replace the \ with '/' in path
		String tr = pathName.replace('\\', '/');
		return tr.toLowerCase();
	}
	
	/**
	 * The '~' substitution runs before the separator and case changes: with useOldDecoding
	 * "a~B\\c" becomes "a#b/c", otherwise it becomes "a>b/c".
	 */
	public static String StringConversionforWalrus(String pathName, boolean useOldDecoding) {
		if (useOldDecoding)
		    pathName = pathName.replace('~', '#');
		else
			pathName = pathName.replace('~', '>');
		
		// replace the \ with '/' in path
		String tr = pathName.replace('\\', '/');
		return tr.toLowerCase();
	}
	
	
	public static String StringConversionforBucket(String bucketName) {
		return bucketName.toLowerCase();
	}
	
	
	 /**
	  * Exact, case-sensitive match of an S3 error code string. Several codes fall into the same
	  * ERRORID, for example the signature, access key and sign-up failures all give
	  * PROVIDER_ACCOUNTERROR, and any code not listed gives PROVIDERERROR.
	  */
	 public static ERRORID GetPlugInError(String szError)
	    {
	    	ERRORID retError = ERRORID.PROVIDERERROR;
	    	if (szError.equals("AccessDenied")) {
				retError = ERRORID.PROXYAUTHENTICATIONERROR;
	    	}
			else if(szError.equals("AccountProblem")) {
	    		retError = ERRORID.PROVIDER_ACCOUNTERROR;
	    	}
			else if(szError.equals("SignatureDoesNotMatch") || szError.equals("InvalidAccessKeyId") || szError.equals("NotSignedUp")) {
				retError = ERRORID.PROVIDER_ACCOUNTERROR;
			}
			else

			if(szError.equals("NoSuchKey")) {
				retError = ERRORID.OBJECTNOTPRESENT;
			}
			else if(szError.equals("NoSuchBucket")) {
				retError = ERRORID.BUCKET_NOT_EXISTED;
			}
			else if(szError.equals(("InvalidBucketName"))) {
				retError = ERRORID.INVALID_BUKET_NAME;
			}
			else if(szError.equals("NotImplemented") || szError.equals("MethodNotAllowed")) {
				retError = ERRORID.PROVIDER_NOTSUPPORTED;
			}
			else if(szError.equals("BadDigest")) {
				retError = ERRORID.RETRY;
			}
			else if(szError.equals("BucketAlreadyExists")) {
				retError = ERRORID.BUCKET_EXISTED;
			}
			else if(szError.equals("CredentialsNotSupported")) {
				retError = ERRORID.PROVIDER_ACCOUNTERROR;
			}
			else if(szError.equals("RequestTimeTooSkewed")) {
				// The difference between the request time and the current time is too large
				retError = ERRORID.REQ_TIME_TOOSKEWED;
			}
			else if(szError.equals("EntityTooLarge") || szError.equals("EntityTooSmall")) {
	    		retError = ERRORID.OBJECTMAXSIZE_EXCEEDED;
	    	}
			else if(szError.equals("KeyTooLong")) {
        		retError = ERRORID.OBJECTNAME_TOOLONG;
	    	}
			else if(szError.equals("MetadataTooLarge")|| szError.equals("MaxMessageLengthExceeded")) {
        		retError = ERRORID.OBJECT_METADATA_LARGE;
	    	}
			else if(szError.equals("TooManyBuckets")) {
	    		retError = ERRORID.TOO_MANY_BKTS;
	    	}
			else {
	    		retError = ERRORID.PROVIDERERROR;
	    	}
	    	return retError;
	    }
	    
	   /**
	    * Classifies only the direct cause of the exception, not the exception itself. A null cause
	    * fails every instanceof test and yields HTTPERROR, as does any cause type not listed.
	    */
	   public static ERRORID GetPlugInError(Exception szError)
	    {
		   ERRORID retError = ERRORID.PROVIDERERROR;
		   Throwable thrObj = szError.getCause();	
		   	if (thrObj instanceof ConnectException || thrObj instanceof PortUnreachableException) {
			   retError = ERRORID.HTTP_CONNECT_FAILED;
		   } else if (thrObj instanceof NoRouteToHostException) {
			   retError = ERRORID.NETWORK_ERROR;
		   } else if (thrObj instanceof SSLHandshakeException) {
			   retError = ERRORID.HTTP_CONNECT_FAILED;
		   } else if (thrObj instanceof URISyntaxException) {
				retError = ERRORID.INVALID_BUKET_NAME;
		   } else if (thrObj instanceof UnknownHostException ) {
				retError = ERRORID.NETWORK_ERROR;
		   } else {
				retError = ERRORID.HTTPERROR;
		   }  
	    	return retError;
	    }
	   
	   /**
	    * The three overloads format identically, writing printStackTrace output into a
	    * StringWriter; Java picks the most specific overload by the argument's static type.
	    */
	   public static String AmazonPrintStacTrace(RuntimeException ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			return sw.toString();
		}
		
		public static String AmazonPrintStacTrace(CCloudException ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			return sw.toString();
		}
		
		public static String AmazonPrintStacTrace(Throwable ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			return sw.toString();
		}
		
		/**
		 * A string of only whitespace counts as empty, as does null.
		 */
		public static boolean isEmpty(String str) {
			return str == null || str.trim().length() == 0;
		}
		
		/**
		 * An empty pLogFilePath makes the method fall back to installationPath followed by the
		 * relative log folder. A missing directory returns without deleting anything.
		 */
		public static void clearOldLogFiles(String installationPath, String pLogFilePath) {
			String logPath;
			if(pLogFilePath.length() == 0) {
	        	logPath = installationPath + logFilePath;
			}
			else {
				logPath = pLogFilePath;
			}
			File file = new File(logPath);
			if (!file.exists())
				return;
			// Matches names starting with "Amazon" that contain ".log" anywhere after that prefix,
			// so rotated names such as "Amazon-x.log.1" are included too.
			File[] logFiles = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith("Amazon"))
						return name.indexOf(".log") > 0;
					return false;
				}
			});
	
			// newest first
			Arrays.sort(logFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// Long.compare avoids the overflow that subtracting two long timestamps and
					// casting to int could cause.
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
			});
	
			int logFileNumber = logFiles.length;
			if (logFileNumber > K5PluginLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER) {
				// With the list sorted newest first, indexes from the backup limit upward are the
				// oldest; with a limit of 5 and 8 files, indexes 5, 6 and 7 are deleted. A failed
				// delete is ignored and the loop moves on.
				for (int i = K5PluginLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER; i < logFileNumber; i++) {
					// delete the old file
					if (logFiles[i].delete()) {
					}
				}
			}
		}
}
