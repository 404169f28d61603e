package com.quadatro.viva.globaltools;

/**
 * The socket server that answered a connection check: filled by
 * VivaAppManager.connectToEndpoint.
 */
public class WorkingServer {

	public String host;
	public int port;
	/** How long the connection took, in milliseconds. */
	public long latency;

	public WorkingServer() {
	}
}
