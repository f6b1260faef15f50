/*
 * Holds one account's storage settings as plain mutable fields with getters and setters and no
 * checks. Only createBucket starts with a value other than the Java default, so unset strings are
 * null and an unset proxy port is 0.
 */
package com.mimenex.plugin;

/**
 * Settings of one K5 account and container, as K5Util.ParseXML reads them from the configuration
 * XML. A missing container is created unless the configuration says DontCreateBucket TRUE; a proxy
 * port of 0 means no proxy.
 */
public class K5ClientConfiguration {

	/**
	 * CWriteObject copies this value in its constructor, so a later setBucketName does not change
	 * where an existing writer uploads.
	 */
	private String bucketName;
	private String region;
	private String vendorUrl;
	/**
	 * Starts as true, so a configuration that never calls setCreateBucket(false) permits creating
	 * the container.
	 */
	private boolean createBucket = true;
	private String proxyHost;
	/**
	 * As an int it cannot be null, so an absent port reads as 0 rather than as missing.
	 */
	private int proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	private String proxyDomain;
	private String username;
	private String password;
	/**
	 * Kept with username and password as further account settings. Nothing in the shown code reads
	 * them.
	 */
	private String contractNumber;
	private String projectId;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getVendorUrl() {
		return vendorUrl;
	}

	public void setVendorUrl(String vendorUrl) {
		this.vendorUrl = vendorUrl;
	}

	public boolean isCreateBucket() {
		return createBucket;
	}

	public void setCreateBucket(boolean createBucket) {
		this.createBucket = createBucket;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getProxyDomain() {
		return proxyDomain;
	}

	public void setProxyDomain(String proxyDomain) {
		this.proxyDomain = proxyDomain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
