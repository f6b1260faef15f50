package com.ca.AmazonLibrary;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * ---------------------------------------------------------------------
 * File Name : CSearchObject.java Description : CSearchObject- Class to search
 * Amazon S3 bucket.
 * ---------------------------------------------------------------------*/

public class CSearchObject extends CCloudObject {

	/**
	 * Configuration class for the parameters
	 */
	private CAmazonS3PlugInConfig m_Config;
	Logger searchLogger;

	public CSearchObject(String bucketName, CAmazonS3PlugInConfig Config,
			boolean bUsingWalrus) {
		bWalrusS3 = bUsingWalrus;
		m_szBucketName = bucketName;
		this.Init(Config);
		this.SetS3Client(Config);
		this.m_Config = Config;
		searchLogger=Logger.getLogger(CSearchObject.class);
	}

	/**
	 * <p>Query whether an object exists in the bucket or not </p>
	 * <p>The object name is passed in as a key prefix and the matching objects
	 * 		are listed. If there is an object name in the returned list that
	 * 		matches the input object (ignoring case), we return true. </p>
	 */
	@Override
	public Boolean IsObjectExist(String objHandle) throws CCloudException {
		
		// Counts failed attempts. Any exception is retried while retryCount <= RETRY_COUNT_VALUE,
		// so up to RETRY_COUNT_VALUE + 1 listings run before the error is converted; e.g. a limit
		// of 3 gives 4 attempts.
		long retryCount = 0;
		// Retry loop; m_s3client may throw RuntimeException or, AmazonClientException
		while (true) {
			try {
				// create a S3 list object request
				searchLogger.debug(objHandle);
				searchLogger.debug(m_szBucketName);
				// The name is used as a key prefix, so the listing also returns longer keys. For
				// "data" it may hold "data", "data.bak" and "data/x". Only a key equal to
				// objHandle ignoring case counts, so "DATA" also matches "data".
				ListObjectsRequest ReqListObjects = new ListObjectsRequest();
				ReqListObjects.withBucketName(m_szBucketName);
				// set object specific constraints
				ReqListObjects.withPrefix(objHandle);
				// get the result of list object operations
				ObjectListing ResListObjects = m_s3Client
						.listObjects(ReqListObjects);
				searchLogger.debug(objHandle);
				List<S3ObjectSummary> list=ResListObjects.getObjectSummaries();
				for(int i = 0; i < list.size(); i++){
					searchLogger.debug(list.get(i).getKey());
					// Check if we have any object in the list with the name of requested object
					if (objHandle.equalsIgnoreCase(list.get(i).getKey())){
						return true;  //Object exists in the bucket 
						}
					}
				// An empty listing, or one holding only longer keys, ends here without any retry.
				return false; // Object is not present in the bucket.
			}
			catch (Exception ex) {
				//In case of exception, log debug statement and check the retry limit before retrying 
				retryCount++;
				searchLogger.debug("Exception in IsObjectExist checking retry condition for IsObjectExist " +
						"with current retryCount " + retryCount + " to the default retry limit " + CAS3Constants.RETRY_COUNT_VALUE);

				// CheckRetryCondition runs only while the limit is not reached. The loop then
				// repeats the whole listing from the start.
				if (retryCount <= CAS3Constants.RETRY_COUNT_VALUE) {
					searchLogger.debug("Calling retry condition for IsObjectExist with retryCount " + retryCount);
					CheckRetryCondition(retryCount);
				}
				else {
					// for Retry limit exceeded skip retry
					searchLogger.debug("Exception in IsObjectExist and skipping retry condition since retryCount is " + retryCount + " exceed the retry limit " + CAS3Constants.RETRY_COUNT_VALUE);
					// The instanceof chain runs from the most specific type. AmazonS3Exception
					// extends AmazonServiceException, which extends AmazonClientException, which
					// is a RuntimeException. Moving a broader test up would make the narrower
					// branches unreachable. Service errors map by S3 error code, client-side ones
					// to HTTPERROR, and the rest to UNKNOWN_ERROR.
					if (ex instanceof AmazonS3Exception) {
						AmazonS3Exception ase = (AmazonS3Exception) ex;
						CCloudException oException = new CCloudException(
								ase, CAAmazonUtils.GetPlugInError(ase
										.getErrorCode()));
						oException.ErrorValue.ErrorMsg = ase.getMessage();

						searchLogger.error("Error Code"
								+ (ase.getErrorCode()) + "Error Message :-"
								+ ase.getMessage());
						searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ase));
						throw oException;
					} else if (ex instanceof AmazonServiceException) {
						AmazonServiceException ase = (AmazonServiceException) ex;
						CCloudException oException = new CCloudException(ase, CAAmazonUtils
								.GetPlugInError(ase.getErrorCode()));
						oException.ErrorValue.ErrorMsg = ase.getMessage();

						searchLogger.error ("Error Code" + (ase.getErrorCode()) + "Error Message :-"
								+ ase.getMessage());
						searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ase));
						throw oException;
					} else if (ex instanceof AmazonClientException) {
						AmazonClientException ace = (AmazonClientException) ex;
						CCloudException oException = new CCloudException(
								ace, ERRORID.HTTPERROR);
						oException.ErrorValue.ErrorMsg = ace.getMessage();

						searchLogger.error( ace.getMessage());
						searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ace));
						throw oException;
					} else if (ex instanceof RuntimeException) {
						RuntimeException rte = (RuntimeException) ex;
						ERRORID errorID = ERRORID.UNKNOWN_ERROR;
						CCloudException oException = new CCloudException(errorID);
						oException.ErrorValue.ErrorMsg = rte.getMessage();

						searchLogger.debug(oException.ErrorValue.ErrorMsg);
						searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(rte));
						throw oException;
					} else {
						ERRORID errorID = ERRORID.UNKNOWN_ERROR;
						CCloudException oException = new CCloudException(errorID);
						oException.ErrorValue.ErrorMsg = ex.getMessage();

						searchLogger.debug(oException.ErrorValue.ErrorMsg);
						searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
						throw oException;
					}
				}
			}
		}
	}

	/**
	 * <p>Get list of master manifest roots from the bucket</p>
	 * <p>All the root objects and the corresponding meta data are returned as a tree map
	 *  with the root name as the key </p>
	 * <p>Amazon have a restriction on max listed objects per transaction. In case the objects listed exceed this,
	 * 		more transactions are made with the marker pointing to the last listed objects left by the previous transaction</p>
	 */
	@Override
	public TreeMap<String, JMetaDataList> GetObjectSubList(String objName)
			throws CCloudException {
		// treemap to store the result
		TreeMap<String, JMetaDataList> objDictionary = new TreeMap<String, JMetaDataList>();
		// initialize list request
		ListObjectsRequest reqList = new ListObjectsRequest();
		try {
			ObjectListing resList;
			do {
				// to check truncation
				reqList.withBucketName(m_szBucketName);
				// The same request is reused for every page, and only the marker changes between
				// iterations. With a delimiter, keys that contain it are grouped into common
				// prefixes and not returned as summaries, so only top-level objects are inspected.
				// S3 also returns NextMarker only when a delimiter is set, and the paging below
				// relies on it.
				reqList.setMaxKeys(CAAmazonUtils.MAX_KEYS_TRANSACTION);
				reqList.setDelimiter(CAAmazonUtils.SZ_DELIMETER);
				resList = null;
				// executes the list request
				resList = m_s3Client.listObjects(reqList);
				// The marker is set from this page so the next iteration resumes after its last
				// key. The loop ends once isTruncated() is false.
				if (resList != null && resList.getNextMarker() != null
						&& resList.getNextMarker().length() > 0)
					// set the marker to the last listed object name
					reqList.setMarker(resList.getNextMarker());
				List<S3ObjectSummary> s3ObjectList = resList
						.getObjectSummaries();
				// Each listed object is opened only to read its properties. It is kept only if it
				// carries a CA_ROOT or rootdir entry, with the name compared ignoring case. It is
				// stored under that entry's value, not its key. Objects with neither entry are not
				// added.
				for (int i = 0; i < s3ObjectList.size(); i++) {

						// create a CCloudObject from the given name
						CCloudObject cloudObj = new CReadObject(s3ObjectList
								.get(i).getKey(), m_szBucketName, m_Config,
						                                            bWalrusS3);
						// create meta data list from the fetched meta data
						JMetaDataList objMetaDataList = new JMetaDataList();
						// returns meta data of the object created into
						// JmetaDataList
						cloudObj.GetObjectProperties(objMetaDataList);
						// Add the master manifest roots, keyed by root name
						boolean added=false;
						if (objMetaDataList != null) {
							if (!objDictionary.containsKey(s3ObjectList.get(i).getKey())) {
								for (Map.Entry<String, Object> kvp : objMetaDataList.metaDataList
										.entrySet()) {
									if (CAAmazonUtils.RootPropertyName_OLD
											.equalsIgnoreCase(kvp.getKey())
											|| CAAmazonUtils.RootPropertyName_NEW
													.equalsIgnoreCase(kvp
															.getKey())) {
										objDictionary.put(kvp.getValue().toString(),
												objMetaDataList);
										added=true;
										// Only the first matching entry of an object is used.
										break;
									}
								}
							}
						}
						else if (!objDictionary.containsKey(s3ObjectList.get(i).getKey())) {
							objDictionary.put(s3ObjectList.get(i).getKey(), new JMetaDataList());
						}
				}
			} while (resList.isTruncated());
			searchLogger.debug(objDictionary.size());
			// The TreeMap gives the roots sorted by root name. It is empty when no top-level
			// object carries a root entry.
			return objDictionary;
		} catch (AmazonS3Exception ex) {
			CCloudException oException = new CCloudException(ex, CAAmazonUtils
					.GetPlugInError(ex.getErrorCode()));
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error("Error Code" + (ex.getErrorCode())
					+ "Error Message :-" + ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} catch (AmazonServiceException ex) {
			CCloudException oException = new CCloudException(ex, CAAmazonUtils
					.GetPlugInError(ex.getErrorCode()));
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error("Error Code" + (ex.getErrorCode())
					+ "Error Message :-" + ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} catch (AmazonClientException ex) {
			CCloudException oException = new CCloudException(ex, ERRORID.HTTPERROR);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error(ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} catch (RuntimeException ex) {
			ERRORID errorID = ERRORID.UNKNOWN_ERROR;
			CCloudException oException = new CCloudException(errorID);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.debug(oException.ErrorValue.ErrorMsg);
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		}
	}

	/**
	* <p>Get the meta data of the objects in the bucket</p>
	* <p>The meta data of each listed object is stored in a tree map under the given object name</p>
	* <p>Amazon have a restriction on max listed objects per transaction. In case the objects listed exceed this,
	* 		more transactions are made with the marker pointing to the last listed objects left by the previous transaction</p>
	*/
	public final TreeMap<String, JMetaDataList> GetObjectSubList(String objName,
			String[] metaData, JMetaDataList searchCriteria) throws CCloudException {
		// treemap to store the result
		TreeMap<String, JMetaDataList> objDictionary = new TreeMap<String, JMetaDataList>();
		// initialize list request
		ListObjectsRequest reqList = new ListObjectsRequest();
		try {
			ObjectListing resList;
			do {
				// to check truncation
				reqList.withBucketName(m_szBucketName);
				reqList.setMaxKeys(CAAmazonUtils.MAX_KEYS_TRANSACTION);
				reqList.setDelimiter(CAAmazonUtils.SZ_DELIMETER);
				resList = null;
				// executes the list request
				synchronized (m_s3Client) {
					resList = m_s3Client.listObjects(reqList);
				}
				if (resList != null && resList.getNextMarker() != null
						&& resList.getNextMarker().length() > 0)
					// set the marker to the last listed object name
					reqList.setMarker(resList.getNextMarker());
				List<S3ObjectSummary> s3ObjectList = resList
						.getObjectSummaries();
				for (int i = 0; i < s3ObjectList.size(); i++) {
						// create a CCloudObject from the given name
						CCloudObject cloudObj = new CReadObject(s3ObjectList
								.get(i).getKey(), m_szBucketName, m_Config,
								bWalrusS3);
						// create meta data list from the fetched meta data
						JMetaDataList objMetaDataList = new JMetaDataList();
						// returns meta data of the object created into
						// JmetaDataList
						cloudObj.GetObjectProperties(objMetaDataList);
						// Every entry goes under objName, so put replaces the previous one. The
						// map ends with at most one entry, the metadata of the last object listed.
						// An empty bucket gives an empty map.
						objDictionary.put(objName, objMetaDataList);
				}
			} while (resList.isTruncated());
			return objDictionary;
		} catch (AmazonS3Exception ex) {
			CCloudException oException = new CCloudException(ex, CAAmazonUtils
					.GetPlugInError(ex.getErrorCode()));
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error("Error Code" + (ex.getErrorCode())
					+ "Error Message :-" + ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} catch (AmazonServiceException ex) {
			CCloudException oException = new CCloudException(ex, CAAmazonUtils
					.GetPlugInError(ex.getErrorCode()));
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error("Error Code" + (ex.getErrorCode())
					+ "Error Message :-" + ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} catch (AmazonClientException ex) {
			CCloudException oException = new CCloudException(ex, ERRORID.HTTPERROR);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error(ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} catch (RuntimeException ex) {
			ERRORID errorID = ERRORID.UNKNOWN_ERROR;
			CCloudException oException = new CCloudException(errorID);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.debug(oException.ErrorValue.ErrorMsg);
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		}
	}

	/**
	 * Probes the bucket with a listing and maps the outcome to an ERRORID. 301, 403, 404 and other
	 * service errors are returned as codes rather than thrown. Only client-side and other runtime
	 * errors are thrown. NOERROR is returned only for a 301 whose code is not PermanentRedirect.
	 */
	public ERRORID IsBucketExist() throws CCloudException {
		ERRORID returnValue = ERRORID.NOERROR;
		try
		{
			if (m_szBucketName == null)
				throw new CCloudException(ERRORID.INITALIZATION_ERROR);
	
			// maxKeys 0 asks for no keys; only whether the call succeeds matters.
			m_s3Client.listObjects(new ListObjectsRequest(m_szBucketName, null, null, null, 0));
			returnValue = ERRORID.BUCKET_EXISTED;
		}
		catch (AmazonServiceException ex)
		{
			CCloudException oException = null;
			switch (ex.getStatusCode())
			{
				// 301 with PermanentRedirect means the bucket exists but is served from a region
				// other than the client's.
				case 301:
					if (ex.getErrorCode().equals("PermanentRedirect"))
					{
						searchLogger.error("Error Code:- " + (ex.getErrorCode())
								+ "Error Message :-" + ex.getMessage());
						searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
						returnValue = ERRORID.BUCKET_EXISTED_ANOTHER_REGION;
					}
					break;
				case 403:
					searchLogger.error("Error Code" + (ex.getErrorCode())
							+ "Error Message :-" + ex.getMessage());
					searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
						// AccessDenied is read as the name being taken by an account that may not
						// be listed by this one.
						if (ex.getErrorCode().equals("AccessDenied"))
							returnValue = ERRORID.BUCKET_EXISTED_ANOTHER_ACCOUNT;
						else
						{
							returnValue = CAAmazonUtils.GetPlugInError(ex.getErrorCode()); 
						}
					break;
				// A 404, such as NoSuchBucket, is returned as a mapped code, not thrown.
				case 404:
					searchLogger.error("Error Code" + (ex.getErrorCode())
							+ "Error Message :-" + ex.getMessage());

					searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
					returnValue = CAAmazonUtils.GetPlugInError(ex.getErrorCode()); 
					break;
				default:
					oException = new CCloudException(ex, CAAmazonUtils
							.GetPlugInError(ex.getErrorCode()));
					oException.ErrorValue.ErrorMsg = ex.getMessage();
	
					searchLogger.error("Error Code" + (ex.getErrorCode())
							+ "Error Message :-" + ex.getMessage());
					searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
					returnValue = CAAmazonUtils.GetPlugInError(ex.getErrorCode());
					break;
			}
		}
		
		catch (AmazonClientException ex)
		{
			ERRORID error = CAAmazonUtils.GetPlugInError(ex);
			CCloudException oException = new CCloudException(ex, error);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.error(ex.getMessage());
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		} 
		catch (RuntimeException ex)
		{
			ERRORID errorID = ERRORID.UNKNOWN_ERROR;
			CCloudException oException = new CCloudException(errorID);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			searchLogger.debug(oException.ErrorValue.ErrorMsg);
			searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			throw oException;
		}

		logger.debug("IsBucketExist errorcode: " + returnValue);
		return returnValue;
	}
}
