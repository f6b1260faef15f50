/*
 * Exposes K5Library's object, cached-object, container and account operations through the plug-in
 * interface's result types. K5Init is the set-up step: it records the installation path, points
 * log4j at a log file whose name is fixed once per JVM by the static initializer, copies timeout
 * and retry overrides into the static K5Constants fields, then calls the client's init. The other
 * methods build a result object, convert CPluginMetaData arrays to or from a JMetaDataList where
 * metadata is involved, and call the client with StringBuilder or RefObject out-parameters. Most
 * of them copy an out-parameter into the result only when the client returned NOERROR.
 */
package com.mimenex.plugin;

import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.CErrorValue;
import com.ca.CACloudPluginInterface.CloudPluginCapabilities;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.Bucket;
import com.ca.CACloudPluginInterface.common.CCreateFnValue;
import com.ca.CACloudPluginInterface.common.CGDefaultObjSizeRangeValue;
import com.ca.CACloudPluginInterface.common.CGObjectMetaDataFnValue;
import com.ca.CACloudPluginInterface.common.CGetAccountSizeValue;
import com.ca.CACloudPluginInterface.common.CGetObjectMetaData;
import com.ca.CACloudPluginInterface.common.CIsObjectExistFnValue;
import com.ca.CACloudPluginInterface.common.CObjectPropertyValue;
import com.ca.CACloudPluginInterface.common.CObjectSubListElement;
import com.ca.CACloudPluginInterface.common.CPluginInitData;
import com.ca.CACloudPluginInterface.common.CPluginMetaData;
import com.ca.CACloudPluginInterface.common.CRObjectByNameFnValue;
import com.ca.CACloudPluginInterface.common.CReadObjectFnValue;
import com.ca.CACloudPluginInterface.common.CRetGetSubMetaDataList;
import com.ca.CACloudPluginInterface.common.CUniqueAccountValue;
import com.ca.CACloudPluginInterface.common.CWObjectHandleFnValue;
import com.ca.CACloudPluginInterface.common.ListBuckets;
import com.ca.CACloudPluginInterface.common.ListRegions;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.dgc.VMID;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Adapter between the plug-in interface types and K5Library. Each public method wraps the client's
 * ERRORID in the matching result object and turns exceptions into UNKNOWN_ERROR instead of
 * throwing. Most of them log through the logger field, which K5Init points at this instance's
 * log file.
 */
public class K5PluginLibrary {
	public static final int DEFAULT_AMAZON_LOG_MAX_BACKUP_NUMBER = 30;
	public static int AMAZON_LOG_MAX_BACKUP_NUMBER = DEFAULT_AMAZON_LOG_MAX_BACKUP_NUMBER;
	/**
	 * Joined with the per-JVM postfix in the static initializer to form the log file name.
	 */
	public static final String LOG_FILE_PREFIX = "FujitsuK5";
	public static final String LOG_FILE_FLAG = ".log";
	public static final String PROPERTIES_FILE_NAME = "AmazonPlugin.properties";
	public static final String PROP_KEY_MAX_BACKUPINDEX = "amazon.log.MaxBackupNumber";

	/**
	 * One client per instance, created by both constructors. Every operation except GetRegions and
	 * GetDefaultObjectSizeRange goes through it.
	 */
	private K5Library k5Client;
	/**
	 * Starts as the class logger under log4j's current set-up. configLogger fetches it again after
	 * reconfiguring log4j.
	 */
	private Logger logger = Logger.getLogger(K5PluginLibrary.class);
	/**
	 * Base for the Config directory and the default log location. Set by the init-data constructor
	 * and set again by K5Init.
	 */
	private String m_SzInstallationPath;
	/**
	 * Directory supplied through CPluginInitData. When it is empty or null, configLogger sets it
	 * to the installation path.
	 */
	private String m_LogFilePath;
	/**
	 * Unique per JVM, so plug-in processes that share an installation write to separate log files.
	 */
	private static String postfix = "";
	/**
	 * Relative to the installation path. The leading slash lets it be appended directly to
	 * m_SzInstallationPath.
	 */
	public static final String logFilePath = "/PlugIn/FujitsuK5/Log/";
	/**
	 * Full relative path used when no log directory was supplied, for example
	 * "/PlugIn/FujitsuK5/Log/FujitsuK5-<postfix>.log".
	 */
	public static final String szlogFileName;
	/**
	 * Bare file name used when a log directory was supplied through CPluginInitData.
	 */
	public static final String logFileName;
	static {
		// A VMID is unique to the JVM that creates it, so its text serves as a distinguishing
		// suffix for the log file name.
		VMID vmid = new VMID();
		String strVMID = vmid.toString();
		// Drops the text after the last colon and turns the remaining colons into hyphens so the
		// result can sit inside a file name; for example "a:b:c" becomes "a-b".
		int lastColon = strVMID.lastIndexOf(":");
		String s = strVMID.substring(0, lastColon);
		postfix = s.replaceAll(":", "-");
		szlogFileName = logFilePath + LOG_FILE_PREFIX + "-" + postfix
				+ LOG_FILE_FLAG;
		logFileName = LOG_FILE_PREFIX + "-" + postfix + LOG_FILE_FLAG;
	}

	/**
	 * Points the log4j appender "logout" at this instance's log file and sets up the logger.
	 * m_SzInstallationPath must already be set, because both the config file path and the default
	 * log path are built from it. Any exception is printed to standard error and swallowed, and the
	 * logger keeps log4j's existing set-up.
	 */
	private void configLogger() {
		try {

			String strLog4jConfigFile = m_SzInstallationPath + "/Config/"
					+ "log4j-FujitsuK5.properties";

			// The File object is used only to print the absolute config path to standard output.
			File f = new File(strLog4jConfigFile);
			System.out.println(f.getAbsolutePath());
			String filepath = m_SzInstallationPath + szlogFileName;
			Properties props = new Properties();
			// If the log4j config file cannot be opened, the exception skips everything below.
			// log4j then stays unconfigured by this method and m_LogFilePath is not defaulted.
			try (InputStream inputStream = new FileInputStream(strLog4jConfigFile)) {
				props.load(inputStream);
			}

			// Java Plug-in will pass us the direcotry
			if (m_LogFilePath != null && (0 != m_LogFilePath.length())) {
				// With logFilePath "/var/log" this gives "/var/log/FujitsuK5-<postfix>.log"
				// instead of the path under the installation directory.
				filepath = m_LogFilePath + "/" + logFileName;
			} else {
				// default to the HomePath
				m_LogFilePath = m_SzInstallationPath;
			}
			// Overrides whatever file the loaded config names for the "logout" appender, so this
			// JVM writes to its own file.
			props.setProperty("log4j.appender.logout.File", filepath);
			System.out.println(filepath);
			PropertyConfigurator.configure(props);
			// Fetched again after configure so later calls log through the newly configured
			// appenders.
			logger = Logger.getLogger(K5PluginLibrary.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves both paths null. K5Init later supplies the installation path, and with no log
	 * directory configLogger uses the default path under it.
	 */
	public K5PluginLibrary() {
		k5Client = new K5Library();
	}

	/**
	 * Keeps the host's home path and log directory for configLogger. The client is created here,
	 * but its init happens only in K5Init.
	 */
	public K5PluginLibrary(CPluginInitData pluginInitData) {
		m_SzInstallationPath = pluginInitData.homePath;
		m_LogFilePath = pluginInitData.logFilePath;
		k5Client = new K5Library();
	}

	/**
	 * Returns NOERROR only if the client's init does. A failure anywhere before that, including
	 * loading properties, becomes UNKNOWN_ERROR.
	 */
	public CErrorValue K5Init(String configXML, String szInstallationPath) {

		CErrorValue errorValue = new CErrorValue();
		errorValue.ErrorId = ERRORID.NOERROR;
		try {
			// Must be set before configLogger and loadProperties, since both build paths from it.
			m_SzInstallationPath = szInstallationPath;
			// Runs before the first log call so the messages of this run land in the per-JVM file.
			configLogger();
			logger.debug("K5Init is called");
			logger.debug("loading FujitsuK5.properties");
			// Runs before the client's init, so the overrides are already in K5Constants when init
			// is called.
			loadProperties();
			errorValue.ErrorId = k5Client.init(configXML, szInstallationPath);

		} catch (Exception e) {
			logger.error(e);
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("K5Init is ended : " + errorValue.ErrorId);
		return errorValue;
	}

	/**
	 * Overrides K5Constants defaults from Config/FujitsuK5.properties. A missing file keeps every
	 * default, and an absent or empty key keeps that one default. These are static fields, so the
	 * values apply to every instance in the JVM.
	 */
	private void loadProperties() {
		String propFilePath = m_SzInstallationPath + "/Config/"
				+ "FujitsuK5.properties";
		try {
			File file = new File(propFilePath);
			// A missing file is skipped silently; the catch below only logs failures to read or
			// parse.
			if (file.exists()) {
				Properties prop = new Properties();
				try (FileInputStream fis = new FileInputStream(file)) {
					prop.load(fis);
				}
				// Connection Timeout
				if (!K5Util.isEmpty(prop
						.getProperty(K5Constants.CONNECTION_TIMEOUT_KEY))) {
					// Integer.parseInt throws on text such as "30s". The catch then logs it, and
					// keys after this one are not applied while earlier ones keep their new
					// values.
					K5Constants.CONNECTION_TIMEOUT_VALUE = Integer
							.parseInt(prop
									.getProperty(K5Constants.CONNECTION_TIMEOUT_KEY));
				}

				// Connection Request Timeout
				if (!K5Util.isEmpty(prop
						.getProperty(K5Constants.CONNECTION_REQUEST_TIMEOUT_KEY))) {
					K5Constants.CONNECTION_REQUEST_TIMEOUT_VALUE = Integer
							.parseInt(prop
									.getProperty(K5Constants.CONNECTION_REQUEST_TIMEOUT_KEY));
				}

				// Socket Timeout
				if (!K5Util.isEmpty(prop
						.getProperty(K5Constants.SOCKET_TIMEOUT_KEY))) {
					K5Constants.SOCKET_TIMEOUT_VALUE = Integer.parseInt(prop
							.getProperty(K5Constants.SOCKET_TIMEOUT_KEY));
				}

				// API version
				if (!K5Util.isEmpty(prop
						.getProperty(K5Constants.API_VERSION_KEY))) {
					K5Constants.API_VERSION_VALUE = prop
							.getProperty(K5Constants.API_VERSION_KEY);
				}

				// Retry Count
				if (!K5Util.isEmpty(prop
						.getProperty(K5Constants.RETRY_COUNT_KEY))) {
					K5Constants.RETRY_COUNT_VALUE = Integer.parseInt(prop
							.getProperty(K5Constants.RETRY_COUNT_KEY));
				}

				// Retry sleep time
				if (!K5Util.isEmpty(prop
						.getProperty(K5Constants.RETRY_SLEEP_TIME_KEY))) {
					K5Constants.RETRY_SLEEP_TIME_VALUE = Integer.parseInt(prop
							.getProperty(K5Constants.RETRY_SLEEP_TIME_KEY));
				}
			}
		} catch (Exception e) {
			logger.error("Failed to load FujitsuK5.properties : ", e);
		}
	}

	/**
	 * Passes the client's deInit result through; an exception becomes UNKNOWN_ERROR.
	 */
	public CErrorValue K5DeInit() {
		CErrorValue errorValue = new CErrorValue();
		try {
			logger.debug("K5DeInit is called");
			errorValue.ErrorId = k5Client.deInit();
			logger.debug("K5DeInit is Ended : " + errorValue.ErrorId);
		} catch (Exception e) {
			logger.error(e);
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		return errorValue;
	}

	/**
	 * The same as the two-argument form with null metadata, so the client's createObject without
	 * metadata is used.
	 */
	public CCreateFnValue CreateObject(String objName) {
		logger.debug("CreateObject without metadata is called");
		return CreateObject(objName, null);
	}

	/**
	 * On NOERROR, objHandle holds the handle the client wrote into the StringBuilder. A failed
	 * metadata conversion skips the client call and returns the conversion's error.
	 */
	public CCreateFnValue CreateObject(String objName,
			CPluginMetaData[] metadata) {
		CCreateFnValue returnValue = new CCreateFnValue();
		try {
			StringBuilder objectHandle = new StringBuilder();
			if (metadata == null) {
				returnValue.errorValue.ErrorId = k5Client.createObject(objName,
						objectHandle);
			} else {
				logger.debug("CreateObject with metadata is called");
				JMetaDataList jmetaDta = new JMetaDataList();
				// Turns the plug-in array into a name-to-value map. A null entry or field makes
				// the conversion fail, which stops the create.
				returnValue.errorValue.ErrorId = convertJNIMDataObjecttoJava(
						metadata, jmetaDta);
				if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
					returnValue.errorValue.ErrorId = k5Client.createObject(
							objName, jmetaDta, objectHandle);
				}
			}

			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.objHandle = objectHandle.toString();
			}
			logger.debug("CreateObject is Ended : "
					+ returnValue.errorValue.ErrorId);
		} catch (Exception e) {
			logger.error(e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		return returnValue;
	}

	/**
	 * Reuses CCreateFnValue, so on success the region name comes back in objHandle rather than an
	 * object handle.
	 */
	public CCreateFnValue GetBucketRegion(String bucketName) {
		CCreateFnValue returnValue = new CCreateFnValue();
		try {
			StringBuilder objectHandle = new StringBuilder();
			logger.debug("GetBucketRegion is called");
			returnValue.errorValue.ErrorId = k5Client.getBucketRegion(
					bucketName, objectHandle);
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.objHandle = objectHandle.toString();
			}
		} catch (Exception e) {
			logger.error("Failed in GetBucketRegion() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("GetBucketRegion is Ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Writes to an already opened or created handle. The client's ERRORID passes through
	 * unchanged.
	 */
	public CErrorValue WriteObject(String objHandle, byte[] buffer, long size) {
		CErrorValue errorValue = new CErrorValue();
		try {
			logger.debug("WriteObject is called");
			logger.debug(String.format("ObjectName : %s, Size : %s", objHandle,
					size));
			errorValue.ErrorId = k5Client.writeObject(objHandle, buffer, size);
		} catch (Exception e) {
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in WriteObject() : ", e);
		}
		logger.debug("WriteObject is ended : " + errorValue.ErrorId);
		return errorValue;
	}

	/**
	 * Sets one key/value pair on the object behind the handle; the client's result is returned as
	 * is.
	 */
	public CErrorValue SetObjectMetaData(String objHandle, String szKey,
			String value) {
		logger.debug("SetObjectMetaData is called");
		CErrorValue errorValue = new CErrorValue();
		try {
			logger.debug("Prperty:-" + szKey + " Value" + value);
			errorValue.ErrorId = k5Client
					.setObjectMetaData(objHandle, szKey, value);
		} catch (Exception e) {
			logger.error("Failed in SetObjectMetaData() : " + e);
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("SetObjectMetaData is ended : " + errorValue.ErrorId);

		return errorValue;
	}

	/**
	 * Treats the preceding writes as successful.
	 */
	public CErrorValue CloseObject(String objHandle) {
		return CloseObject(objHandle, true);
	}

	/**
	 * isWriteSuccess goes to the client unchanged, so the caller decides whether the close
	 * completes a successful write.
	 */
	public CErrorValue CloseObject(String objHandle, boolean isWriteSuccess) {
		logger.debug("CloseObject is called");

		CErrorValue errorValue = new CErrorValue();
		try {
			logger.debug("CloseObject Handle : " + objHandle);
			errorValue.ErrorId = k5Client.closeObject(objHandle, isWriteSuccess);
		} catch (Exception e) {
			logger.error("Failed in CloseObject() : " + e);
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;

		}
		logger.debug("CloseObject is ended : " + errorValue.ErrorId);
		return errorValue;
	}

	/**
	 * Opens without multipart.
	 */
	public CCreateFnValue OpenObject(String objName) {
		return OpenObject(objName, false);
	}

	/**
	 * On NOERROR the handle the client wrote into the StringBuilder becomes objHandle; otherwise
	 * objHandle is left as the result object set it.
	 */
	public CCreateFnValue OpenObject(String objName, boolean useMultipart) {
		logger.debug("OpenObject is called");
		CCreateFnValue returnValue = new CCreateFnValue();
		try {
			StringBuilder objectHandle = new StringBuilder();
			returnValue.errorValue.ErrorId = k5Client.openObject(objName,
					objectHandle, useMultipart);
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.objHandle = objectHandle.toString();
			}
		} catch (Exception e) {
			logger.error("Failed in OpenObject() : " + e.getMessage());
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("OpenObject is ended : " + returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * A null buffer returns without calling the client, leaving sizeRead and the error value as
	 * the new result object set them.
	 */
	public CReadObjectFnValue ReadObject(String objHandle, byte[] buffer,
			long size, long offset) {
		CReadObjectFnValue returnValue = new CReadObjectFnValue();
		try {
			if (buffer != null) {
				logger.debug("ReadObject is called  for handle : " + objHandle);
				logger.debug(String.format("Size = %s, Offset = %s", size,
						offset));

				// Carries the requested size into the client and the number of bytes read back
				// out, for example in 4096 and out 1000 near the end of an object.
				RefObject<Long> refSize = new RefObject<Long>(size);
				returnValue.errorValue.ErrorId = k5Client.readObject(objHandle,
						buffer, offset, refSize);
				returnValue.sizeRead = refSize.argvalue;
				logger.debug("ReadObject size read :  " + returnValue.sizeRead);

			} else {
				logger.debug("ReadObject buffer is Null ");
			}
		} catch (Exception e) {
			logger.error("Failed in ReadObject() : " + e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;

		}
		logger.debug("ReadObject is ended : " + returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Fetches all metadata for a handle and returns it as a CPluginMetaData array sized to the
	 * number of entries the client returned.
	 */
	public CGObjectMetaDataFnValue GetObjectMetaData(String objHandle) {
		logger.debug("GetObjectMetaData is called for handle : " + objHandle);
		CGObjectMetaDataFnValue returnValue = new CGObjectMetaDataFnValue();
		try {
			JMetaDataList jmetaDta = new JMetaDataList();
			returnValue.errorValue.ErrorId = k5Client.getObjectMetaData(
					objHandle, jmetaDta);
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				// The converter writes into existing elements, so each slot is created first.
				// Because the array is sized from the same map, every entry has a slot.
				CPluginMetaData[] plgMetadata = new CPluginMetaData[jmetaDta.metaDataList
						.size()];
				for (int i = 0; i < jmetaDta.metaDataList.size(); i++) {
					plgMetadata[i] = new CPluginMetaData();
				}

				returnValue.errorValue.ErrorId = convertJavaObjectToJniJNIMDataObjectString(
						jmetaDta, plgMetadata);

				if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
					returnValue.values = plgMetadata;
				}
			}

		} catch (RuntimeException e) {
			logger.error("Failed in GetObjectMetaData() : " + e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("GetObjectMetaData is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Reads one named metadata value. value is copied even when the client returned an error, so
	 * it is only meaningful with NOERROR.
	 */
	public CGetObjectMetaData GetObjectMetaData(String objHandle,
			String metaDataName) {
		logger.debug(String.format(
				"GetObjectMetaData is called for handle : %s, Metadata : %s ",
				objHandle, metaDataName));
		CGetObjectMetaData returnValue = new CGetObjectMetaData();
		try {
			CObjectPropertyValue value = new CObjectPropertyValue();
			returnValue.errorValue.ErrorId = k5Client.getObjectMetaData(
					objHandle, metaDataName, value);
			returnValue.value = value.getValue();
		} catch (RuntimeException e) {
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in GetObjectMetaData() : " + e);
		}
		logger.debug("GetObjectMetaData is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * The argument is passed to the client's deleteObject as the object's name.
	 */
	public CErrorValue DeleteObjectByName(String objHandle) {
		logger.debug("DeleteObjectByName is called");

		CErrorValue errorValue = new CErrorValue();
		try {
			errorValue.ErrorId = k5Client.deleteObject(objHandle);

		} catch (Exception e) {
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in DeleteObjectByName() : " + e);

		}
		logger.debug("DeleteObjectByName is ended : " + errorValue.ErrorId);
		return errorValue;
	}

	/**
	 * Deletes all the handles in one client call and returns that call's single result.
	 */
	public CErrorValue DeleteObjectByHandle(String[] objHandles) {
		logger.debug("DeleteObjectByHandles is called");

		CErrorValue errorValue = new CErrorValue();
		try {
			errorValue.ErrorId = k5Client.deleteObjectByHandles(objHandles);

		} catch (Exception e) {
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in DeleteObjectByHandle(String[] objHandles ) : "
					+ e);

		}
		logger.debug("DeleteObjectByHandles is ended : "
				+ errorValue.ErrorId);
		return errorValue;
	}

	public CErrorValue DeleteObjectByHandle(String objHandle) {
		logger.debug("DeleteObjectByHandle is called");

		CErrorValue errorValue = new CErrorValue();
		try {
			errorValue.ErrorId = k5Client.deleteObjectByHandle(objHandle);
		} catch (Exception e) {
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in DeleteObjectByHandle(String objHandle) : "
					+ e);
		}
		logger.debug("DeleteObjectByHandle is ended : " + errorValue.ErrorId);
		return errorValue;
	}

	/**
	 * The argument is passed to the client as the cached object's name.
	 */
	public CErrorValue DeleteCachedObjectByName(String objHandle) {
		logger.debug("DeleteCachedObjectByName is called");

		CErrorValue errorValue = new CErrorValue();
		try {
			errorValue.ErrorId = k5Client.deleteCachedObjectByName(objHandle);
		} catch (Exception e) {
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in DeleteCachedObjectByName() : " + e);
		}
		logger.debug("DeleteCachedObjectByName is ended : "
				+ errorValue.ErrorId);
		return errorValue;

	}

	/**
	 * Returns one element per name the client returned, each carrying that name's metadata. An
	 * empty result leaves metaDat unset with NOERROR.
	 */
	public CRetGetSubMetaDataList GetObjectSubList(String objName) {
		logger.debug("GetObjectSubList is called, Object Name : " + objName);
		CRetGetSubMetaDataList returnValue = new CRetGetSubMetaDataList();
		try {
			// A TreeMap iterates in key order, so metaDat is sorted by name; keys "b" and "a" put
			// "a" in metaDat[0].
			TreeMap<String, JMetaDataList> retObject = new TreeMap<String, JMetaDataList>();
			returnValue.errorValue.ErrorId = k5Client.getObjectSubList(objName,
					retObject);
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				if (retObject.size() > 0) {
					returnValue.metaDat = new CObjectSubListElement[retObject
							.size()];
					for (int j = 0; j < retObject.size(); j++) {
						returnValue.metaDat[j] = new CObjectSubListElement();
					}
					int i = 0;
					for (Map.Entry<String, JMetaDataList> temp : retObject
							.entrySet()) {
						returnValue.metaDat[i].szFileName = temp.getKey();
						returnValue.metaDat[i].metaDat = new CPluginMetaData[temp
								.getValue().metaDataList.size()];
						// Slots are created before conversion because the converter only fills
						// fields of existing elements.
						for (int k = 0; k < temp.getValue().metaDataList.size(); k++) {
							returnValue.metaDat[i].metaDat[k] = new CPluginMetaData();
						}
						// The conversion's return value is not checked. A failed entry stays only
						// partly filled while the overall result stays NOERROR.
						convertJavaObjectToJniJNIMDataObjectString(
								temp.getValue(), returnValue.metaDat[i].metaDat);
						i = i + 1;
					}
				}
			}
		} catch (Exception e) {
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
			logger.error("Failed in GetObjectSubList() : " + e);
		}
		logger.debug("GetObjectSubList is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Null metaData sends null metadata to the client. With no conversion, the client call depends
	 * only on the ErrorId the new CErrorValue starts with.
	 */
	public CErrorValue UpdateCachedObjectByName(String objName, byte[] buffer,
			long size, CPluginMetaData[] metaData) {
		logger.debug("UpdateCachedObjectByName is called, Object Name : "
				+ objName);

		CErrorValue errorValue = new CErrorValue();
		try {
			JMetaDataList jmetaDta = null;
			if (metaData != null) {
				jmetaDta = new JMetaDataList();
				errorValue.ErrorId = convertJNIMDataObjecttoJava(metaData,
						jmetaDta);
			}
			if (errorValue.ErrorId == ERRORID.NOERROR) {
				errorValue.ErrorId = k5Client.updateCachedObjectByName(
						objName, buffer, size, jmetaDta);
			}
		} catch (RuntimeException e) {
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("UpdateCachedObjectByName is ended : "
				+ errorValue.ErrorId);
		return errorValue;
	}

	/**
	 * Copies each property name and its string value into javaData.metaDataList. A repeated name
	 * keeps the last value, so the map can hold fewer entries than the array has elements.
	 */
	public ERRORID convertJNIMDataObjecttoJava(CPluginMetaData[] jniData,
			JMetaDataList javaData) {
		logger.debug("convertJNIMDataObjecttoJava is called");
		ERRORID returnError = ERRORID.NOERROR;
		try {
			if (jniData != null) {
				logger.debug("Length " + jniData.length);
			} else {
				logger.debug("jniData is null");
			}
			// This check does not return. With a null jniData the loop throws and the catch sets
			// UNKNOWN_ERROR, which is what callers see. With a null javaData and an empty array,
			// INVLAID_ARGUMENTS stands.
			if (jniData == null || javaData == null) {
				returnError = ERRORID.INVLAID_ARGUMENTS;
			}
			for (int i = 0; i < jniData.length; i++) {
				logger.debug("Property : " + jniData[i].szPropertyName
						+ ", Value : " + jniData[i].val.szProperty);
				javaData.metaDataList.put(jniData[i].szPropertyName,
						jniData[i].val.szProperty);

			}
		} catch (Exception e) {
			logger.error("Failed in convertJNIMDataObjecttoJava() : ", e);
			returnError = ERRORID.UNKNOWN_ERROR;
		}

		logger.debug("convertJNIMDataObjecttoJava is ended : " + returnError);

		return returnError;
	}

	/**
	 * Fills pre-built elements in the map's iteration order, using toString for each value.
	 * metaData needs at least as many elements as the map has entries; otherwise the array index
	 * throws, the result is UNKNOWN_ERROR, and the slots already filled keep their values.
	 */
	private ERRORID convertJavaObjectToJniJNIMDataObjectString(
			JMetaDataList jmetaData, CPluginMetaData[] metaData) {
		logger.debug("convertJavaObjectToJniJNIMDataObjectString is called");

		ERRORID returnError = ERRORID.NOERROR;
		try {
			if (jmetaData == null || metaData == null) {
				logger.debug("Invalid Handle ");
				returnError = ERRORID.INVLAID_ARGUMENTS;
			}
			int i = 0;
			for (Map.Entry<String, Object> temp : jmetaData.metaDataList
					.entrySet()) {

				metaData[i].szPropertyName = temp.getKey();
				metaData[i].val.szProperty = temp.getValue().toString();
				logger.debug("Property name : "
						+ metaData[i].szPropertyName
						+ ", Value : "
						+ metaData[i].val.szProperty);
				i++;
			}
		} catch (Exception e) {
			logger.error(
					"Failed in convertJavaObjectToJniJNIMDataObjectString() : ",
					e);

			returnError = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("convertJavaObjectToJniJNIMDataObjectString is ended : "
				+ returnError);

		return returnError;
	}

	/**
	 * Like the String variant, but every map value must be a CObjectPropertyValue. Any other type
	 * throws ClassCastException, which becomes UNKNOWN_ERROR. Used for the metadata returned by
	 * the read-by-name and read-by-handle paths.
	 */
	private ERRORID convertJavaObjectToJniJNIMDataObject(
			JMetaDataList jmetaData, CPluginMetaData[] metaData) {
		logger.debug("convertJavaObjectToJniJNIMDataObject is called");

		ERRORID returnError = ERRORID.NOERROR;

		try {
			if (jmetaData == null || metaData == null) {
				logger.error("Invalid Handle ");
				returnError = ERRORID.INVLAID_ARGUMENTS;
			}
			int i = 0;
			for (Map.Entry<String, Object> temp : jmetaData.metaDataList
					.entrySet()) {
				CObjectPropertyValue propertyValue = (CObjectPropertyValue) temp
						.getValue();
				metaData[i].szPropertyName = temp.getKey();
				metaData[i].val.szProperty = propertyValue.getValue();
				logger.debug("Property name : "
						+ metaData[i].szPropertyName
						+ ", Value : "
						+ metaData[i].val.szProperty);
				i++;
			}

		} catch (RuntimeException e) {
			logger.error("Failed in convertJavaObjectToJniJNIMDataObject() : ",
					e);

			returnError = ERRORID.UNKNOWN_ERROR;

		}
		logger.debug("convertJavaObjectToJniJNIMDataObject is ended : "
				+ returnError);
		return returnError;
	}

	/**
	 * Converts optional metadata and, only when the conversion reports NOERROR, hands the handle,
	 * name, data and metadata to the client. It does no debug logging.
	 */
	public CErrorValue UpdateCachedObjectByHandle(String objHandle,
			String objName, byte[] buffer, long size, CPluginMetaData[] metaData) {
		CErrorValue errorValue = new CErrorValue();
		try {

			JMetaDataList jmetaDta = null;

			if (metaData != null) {
				jmetaDta = new JMetaDataList();
				errorValue.ErrorId = convertJNIMDataObjecttoJava(metaData,
						jmetaDta);
			}

			if (errorValue.ErrorId == ERRORID.NOERROR) {
				errorValue.ErrorId = k5Client.updateCachedObjectByHandle(
						objHandle, objName, buffer, size, jmetaDta);
			}

		} catch (RuntimeException e) {
			logger.error("Failed in UpdateCachedObjectByHandle() : ", e);
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		return errorValue;
	}

	/**
	 * The same path as an ordinary create without metadata.
	 */
	public CCreateFnValue CreateCachedObject(String objName) {
		return this.CreateObject(objName);
	}

	/**
	 * On success objHandle holds the handle the client wrote for the new cached object. A failed
	 * metadata conversion skips the write.
	 */
	public CWObjectHandleFnValue WriteCachedObject(String objName,
			byte[] buffer, long size, CPluginMetaData[] metaData) {
		logger.debug("WriteCachedObject is called");

		CWObjectHandleFnValue returnValue = new CWObjectHandleFnValue();
		try {
			JMetaDataList jmetaDta = null;
			StringBuilder objHandle = new StringBuilder();
			if (metaData != null) {
				jmetaDta = new JMetaDataList();
				returnValue.errorValue.ErrorId = convertJNIMDataObjecttoJava(
						metaData, jmetaDta);

			}
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.errorValue.ErrorId = k5Client.writeCachedObject(
						objName, buffer, size, jmetaDta, objHandle);
				if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
					returnValue.objHandle = objHandle.toString();
				}
			}
		} catch (RuntimeException e) {
			logger.error("Failed in WriteCachedObject() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("WriteCachedObject is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * result starts false and is copied whatever the client returns, so isExist stays false when
	 * the client does not set it.
	 */
	public CIsObjectExistFnValue IsObjectExist(String objName) {

		logger.debug("IsObjectExist is called for Object : " + objName);
		CIsObjectExistFnValue returnValue = new CIsObjectExistFnValue();
		try {
			RefObject<Boolean> result = new RefObject<Boolean>(false);
			returnValue.errorValue.ErrorId = k5Client.isObjectExist(objName,
					result);
			returnValue.isExist = result.argvalue;
		} catch (RuntimeException e) {
			logger.error("Failed in IsObjectExist() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("IsObjectExist is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Writes a whole object by name in one call, unlike the handle-based WriteObject, and returns
	 * the new handle on success. Null metadata is passed on as null.
	 */
	public CWObjectHandleFnValue WriteObject(String objName, byte[] buffer,
			long size, CPluginMetaData[] metaData) {
		logger.debug("WriteObject is called for Object : " + objName);
		CWObjectHandleFnValue returnValue = new CWObjectHandleFnValue();
		try {
			JMetaDataList jmetaDta = null;
			StringBuilder objHandle = new StringBuilder();
			if (metaData != null) {
				jmetaDta = new JMetaDataList();
				returnValue.errorValue.ErrorId = convertJNIMDataObjecttoJava(
						metaData, jmetaDta);

			} else {
				logger.debug("Property not set");
			}
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.errorValue.ErrorId = k5Client.writeObject(objName,
						buffer, size, jmetaDta, objHandle);
				if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
					returnValue.objHandle = objHandle.toString();
				}
			}
		} catch (RuntimeException e) {
			logger.error("Failed in WriteObject() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("WriteObject is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Reads up to size bytes from offset into buffer. bytesRead carries the requested size in and
	 * the bytes read out. Metadata is converted only when the client returned some, so values
	 * stays unset on an empty list while the error stays NOERROR.
	 */
	public CRObjectByNameFnValue ReadObjectByName(String objName,
			byte[] buffer, long offset, long size, String[] metaData) {
		logger.debug("ReadObjectByName is called");
		CRObjectByNameFnValue returnValue = new CRObjectByNameFnValue();
		try {
			JMetaDataList jmetaDta = new JMetaDataList();
			RefObject<Long> bytesRead = new RefObject<Long>(size);
			returnValue.errorValue.ErrorId = k5Client.readObjectByName(objName,
					buffer, offset, bytesRead, metaData, jmetaDta);
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.bytesRead = bytesRead.argvalue;
				if (jmetaDta.metaDataList.size() > 0) {
					CPluginMetaData[] plgMetadata = new CPluginMetaData[jmetaDta.metaDataList
							.size()];
					for (int i = 0; i < jmetaDta.metaDataList.size(); i++) {
						plgMetadata[i] = new CPluginMetaData();
					}
					// Uses the CObjectPropertyValue converter, so every value the client puts in
					// jmetaDta must have that type or the read reports UNKNOWN_ERROR.
					returnValue.errorValue.ErrorId = convertJavaObjectToJniJNIMDataObject(
							jmetaDta, plgMetadata);

					if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
						returnValue.values = plgMetadata;
					}
				} else {
					logger.error("No meta data for this object" + objName);
				}
			} else {
				logger.error("Read Object by Name is failed "
						+ returnValue.errorValue.ErrorId);
			}
		} catch (RuntimeException e) {
			logger.error("Failed in ReadObjectByName() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("ReadObjectByName is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * Unlike ReadObjectByName, an empty metadata list is still converted, so values becomes a
	 * zero-length array on success.
	 */
	public CRObjectByNameFnValue ReadObjectByHandle(String objName,
			byte[] buffer, long offset, long size, String[] metaData) {
		logger.debug("ReadObjectByHandle is called");
		CRObjectByNameFnValue returnValue = new CRObjectByNameFnValue();
		try {
			JMetaDataList jmetaDta = new JMetaDataList();
			// Requested size in, bytes read out, copied only when the client returns NOERROR.
			RefObject<Long> bytesRead = new RefObject<Long>(size);
			returnValue.errorValue.ErrorId = k5Client.readObjectByHandle(
					objName, buffer, offset, bytesRead, metaData, jmetaDta);
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.bytesRead = bytesRead.argvalue;

				int metaDatcount = jmetaDta.metaDataList.size();
				CPluginMetaData[] plgMetadata = new CPluginMetaData[metaDatcount];
				for (int j = 0; j < metaDatcount; j++) {
					plgMetadata[j] = new CPluginMetaData();
				}

				returnValue.errorValue.ErrorId = convertJavaObjectToJniJNIMDataObject(
						jmetaDta, plgMetadata);

				if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
					returnValue.values = plgMetadata;
				}
			} else {
				logger.error("Read Object by Name is failed "
						+ returnValue.errorValue.ErrorId);
			}
		} catch (RuntimeException e) {
			logger.error("Failed in ReadObjectByHandle() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("ReadObjectByHandle is ended : "
				+ returnValue.errorValue.ErrorId);
		return returnValue;
	}

	/**
	 * The client's result is returned unchanged; only runtime exceptions are turned into
	 * UNKNOWN_ERROR.
	 */
	public CErrorValue CheckConnectivity() {
		logger.debug("CheckConnectivity is called");
		CErrorValue errorValue = new CErrorValue();
		try {
			errorValue.ErrorId = k5Client.checkConnectivity();
		} catch (RuntimeException e) {
			logger.error("Failed in CheckConnectivity() : ", e);
			errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("CheckConnectivity is ended : " + errorValue.ErrorId);
		return errorValue;
	}

	public CGDefaultObjSizeRangeValue GetDefaultObjectSizeRange() {
		CGDefaultObjSizeRangeValue returnValue = new CGDefaultObjSizeRangeValue();
		return returnValue;
	}

	/**
	 * Replaces the object behind oldObjectHandle. On success objHandle holds the new handle the
	 * client wrote, which callers should use from then on.
	 */
	public CCreateFnValue UpdateObject(String oldObjectHandle,
			String objName, byte[] buffer, long size, CPluginMetaData[] metaData) {
		logger.debug("UpdateObject is called for object name : " + objName);
		CCreateFnValue returnValue = new CCreateFnValue();
		try {
			JMetaDataList jmetaDta = null;
			StringBuilder newObjectHandle = new StringBuilder();
			if (metaData != null) {
				jmetaDta = new JMetaDataList();
				returnValue.errorValue.ErrorId = convertJNIMDataObjecttoJava(
						metaData, jmetaDta);
			}
			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				returnValue.errorValue.ErrorId = k5Client.updateObject(
						oldObjectHandle, objName, buffer, size, jmetaDta,
						newObjectHandle);
				if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
					returnValue.objHandle = newObjectHandle.toString();
					logger.debug(" Update Object succeded "
							+ returnValue.objHandle);
				} else {
					logger.debug("Update Object Failed"
							+ returnValue.errorValue.ErrorId);
				}
			}
		} catch (RuntimeException e) {
			logger.error("Failed in UpdateObject() : ", e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		return returnValue;
	}

	/**
	 * totalSize starts at 0 and is copied into size only on NOERROR.
	 */
	public CGetAccountSizeValue GetAllObjectsSize() {
		CGetAccountSizeValue returnValue = new CGetAccountSizeValue();
		try {
			RefObject<Long> totalSize = new RefObject<Long>(0L);
			returnValue.errorValue.ErrorId = k5Client.getAllObjectsSize(totalSize);

			if (returnValue.errorValue.ErrorId == ERRORID.NOERROR) {
				logger.info("Account size" + totalSize.argvalue);
				returnValue.size = totalSize.argvalue;
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage());
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		return returnValue;
	}

	/**
	 * On NOERROR the account name comes from the StringBuilder the client filled; otherwise it is
	 * left unset.
	 */
	public CUniqueAccountValue GetUniqueAccountName() {
		logger.error("GetUniqueAccountName() is called1");
		CUniqueAccountValue returnValue = new CUniqueAccountValue();
		try {
			logger.debug("Unique account is called");
			StringBuilder szAccountName = new StringBuilder();
			returnValue.getErrorValue().ErrorId = k5Client
					.getUniqueAccountName(szAccountName);

			if (returnValue.getErrorValue().ErrorId == ERRORID.NOERROR) {
				returnValue.setAccountName(szAccountName.toString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage());
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.error("GetUniqueAccountName() is ended");
		return returnValue;
	}

	/**
	 * Returns the owner name in the accountName field of the same result type GetUniqueAccountName
	 * uses.
	 */
	public CUniqueAccountValue GetOwnerName() {
		logger.debug("GetOwnerName() is called");

		CUniqueAccountValue returnValue = new CUniqueAccountValue();
		try {
			logger.error("Unique account is called");
			StringBuilder szAccountName = new StringBuilder();
			returnValue.getErrorValue().ErrorId = k5Client
					.getOwnerName(szAccountName);

			if (returnValue.getErrorValue().ErrorId == ERRORID.NOERROR) {
				returnValue.setAccountName(szAccountName.toString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage());
			returnValue.getErrorValue().ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.error("GetOwnerName() is ended");
		return returnValue;
	}

	/**
	 * buckets is copied even on error. It can be null because the reference starts null.
	 */
	public ListBuckets GetListBuckets() throws CCloudException {
		ListBuckets returnValue = new ListBuckets();
		try {
			RefObject<Bucket[]> listofBucket = new RefObject<Bucket[]>(null);
			returnValue.errorValue.ErrorId = k5Client.listContainers(listofBucket);
			returnValue.buckets = listofBucket.argvalue;
		} catch (RuntimeException e) {
			logger.error(e);
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		return returnValue;
	}

	/**
	 * A fixed list of five region names with NOERROR, built without calling the client.
	 */
	public ListRegions GetRegions() {

		ListRegions returnValue = new ListRegions();
		returnValue.regionsList = new String[5];
		returnValue.regionsList[0] = "jp-east-1";
		returnValue.regionsList[1] = "jp-west-1";
		returnValue.regionsList[2] = "jp-west-2";
		returnValue.regionsList[3] = "uk-1";
		returnValue.regionsList[4] = "fi-1";
		returnValue.errorValue.ErrorId = ERRORID.NOERROR;

		return returnValue;
	}

	/**
	 * Maps the client's code as follows. BUCKET_EXISTED gives isExist true with that code kept.
	 * BUCKET_NOT_EXISTED gives isExist true with NOERROR. INVALID_BUKET_NAME gives isExist false.
	 * BUCKET_EXISTED_ANOTHER_ACCOUNT gives isExist false reported as BUCKET_EXISTED. Any other
	 * code passes through with isExist as the result object set it.
	 */
	public CIsObjectExistFnValue IsValidContainer(String szBucketName) {
		logger.debug("IsValidContainer() is called. ");

		CIsObjectExistFnValue returnValue = new CIsObjectExistFnValue();
		try {
			returnValue.errorValue.ErrorId = k5Client
					.isValidContainer(szBucketName);

			if (returnValue.errorValue.ErrorId == ERRORID.BUCKET_EXISTED) {
				// Container exist with the same account
				logger.debug("Container exist with the same account : "
						+ returnValue.errorValue.ErrorId);

				returnValue.isExist = true;
			} else if (returnValue.errorValue.ErrorId == ERRORID.BUCKET_NOT_EXISTED) {
				// Container doesn't exist with the account
				logger.debug("Container doesn't exist with the account : "
						+ returnValue.errorValue.ErrorId);

				returnValue.isExist = true;
				returnValue.errorValue.ErrorId = ERRORID.NOERROR;
			} else if (returnValue.errorValue.ErrorId == ERRORID.INVALID_BUKET_NAME) {
				// Invalid container name
				logger.debug("Invalid container name : "
						+ returnValue.errorValue.ErrorId);

				returnValue.isExist = false;
				returnValue.errorValue.ErrorId = ERRORID.INVALID_BUKET_NAME;
			} else if (returnValue.errorValue.ErrorId == ERRORID.BUCKET_EXISTED_ANOTHER_ACCOUNT) {
				// Container exist with another account
				logger.debug("Container exists with another account : "
						+ returnValue.errorValue.ErrorId);

				returnValue.isExist = false;
				returnValue.errorValue.ErrorId = ERRORID.BUCKET_EXISTED;
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage());
			returnValue.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;
		}
		logger.debug("IsValidContainer() is ended : "
				+ returnValue.errorValue.ErrorId);

		return returnValue;
	}

	/**
	 * isExist carries the client's comparison of the two configurations and starts false. Any
	 * exception becomes UNKNOWN_ERROR without being logged.
	 */
	public CIsObjectExistFnValue IsSameAccount(String cfgXML1, String cfgXML2) {

		CIsObjectExistFnValue returnVal = new CIsObjectExistFnValue();
		try {
			RefObject<Boolean> validate = new RefObject<Boolean>(false);
			returnVal.errorValue.ErrorId = k5Client.isSameAccount(cfgXML1, cfgXML2, validate);
			returnVal.isExist = validate.argvalue;
		} catch (Exception ex) {

			returnVal.errorValue.ErrorId = ERRORID.UNKNOWN_ERROR;

		}
		return returnVal;

	}

	/**
	 * Has no try/catch, so an exception from the client reaches the caller instead of becoming an
	 * error code.
	 */
	public CloudPluginCapabilities GetCloudPluginCapabilities() {
		return k5Client.getCloudPluginCapabilities();
	}

}
