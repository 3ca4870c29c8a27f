/*
 * Value object for one route: a destination address, its prefix length and a gateway address, set
 * once in the constructor and only read through getters.
 */
package com.velnedor.hiLearning.lockInternet;

public class Route {
	private String destination;
	private int prefixLength;
	private String gateway;
	
	public Route(String destination, int prefixLength, String gateway) {
		this.destination	= destination;
		this.prefixLength	= prefixLength;
		this.gateway		= gateway;
	}
	
	public String getDestination() {
		return destination;
	}
	
	public int getPrefixLength() {
		return prefixLength;
	}
	
	public String getGateway() {
		return gateway;
	}
}
