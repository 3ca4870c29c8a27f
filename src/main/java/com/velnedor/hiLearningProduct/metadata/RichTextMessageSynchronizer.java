/*
 * Holds message strings together with a cursor for browsing them. lastMessage moves the cursor to
 * the newest entry, and prevMessage and nextMessage step it, wrapping around at either end; each
 * returns an empty string while the list is empty.
 */
package com.velnedor.hiLearningProduct.metadata;

import com.velnedor.commonutils.utils.CommonLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RichTextMessageSynchronizer {
	/**
	 * CopyOnWriteArrayList allows adds and reads from different threads without locking;
	 * currentIndex is a plain field.
	 */
	private List<String> richTextMessageList = new CopyOnWriteArrayList<String>();
	private String textMessage = null;
	private int currentIndex = 0;
	
	private boolean isDebugMode = false;
	
	private String[] testStringArray = new String[] {
			"奇摩網站 https://tw.yahoo.com/",
			"中時電子報 http://www.chinatimes.com/<br>中時理財 http://money.chinatimes.com/",
			"自由時報 http://www.ltn.com.tw/"
	};
	
	public RichTextMessageSynchronizer() {}
	
	public void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}
	
	public void addMessage(String message) {
		richTextMessageList.add(message);
	}
	
	public String lastMessage() {
		if (richTextMessageList.size() > 0) {
			currentIndex = richTextMessageList.size() - 1;
			textMessage = richTextMessageList.get(currentIndex);
		} else {
			textMessage = "";
		}
		
		return textMessage;
	}
	
	public String prevMessage() {
		if (richTextMessageList.size() == 0) {
			return "";
		}
		// With three messages and the cursor at 0, the index wraps to 3, then drops to 2, the last
		// entry.
		currentIndex = (currentIndex == 0) ? richTextMessageList.size() : currentIndex;
		currentIndex--;
		
		return richTextMessageList.get(currentIndex);
	}
	
	public String nextMessage() {
		if (richTextMessageList.size() == 0) {
			return "";
		}
		
		// With three messages and the cursor at 2, the next index wraps to 0.
		currentIndex = (currentIndex == (richTextMessageList.size() - 1)) ? 0 : currentIndex + 1;

		return richTextMessageList.get(currentIndex);
	}
	
	/**
	 * Appends three fixed sample messages after any existing ones.
	 */
	public void setTestData() {
		for(String message : testStringArray) {
			richTextMessageList.add(message);
		}
		
		if (isDebugMode) {
			CommonLogger.log(this.getClass().getSimpleName(), "Set test message list length = " + richTextMessageList.size());
		}
	}
	
	/**
	 * After this the list is null, so every other method throws NullPointerException.
	 */
	public void cleanResources() {
		richTextMessageList.clear();
		richTextMessageList = null;
	}

}
