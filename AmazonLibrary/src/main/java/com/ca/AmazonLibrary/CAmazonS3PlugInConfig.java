package com.ca.AmazonLibrary;

/**
 * Configuration of one S3 account and bucket. The endpoint is used for an S3-compatible ("Walrus")
 * service; Amazon S3 itself is reached through the region.
 */
public class CAmazonS3PlugInConfig {
	private String bucket;
	private String accessKey;
	private String secretKey;
	private String region;
	private String endpoint;

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
}
