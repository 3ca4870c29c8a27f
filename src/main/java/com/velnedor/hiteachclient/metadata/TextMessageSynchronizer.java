/*
 * Keeps the in-memory chat history for the message list and marks each entry as outgoing or
 * incoming by its sender ID. setMessageTitleString supplies the labels that addTextMessage gives
 * to new entries. The index-based accessors read and change the selection and update flags of each
 * entry in the list that the activity's adapter is built over. A CopyOnWriteArrayList lets
 * cleanSelection or the adapter iterate over a snapshot while other threads add messages. After
 * cleanResources the list field is null, so calls such as addTextMessage or initialize then throw
 * NullPointerException.
 */
package com.velnedor.hiteachclient.metadata;

import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextMessageSynchronizer implements HiTeachInterface {
	
	private List<TextMessage> textMessageList;
	/**
	 * Holds the message built most recently. Each add replaces it, but only after the previous
	 * message is already in the list.
	 */
	private TextMessage textMessage;
	private String inBoundMessageTitle;
	private String outBoundMessageTitle;
	private HiTeachClient mainActivity;
	
	public TextMessageSynchronizer(HiTeachClient mainActivity) {
		textMessageList = new CopyOnWriteArrayList<TextMessage>();
		// Both titles stay empty until setMessageTitleString runs, so messages added before then
		// get blank sender names.
		inBoundMessageTitle = "";
		outBoundMessageTitle = "";
		this.mainActivity = mainActivity;
	}

	public void setMessageTitleString(String inBoundMessageTitle, String outBoundMessageTitle) {
		this.inBoundMessageTitle = inBoundMessageTitle;
		this.outBoundMessageTitle = outBoundMessageTitle;
	}
	
	public void initialize() {
		textMessageList.clear();
	}
	
	public void addTextMessage(String message, int senderID) {
		
		textMessage = new TextMessage();
		// A null message leaves the TextMessage's default text as it is.
		if (message != null)
			textMessage.setText(message);
		textMessage.setSenderID(senderID);
		
		// The roster check comes first, so a roster ID of 9999 would make the message outgoing.
		// Sender 9999 gets the inbound title, and any other sender is incoming with an empty name.
		if (senderID == mainActivity.getRosterID()) {
			textMessage.setSenderName(outBoundMessageTitle);
			textMessage.setInBound(false);
		} else if (senderID == 9999) {
			textMessage.setSenderName(inBoundMessageTitle);
			textMessage.setInBound(true);
		} else {
			textMessage.setSenderName("");
			textMessage.setInBound(true);
		}
		textMessageList.add(textMessage);
	}
	
	public TextMessageListAdapter getTextMessageListAdapter() {
		// The activity gets the live list object, not a snapshot of its current contents.
		return mainActivity.getTextMessageListAdapter(textMessageList);
	}
	
	public List<TextMessage> getTextMessageList() {
		return textMessageList;
	}
	
	/**
	 * Like List.get, these index-based accessors throw IndexOutOfBoundsException for a position
	 * outside the list.
	 */
	public TextMessage getTextMessage(int index) {
		return textMessageList.get(index);
	}
	
	public boolean isTextMessageInBound(int index) {
		return textMessageList.get(index).isInBound();
	}
	
	public boolean isTextMessageSelected(int index) {
		return textMessageList.get(index).isSelected();
	}
	
	public boolean isTextMessageUpdated(int index) {
		return textMessageList.get(index).isUpdated();
	}
	
	public void setTextMessageSelected(int index, boolean isSelected) {
		textMessageList.get(index).setSelected(isSelected);
	}
	
	public void setTextMessageUpdated(int index, boolean isUpdated) {
		textMessageList.get(index).setUpdated(isUpdated);
	}
	
	/**
	 * Appends three fixed outgoing messages under the own roster ID. Unlike addTextMessage, it
	 * sets no sender name.
	 */
	public void setTestData() {
		textMessage = new TextMessage();
		textMessage.setText("I have a question!!!");
		textMessage.setSenderID(mainActivity.getRosterID());
		textMessage.setInBound(false);
		textMessageList.add(textMessage);
		
		textMessage = new TextMessage();
		textMessage.setText("20 * 34 - 40 = ?");
		textMessage.setSenderID(mainActivity.getRosterID());
		textMessage.setInBound(false);
		textMessageList.add(textMessage);
		
		textMessage = new TextMessage();
		textMessage.setText("Where is the capitol of us ?");
		textMessage.setSenderID(mainActivity.getRosterID());
		textMessage.setInBound(false);
		textMessageList.add(textMessage);
	}
	
	public void cleanSelection() {
		for (TextMessage textMessage : textMessageList)
			textMessage.setSelected(false);
	}
	
	public void cleanResources() {
		textMessageList.clear();
		textMessageList = null;
		textMessage = null;
	}
}
