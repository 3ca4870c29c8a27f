/*
 * A read-only value for one parsed route: destination, prefix length and gateway, built by
 * WifiConfigurationUpdater.getGateway.
 */
package com.velnedor.hiLearningProduct.lockInternet;

public class Route {
	private String destination;
	private int prefixLength;
	private String gateway;
	
	public Route(String destination, int prefixLength, String gateway) {
		this.destination = destination;
		this.prefixLength = prefixLength;
		this.gateway = gateway;
	}
	
	public String getDestination() {
		return this.destination;
	}

	public int getPrefixLength() {
		return this.prefixLength;
	}
	
	public String getGateway() {
		return this.gateway;
	}
}
