package com.ca.AmazonLibrary;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Base object of the S3 library. It holds the S3 client built from the configuration; every
 * operation except closeObject throws NOT_IMPLEMENTED here, so a subclass overrides only the
 * operations it supports.
 */
public class CCloudObject {
	protected AmazonS3 m_s3Client;
	protected String m_szBucketName;
	// true: an S3-compatible service reached through the configured endpoint
	protected boolean bWalrusS3 = false;
	protected boolean isMultiPartSupported;
	protected Logger logger = Logger.getLogger(CCloudObject.class);

	public CCloudObject() {
		this(false);
	}

	public CCloudObject(boolean multipart) {
		isMultiPartSupported = multipart;
	}

	/**
	 * The bucket comes from the configuration unless a subclass named one already.
	 */
	public void Init(CAmazonS3PlugInConfig config) {
		if (m_szBucketName == null)
			m_szBucketName = config.getBucket();
	}

	/**
	 * Builds the S3 client from the settings in CAS3Constants and the configuration's keys.
	 */
	public void SetS3Client(CAmazonS3PlugInConfig config) {
		ClientConfiguration clientConfig = new ClientConfiguration();
		clientConfig.setSocketTimeout(CAS3Constants.SOCKET_TIMEOUT_VALUE);
		clientConfig.setMaxErrorRetry(CAS3Constants.RETRY_COUNT_VALUE);
		clientConfig.setUserAgentPrefix(CAS3Constants.APN_VALUE);
		if (CAS3Constants.SIGNER_OVERRIDE)
			clientConfig.setSignerOverride(CAS3Constants.SIGNERTYE_OVERRIDE_VALUE);

		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
				.withClientConfiguration(clientConfig)
				.withCredentials(new AWSStaticCredentialsProvider(
						new BasicAWSCredentials(config.getAccessKey(), config.getSecretKey())));
		if (bWalrusS3) {
			// An S3-compatible service: its own endpoint, with the bucket in the path
			String signingRegion = CAAmazonUtils.isEmpty(config.getRegion()) ? null : config.getRegion();
			builder.withEndpointConfiguration(new EndpointConfiguration(config.getEndpoint(), signingRegion))
					.withPathStyleAccessEnabled(true);
		} else {
			builder.withRegion(CAAmazonUtils.GetAmzRegion(config.getRegion()));
		}
		m_s3Client = builder.build();
	}

	/**
	 * Waits retryCount * RETRY_SLEEP_TIME_VALUE minutes before the next attempt.
	 */
	public boolean CheckRetryCondition(long retryCount) {
		try {
			Thread.sleep(retryCount * CAS3Constants.RETRY_SLEEP_TIME_VALUE * 60 * 1000L);
		} catch (InterruptedException e) {
			logger.error("Failed in CheckRetryCondition()", e);
		}
		return true;
	}

	// This function reads the content of object per the requested size
	public void ReadObjectContent(byte[] buffer, long offset, RefObject<Long> size) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function is returns all the properties of the objects
	public void GetObjectProperties(JMetaDataList properties) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function is checks whether the given object handle exists or not
	public Boolean IsObjectExist(String objHandle) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This function is returns sub objects when the current object is directory
	public TreeMap<String, JMetaDataList> GetObjectSubList(String objName) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	// This method can be used to close the current object
	public void closeObject(String objHandle, boolean isWriteSuccess) throws CCloudException {
	}
}
