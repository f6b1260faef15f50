package com.ca.AmazonLibrary;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Downloads one byte range and copies it into a shared buffer at a fixed position. Callables given
 * disjoint ranges write disjoint slices, so they can fill the same buffer concurrently without
 * locking.
 */
public class DownloadPartCallable implements Callable<S3Object> {

	//AmazonS3Client
	private AmazonS3 s3Client;

	private GetObjectRequest req;
	// Buffer to which the part to be appended
	private byte[] buffer;
	// Position of the buffer 
	private int position;

	private final int RETRY_MAX_COUNT = CAS3Constants.RETRY_COUNT_VALUE;
	/**
	 * Converts minutes to milliseconds. Retry waits grow linearly as retryCount times this value,
	 * so a base of 1 minute waits 60000 ms, then 120000 ms, then 180000 ms.
	 */
	private final int RETRY_SLEEP_TIME = CAS3Constants.RETRY_SLEEP_TIME_VALUE * 60 * 1000; //minutes to millisec
	private static final Logger amazonLogger = Logger.getLogger(DownloadPartCallable.class);
	
	public DownloadPartCallable(AmazonS3 s3Client, GetObjectRequest req, byte[] inBuffer, int posInBuf){
		this.s3Client = s3Client;
		this.req = req;
		this.buffer = inBuffer;
		this.position = posInBuf;
	}

	@Override
	public S3Object call() throws Exception {
		long retryCount=0;

		while (true) {
			try {
				// call getObject operation and store it as new s3Object
				
				S3Object objRes = s3Client.getObject(req);
				// Create an InputStream from the new s3Object
				InputStream mStream = objRes.getObjectContent();
				try {
					// Copy the bytes from input stream to a byte array of same length   
					byte[] partBuffer = IOUtils.toByteArray(mStream);
					// Copy partBuffer to the final buffer which is supplied by the user.  
					System.arraycopy(partBuffer, 0, buffer, position, partBuffer.length);
				} finally {
					// close the input stream, after a failed read too, so its connection is released
					mStream.close();
				}
				// Return the S3Object to the caller
				return objRes;
			} 
			catch(SocketException | SocketTimeoutException ex){
				
				retryCount++;
				// re-try the operation for retryCount value
				amazonLogger.debug("SocketException in DownloadPartCallable checking retry condition for DownloadPartCallable " +
						"with current retryCount " + retryCount + " to the default retry limit " + RETRY_MAX_COUNT);

				// Only socket errors are retried, for up to RETRY_MAX_COUNT further attempts. Any
				// other exception ends the call at once and reaches the caller through Future.get.
				if (retryCount <= RETRY_MAX_COUNT) {  
			    	amazonLogger.debug("Retry sleep time in milli sec " + (retryCount * RETRY_SLEEP_TIME));
					Thread.sleep(retryCount * RETRY_SLEEP_TIME);
			    }
			    else{
			    	amazonLogger.debug("SocketTimeoutException in DownloadPartCallable and skipping retry condition since retryCount is " + retryCount 
			    							+ " exceed the retry limit " + RETRY_MAX_COUNT);           		    
			    	throw ex;
			    }
			}
		} 
	}
}
