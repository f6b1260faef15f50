package com.ca.AmazonLibrary;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.util.Map;

/**
 * Read-side object of the S3 library: gives the user metadata of one object.
 */
public class CReadObject extends CCloudObject {
	private String m_szObjectName;

	public CReadObject(String objName, String bucketName, CAmazonS3PlugInConfig config, boolean bUsingWalrus) {
		bWalrusS3 = bUsingWalrus;
		m_szBucketName = bucketName;
		m_szObjectName = objName;
		this.Init(config);
		this.SetS3Client(config);
	}

	/**
	 * An S3 failure is left to the caller, CSearchObject, which maps it to a CCloudException.
	 */
	@Override
	public void GetObjectProperties(JMetaDataList properties) throws CCloudException {
		ObjectMetadata metadata = m_s3Client.getObjectMetadata(m_szBucketName, m_szObjectName);
		for (Map.Entry<String, String> entry : metadata.getUserMetadata().entrySet()) {
			properties.metaDataList.put(entry.getKey(), entry.getValue());
		}
	}
}
