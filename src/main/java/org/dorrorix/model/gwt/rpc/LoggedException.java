package org.dorrorix.model.gwt.rpc;

// Thrown by the model service once the server has logged what went wrong.
public class LoggedException extends Exception {

	/**
	 * GWT RPC needs a no-argument constructor to rebuild the exception on the client.
	 */
	public LoggedException() {
	}

	public LoggedException(String message) {
		super(message);
	}
}
