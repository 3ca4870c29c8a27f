/*
 * Renders a list of text messages as chat-style rows, each showing the sender name and the text.
 * The message's direction decides which side the row leans to, which triangle marker shows and
 * which background it gets, and selection swaps in selector shapes. Before the list is shown, the
 * caller supplies the button listener and every view and drawable id through the five setters,
 * since all those ids start at 0 and getView looks each one up in every row. getView stores the
 * current message and the views it finds in instance fields, which only getView uses.
 */
package com.velnedor.hiteachclient.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.hiteachclient.metadata.TextMessage;

import java.util.List;

public class TextMessageListAdapter	extends ArrayAdapter<TextMessage> implements CommonDefineInterface	{

	/**
	 * One listener is shared by the reuse button of every row; it stays null until set, and
	 * setting a null listener leaves clicks unhandled.
	 */
	private View.OnClickListener	buttonOnClickListener = null;

	private LayoutInflater	inflater;

	private int		messageListItemLayoutResID;
	
	private	List<TextMessage>		textMessageList;

	/**
	 * Scratch field: getView overwrites it and the view fields below on every call, so they
	 * describe only the row drawn most recently.
	 */
	private	TextMessage				textMessage;

	private int				inBoundTriangleViewID;
	private int				outBoundTriangleViewID;

	private int				messageTitleViewResID;
	private int				messageTextViewResID;
	private	int				messageReuseBtnID;

	private int 			messageListItemLayoutAreaID;	
	private int				messageTitleTextAreaID;
	private int				messageTitleBtnAreaID;
	private	int				messageListItemAreaID;

	private	int				itemTriangleSelectorShapeID;	
	private int				inMessageItemTriangleShapeID;
	private int				outMessageItemTriangleShapeID;
	
	private	int				messageItemSelectorShapeID;	
    private int				inMessageItemBackgndShapeID;
    private int				outMessageItemBackgndShapeID;
    
    private TextView		messageTitleText;
    private TextView		messageText;

    private Button			messageReuseBtn;
	
    private ImageView 		inBoundTriangleView;
    private ImageView 		outBoundTriangleView;

    private LinearLayout	messageListItemLayout;
    private	LinearLayout 	messageTitleTextArea;
	private LinearLayout	messageTitleBtnArea;
	private LinearLayout	messageListItemArea;    
    
    public TextMessageListAdapter(Context context,
    		int listItemLayoutResID,
    		List<TextMessage> objects) {
		super(context, listItemLayoutResID, objects);

		inflater = LayoutInflater.from(context);

		messageListItemLayoutResID = listItemLayoutResID;		
		textMessageList = objects;
	}
    
    public void	setButtonOnClickListener(View.OnClickListener resendButtonOnClickListener) {
    	buttonOnClickListener = resendButtonOnClickListener;
    }

    /**
     * The button id starts at 0, so pass -1 here to draw rows without a button; any other value is
     * looked up as a button in every row.
     */
    public void	setListItemFieldResourceID(int titleViewResid, int textViewResid, int reuseButtonResid) {
	   	messageTitleViewResID = titleViewResid;
	   	messageTextViewResID = textViewResid;
	   	messageReuseBtnID = reuseButtonResid;
	}

    public void	setListItemTriangleViewResourceID(int inBoundTriangleViewResid, int outBoundTriangleViewResid) {
    	inBoundTriangleViewID = inBoundTriangleViewResid;
    	outBoundTriangleViewID = outBoundTriangleViewResid;
	}

    public void	setListItemAreaResourceID(
    		int ListItemLayoutResid,
    		int titleTextAreaResid,
    		int titleReuseButtonAreaResid,
    		int listItemAreaResid ) {
    
    	messageListItemLayoutAreaID = ListItemLayoutResid;    	
    	messageTitleTextAreaID = titleTextAreaResid;
    	messageTitleBtnAreaID = titleReuseButtonAreaResid;
    	messageListItemAreaID = listItemAreaResid;
	}
    
    public void	setListItemTriangleShapeResourceID(
    		int itemTriangleSelectorResid,
    		int inTriangleShapeResid,
    		int outTriangleShapeResid ) {
    	itemTriangleSelectorShapeID = itemTriangleSelectorResid;    	
    	inMessageItemTriangleShapeID = inTriangleShapeResid;
    	outMessageItemTriangleShapeID = outTriangleShapeResid;
	}

    public void	setListItemShapeResoureceID(
    		int itemSelectorShapeResid,
    		int inMessageItemBackgndShapeResid,
    		int outMessageItemBackgndShapeResid ) {
    	messageItemSelectorShapeID = itemSelectorShapeResid;
    	inMessageItemBackgndShapeID = inMessageItemBackgndShapeResid;
    	outMessageItemBackgndShapeID = outMessageItemBackgndShapeResid;
	}
        
	@Override
	public int getCount() {
		return textMessageList.size();
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View listItem;
		
		if (convertView == null) {
			listItem = inflater.inflate(messageListItemLayoutResID , null);
		} else {
			listItem = convertView;						
		}
		
		if (position < textMessageList.size()) {
			
			textMessage = textMessageList.get(position);				
			
			// Setup message title text view.			
			messageTitleText = (TextView)listItem.findViewById(messageTitleViewResID);
			messageTitleText.setText(textMessage.getSenderName());
			
			// Setup dynamic message re-use button (-1 means no button).
			if(messageReuseBtnID!=-1) {				
				messageReuseBtn = (Button) listItem.findViewById(messageReuseBtnID);
				// The label is the row index, e.g. "4" for the fifth message, and every row shares
				// one listener, so the label is what tells one row's button from another.
				messageReuseBtn.setText(Integer.toString(position));
			    messageReuseBtn.setOnClickListener(buttonOnClickListener);
			}

			// Setup message body text view.
			messageText = (TextView)listItem.findViewById(messageTextViewResID);
			messageText.setText(textMessage.getText());
			
			// Setup message triangle sign.
			inBoundTriangleView = (ImageView)listItem.findViewById(inBoundTriangleViewID);			
			outBoundTriangleView = (ImageView)listItem.findViewById(outBoundTriangleViewID);			
			
			// INVISIBLE, unlike GONE, keeps the hidden triangle's space, so both marker slots keep
			// their width; exactly one triangle shows per row.
			inBoundTriangleView.setVisibility(textMessage.isInBound()? View.VISIBLE : View.INVISIBLE);
			outBoundTriangleView.setVisibility(!textMessage.isInBound()? View.VISIBLE : View.INVISIBLE);
			// Only the visible triangle gets a new image, while the hidden one keeps whatever
			// image the recycled row last had and stays unseen.
			if(textMessage.isSelected()) {
				if(textMessage.isInBound()) {					
					inBoundTriangleView.setImageResource(itemTriangleSelectorShapeID);
				} else {
					outBoundTriangleView.setImageResource(itemTriangleSelectorShapeID);
				}
			} else {
				if(textMessage.isInBound()) {
					inBoundTriangleView.setImageResource(inMessageItemTriangleShapeID);
				} else {
					outBoundTriangleView.setImageResource(outMessageItemTriangleShapeID);					
				}				
			}

			// Setup layout gravity for message item.
			messageListItemLayout = (LinearLayout) listItem.findViewById(messageListItemLayoutAreaID);
		    // Inbound rows lean left and outbound rows lean right, but the title button area takes
		    // the opposite side, so an inbound row has its button at the right.
		    messageListItemLayout.setGravity(textMessage.isInBound()? Gravity.LEFT : Gravity.RIGHT);

			messageTitleTextArea = (LinearLayout)listItem.findViewById(messageTitleTextAreaID);
		    messageTitleTextArea.setGravity(textMessage.isInBound()? Gravity.LEFT : Gravity.RIGHT);
		    
			messageTitleBtnArea = (LinearLayout)listItem.findViewById(messageTitleBtnAreaID);
		    messageTitleBtnArea.setGravity(!textMessage.isInBound()? Gravity.LEFT : Gravity.RIGHT);
		    
		    messageListItemArea = (LinearLayout)listItem.findViewById(messageListItemAreaID);
		    // Selection overrides direction for the background, while the triangle still shows
		    // which side the message came from.
		    if(textMessage.isSelected()) {
		    	messageListItemArea.setBackgroundResource(messageItemSelectorShapeID);
		    } else {
		        messageListItemArea.setBackgroundResource(textMessage.isInBound()? inMessageItemBackgndShapeID : outMessageItemBackgndShapeID);		    	
		    }
		}
		
		return listItem;
	}
}
