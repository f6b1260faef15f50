package com.mimenex.sdk;

/**
 * A failed call to the K5 service. The error code is the HTTP status the service answered with,
 * or 0 when the failure came from another exception.
 */
public class K5ObjectStorageException extends Exception
{
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public K5ObjectStorageException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public K5ObjectStorageException(Exception cause)
    {
        super(cause);
        this.errorCode = 0;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
