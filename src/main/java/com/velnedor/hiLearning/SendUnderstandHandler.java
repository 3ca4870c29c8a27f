/*
 * Sends an understood or not-understood control command to the eBook server on a new thread.
 */
package com.velnedor.hiLearning;

import com.velnedor.hiTeach.EBookHTTPClient;

public class SendUnderstandHandler {
	private EBookHTTPClient ebookClient;
	private String command="";	
	
    public SendUnderstandHandler(EBookHTTPClient ebookClient) {
        this.ebookClient = ebookClient;
    }

    public void handleButtonClick(final int buttonID) {
    	// An ID matching neither button leaves command unchanged, so the previous command, or an
    	// empty one, is sent.
    	if(buttonID==R.id.understandBtn)
    		command="KNOW_CLEAR";
    	if (buttonID==R.id.notUnderstandBtn)	
    		command="KNOW_UNCLEAR";
    		
        new Thread() {
            @Override
            public void run() {
                ebookClient.sendControlCommand(command);
            }
        }.start();
    }  
}
