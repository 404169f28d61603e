/*
 * Describes a tagged set of server endpoints, each with domain, port, host and an int priority,
 * plus one protocol code for the set.
 */
package com.quadatro.viva.model;

import java.util.ArrayList;

public class ServerConfiguration {
	
	public String Tag;
	public ArrayList<EndPoint> Servers;
	public int Protocol;
	
	public static class EndPoint{
		public String Domain;
		public int Port;
		public String Host;
		public int Priority;
	}
}
