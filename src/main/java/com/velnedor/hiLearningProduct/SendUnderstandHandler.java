/*
 * Maps the understand and not-understand button IDs to a control command string, then sends it
 * through the HTTP client on a new thread so the caller does not wait on the network.
 */
package com.velnedor.hiLearningProduct;

import com.velnedor.hiteach.EBookHTTPClient;

public class SendUnderstandHandler {
	private EBookHTTPClient ebookClient;
	
	private String command;

	public SendUnderstandHandler(EBookHTTPClient ebookClient) {
		command = "";
		
		this.ebookClient = ebookClient;
	}
	
	public void handleButtonClick(int buttonID) {
		if (buttonID == R.id.understandBtn)
			command = "KNOW_CLEAR";
		
		if (buttonID == R.id.notUnderstandBtn)
			command = "KNOW_UNCLEAR";
		
		new Thread() {
			@Override
			public void run() {
				ebookClient.sendControlCommand(command);
			}
		}.start();
	}
}
