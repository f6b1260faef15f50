package com.ca.AmazonLibrary;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.common.RefObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Reads a byte range of one object by splitting it into partSize ranges fetched in parallel. The
 * fixed thread pool is owned by this instance; after closeObject shuts it down, no further parts
 * can be submitted.
 */
public class S3MultipartReadClient extends CCloudObject {

	private String existingBucketName;
	private String keyName;
	private ExecutorService threadPool;
	private long partSize;

	private static final Logger amazonLogger = Logger .getLogger(S3MultipartReadClient.class);

	public S3MultipartReadClient(String objName, CAmazonS3PlugInConfig config,boolean bUsingWalrus) {
		super(true);
		bWalrusS3 = bUsingWalrus;
		existingBucketName = config.getBucket();
		this.Init(config);
		this.SetS3Client(config);
		this.keyName = objName;
		
		// Read the Part size and thread count details from the Constants class
		partSize = Long.valueOf(CAS3Constants.PART_SIZE_VALUE)*1024*1024;
		int threadCount = CAS3Constants.THREAD_COUNT_VALUE;
		
		//Get the threadPool with fixed thread count
		threadPool = Executors.newFixedThreadPool(threadCount);
		amazonLogger.debug(String.format("Multipart download client initialized for key : "
			+ "%s with part size : %s and thread count : %s ",keyName, partSize, threadCount));

	}

	@Override
	public void ReadObjectContent(byte[] buffer, long offset,
			RefObject<Long> size) throws CCloudException {
		
		// The buffer must hold size bytes. A larger buffer is accepted, and the part loop stops at
		// the last requested byte.
		if (buffer == null)
			throw new CCloudException(ERRORID.NULLBUFFER);
		//only need to check the value in 'buffer'. And in case of fixed partsize, the check on 'size' is not required.  
		if (buffer.length < size.argvalue)
			throw new CCloudException(ERRORID.NOT_ENOUGH_BUFFER);

		// calculate the number of parts to download
		int maxNumberOfParts = (int) getMaximumNumberOfParts(buffer);
		// Starting byte range
		long startingByte = offset;
		
		// last byte of the requested range
		long remainingBytesToRead = offset + size.argvalue-1;
		
		// With partSize 10 MiB, offset 100 and size 26214400 (25 MiB), the last byte is 26214499.
		// The parts are 100-10485859, 10485860-20971619 and 20971620-26214499 (clamped), written
		// at buffer positions 0, 10485760 and 20971520. A size of 0 makes the last byte offset -
		// 1, so no part is submitted.
		List<Future<S3Object>> futures = new ArrayList<Future<S3Object>>();

		try {
			// Load data in theadpool
			for (int i = 0; i < maxNumberOfParts; i++) {
				if (startingByte > remainingBytesToRead)
					break;
				// server side byte range is inclusive
				long endByte = (startingByte + partSize) - 1;
				
				// clamp the part to the last requested byte
				endByte = (endByte <= remainingBytesToRead)?endByte:remainingBytesToRead;
				// create a GetObjectRequest to read the object having corresponding name
				GetObjectRequest objReq = new GetObjectRequest(existingBucketName, keyName);
				// Set the read range to read only a byte range instead of reading the full object content
				objReq.setRange(startingByte, endByte);
				// Load data in threadpool to execute parallel downloads
				futures.add(threadPool.submit(new DownloadPartCallable(
						m_s3Client, objReq, buffer, (int)(startingByte - offset))));

				// Calculate next starting point
				startingByte = endByte + 1;
			}

			for (Future<S3Object> future : futures) {
				// get blocks until that part finishes, so leaving this loop normally means every
				// range has been copied into buffer. The first failure in list order is rethrown.
				future.get();
			}
		} catch (ExecutionException e) {
			// the part's own failure, so that S3 errors map by their code
			amazonLogger.error("Failed to read object", e.getCause());
			throw processException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
		} catch (Exception e) {
			amazonLogger.error("Failed to read object", e);
			throw processException(e);
		} finally {
			// after a failure, the parts still queued or running stop writing into buffer
			for (Future<S3Object> future : futures)
				future.cancel(true);
		}
	}

	@Override
	public void closeObject(String objHandle, boolean isWriteSuccess) throws CCloudException {
		// After shutdown the pool accepts no new parts. Waiting up to 5 minutes lets running
		// downloads finish copying.
		threadPool.shutdown();
		try {
			// wait for threadpool to terminate within 5 min
			threadPool.awaitTermination(5, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			amazonLogger.error("Failed to shutdown the threadpool" + e);
			throw new CCloudException(e, ERRORID.UNKNOWN_ERROR);
		}
	}

	/**
	 * The part count comes from the buffer length, not the requested size. ceil counts a partial
	 * last part, so 25 MiB / 10 MiB = 2.5 gives 3. An empty buffer gives 0, which is raised to 1.
	 */
	private long getMaximumNumberOfParts(byte[] byteArray) {
		float numberOfParts = (float) byteArray.length / partSize;
		int maxParts = (int) Math.ceil(numberOfParts);
		if (numberOfParts == 0)
			return 1;
		else
			return maxParts;
	}
	/**
	 * AmazonS3Exception must be tested before AmazonServiceException, and that before
	 * AmazonClientException, since each extends the next.
	 */
	private CCloudException processException(Exception ex) {
		if (ex instanceof AmazonS3Exception) {
			AmazonS3Exception ase = (AmazonS3Exception) ex;
			CCloudException oException = new CCloudException(
					ase, CAAmazonUtils.GetPlugInError(ase.getErrorCode()));
			oException.ErrorValue.ErrorMsg = ase.getMessage();

			amazonLogger.error("Error Code : " + ase.getErrorCode()
					+ "Error Message : " + ase.getMessage());
			amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ase));
			return oException;
		} else if (ex instanceof AmazonServiceException) {
			AmazonServiceException ase = (AmazonServiceException) ex;
			CCloudException oException = new CCloudException(ase,CAAmazonUtils.GetPlugInError(ase.getErrorCode()));
			oException.ErrorValue.ErrorMsg = ase.getMessage();

			amazonLogger.error("Error Code : " + ase.getErrorCode()
					+ "Error Message : " + ase.getMessage());
			amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ase));
			return oException;
		} else if (ex instanceof AmazonClientException) {
			AmazonClientException ase = (AmazonClientException) ex;
			CCloudException oException = new CCloudException(ase, ERRORID.HTTPERROR);
			oException.ErrorValue.ErrorMsg = ase.getMessage();

			amazonLogger.error(ase.getMessage());
			amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ase));
			return oException;
		} else {
			ERRORID errorID = ERRORID.UNKNOWN_ERROR;
			CCloudException oException = new CCloudException(errorID);
			oException.ErrorValue.ErrorMsg = ex.getMessage();

			amazonLogger.error(oException.ErrorValue.ErrorMsg);
			amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(ex));
			return oException;
		}
	}
}
