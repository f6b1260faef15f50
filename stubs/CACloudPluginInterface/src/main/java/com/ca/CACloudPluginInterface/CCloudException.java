package com.ca.CACloudPluginInterface;

/**
 * Stand-in for the backup server's cloud plug-in interface, which the server hands in at run time.
 * Only the members that the plug-in code calls.
 */
public class CCloudException extends Exception {
	private static final long serialVersionUID = 1L;
	public CErrorValue ErrorValue = new CErrorValue();

	public CCloudException(ERRORID errorId) {
		super(errorId.name());
		ErrorValue.ErrorId = errorId;
	}

	public CCloudException(Throwable cause, ERRORID errorId) {
		super(errorId.name(), cause);
		ErrorValue.ErrorId = errorId;
	}
}
