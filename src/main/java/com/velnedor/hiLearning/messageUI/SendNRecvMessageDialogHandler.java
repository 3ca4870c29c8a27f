/*
 * Runs a chat dialog where the user sends new text, reuses an earlier message in the input box, or
 * picks history messages and pastes them onto the page as text boxes. initializeUI binds the views
 * and must run before setUIListener or any handler, because they use the fields it sets. Selection
 * is kept in two places: positions in selectedIndexList and flags inside the
 * TextMessageSynchronizer. The item click listener keeps the two in step, and unloadDialog clears
 * both. Loading the dialog stops the main activity's scribble drawing, and unloading starts it
 * again.
 */
package com.velnedor.hiLearning.messageUI;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.DraggableDialog;
import com.velnedor.commonUI.metadata.TextBox;
import com.velnedor.commonUI.textView.TextViewUtils;
import com.velnedor.file.FileUtils;
import com.velnedor.hiLearning.CommonDialogHandler;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.TextViewStackHandler;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeachClient.adapter.TextMessageListAdapter;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.hiTeachClient.metadata.TextMessageSynchronizer;
import com.velnedor.utils.Base64Utils;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendNRecvMessageDialogHandler extends DraggableDialog implements HiTeachClientInterface,
																				  CommonDefineInterface {
	private boolean isDebugMode;
	private int selectedIndex;
	/**
	 * Width passed to TextViewUtils when a selected message's text view is laid out. It starts at
	 * the display width.
	 */
	private int viewMaxWidth;
	
	/**
	 * Shared display size. setViewMaxWidth overwrites its x, and its y bounds the vertical
	 * placement of a pasted group.
	 */
	private Point displaySize;
	private String textViewMetaID;
	private String lengthLimitMessage;
	private String selectedTextMessageString;
	private String toSendMessageBase64;
	private String inputMessageString;
	
	/**
	 * List positions of the selected history messages, in click order until handlePasteMessage
	 * sorts them.
	 */
	private List<Integer> selectedIndexList;
	/**
	 * Copies built during a multi-message paste. Only unloadDialog or cleanResources empties it.
	 */
	private List<TextBox> pastedTextBoxList;
	private ListView historyTextMessageList;
	private EditText inputMessageEdit;
	private WebView linkTextWebView;
	private TextView selectedTextMessageView;
	private LinearLayout messageListItemArea;
	private ImageButton pasteMessageBtn;
	private ImageButton closeDialogBtn;
	private ImageButton sendMessageBtn;
	private ImageView inBoundTriangleView;
	private ImageView outBoundTriangleView;
	private TextMessageListAdapter textMessageListAdapter;
	private TextBox textBox;
	private TextViewUtils textViewUtils;
	private StringBuffer lengthLimitMessageBuffer;
	private EBookHTTPClient ebookClient;
	private CommonDialogHandler commonDialogHandler;
	private TextBox[] pastedTextBoxes;
	private TextViewStackHandler textViewStackHandler;
	private TextMessageSynchronizer textMessageSynchronizer;
	private PageContentSynchronizer pageContentSynchronizer;
	
	private boolean inBoundMessageSelected;
	
	/**
	 * The context is cast to HiLearningMainActivity here and in several handlers, so it must be
	 * that activity.
	 */
	public SendNRecvMessageDialogHandler(Context context, LinearLayout uiDragLayout, EBookHTTPClient ebookClient, TextMessageSynchronizer textMessageSynchronizer, TextViewStackHandler textViewStackHandler, PageContentSynchronizer pageContentSynchronizer) {
		super(context, uiDragLayout);
		isDebugMode = false;
		this.ebookClient = ebookClient;
		this.textMessageSynchronizer = textMessageSynchronizer;
		this.textViewStackHandler = textViewStackHandler;
		this.pageContentSynchronizer = pageContentSynchronizer;
		selectedIndexList = new ArrayList<Integer>();
		pastedTextBoxList = new ArrayList<TextBox>();
		displaySize = UIHelper.getCurrentDisplayDimension(context);
		viewMaxWidth = displaySize.x;
		commonDialogHandler = new CommonDialogHandler((HiLearningMainActivity)context);
		lengthLimitMessage = ((HiLearningMainActivity)context).getString(R.string.send_message_limit);
	}
	
	/**
	 * Writes into displaySize too, so updateTextBoxViewAttributes gets the same width as the
	 * TextViewUtils constructor.
	 */
	public void setViewMaxWidth(int viewMaxWidth) {
		this.viewMaxWidth = viewMaxWidth;
		displaySize.x = viewMaxWidth;
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	public void setDragBoundary(boolean isDraggable) {
		
	}
	
	/**
	 * The adapter comes from the synchronizer, so the list shows the synchronizer's history. The
	 * reuse buttons inside the rows are routed through the same click listener.
	 */
	public void initializeUI() {
		pasteMessageBtn = (ImageButton)uiDragLayout.findViewById(R.id.pasteMessageBtn);
		sendMessageBtn = (ImageButton)uiDragLayout.findViewById(R.id.sendMessageBtn);
		closeDialogBtn = (ImageButton)uiDragLayout.findViewById(R.id.closeDialogBtn);
		inputMessageEdit = (EditText)uiDragLayout.findViewById(R.id.inputMessageEdit);
		textMessageListAdapter = textMessageSynchronizer.getTextMessageListAdapter();
		textMessageListAdapter.setButtonOnClickListener(buttonOnClickListener);
		historyTextMessageList = (ListView)uiDragLayout.findViewById(R.id.historyMessageList);
		historyTextMessageList.setAdapter(textMessageListAdapter);
		historyTextMessageList.setOnItemClickListener(historyMessageListOnClickListener);
	}

	public void setUIListener() {
		pasteMessageBtn.setOnClickListener(buttonOnClickListener);
		sendMessageBtn.setOnClickListener(buttonOnClickListener);
		closeDialogBtn.setOnClickListener(buttonOnClickListener);
	}

	public void changeButtonPressedState(boolean isButtonPressed) {

	}

	/**
	 * Dragging is turned off right after the layout loads, so this dialog stays in place.
	 */
	public void loadDialog(int dialogLayoutID, int uiDragLayoutID) {
		super.loadDialog(dialogLayoutID, uiDragLayoutID);
    	super.enableDragging(false);
		((HiLearningMainActivity)context).stopDrawScribbleView();
	}
	
	/**
	 * The parent unload runs only if the dialog exists, but the cleanup below always runs. This
	 * lets a reopened dialog start with no selection.
	 */
	public void unloadDialog() {
		if(isDialogCreated)
			super.unloadDialog();
		textMessageSynchronizer.cleanSelection();
		selectedIndexList.clear();
		pastedTextBoxList.clear();
		((HiLearningMainActivity)context).startDrawScribbleView();
	}

	/**
	 * Always-scroll transcript mode keeps the newest message in view. A tap on an item turns it
	 * off, so selecting does not jump the list.
	 */
	public void updateHisttoryTextMessageList() {
		if(textMessageListAdapter != null)
			textMessageListAdapter.notifyDataSetChanged();
		historyTextMessageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}
	
	/**
	 * Acts as a toggle: the same call opens a closed dialog and closes an open one.
	 */
	public void handleButtonClick() {
		if(isDialogCreated)
			unloadDialog();
		else
			loadDialog(R.layout.send_and_recv_richtext_dialog, R.id.sendAndRecvRichTextDialogLayout);
	}
	
	public void createDialog() {
		if(!isDialogCreated)
			loadDialog(R.layout.send_and_recv_richtext_dialog, R.id.sendAndRecvRichTextDialogLayout);
	}

	public View.OnClickListener getButtonOnClickListener() {
		return buttonOnClickListener;
	}
	
	/**
	 * Must be the last call on this handler, because unloadDialog, the paste handler and the item
	 * listener all use these lists after they are set to null.
	 */
	public void cleanResources() {
		selectedIndexList.clear();
		pastedTextBoxList.clear();
		selectedIndexList = null;
		pastedTextBoxList = null;
	}
	
	private void hideInputKeyboard() {
		UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
	}
	
	/**
	 * With nothing selected, nothing happens and the dialog stays open.
	 */
	private void handlePasteMessage() {
		if(selectedIndexList.size() > 0) {
			// Sorting makes pasted messages follow list order, not click order. For example,
			// clicks on 5, 2, 3 paste as 2, 3, 5.
			Collections.sort(selectedIndexList);
			if(isDebugMode) {
				String selectionString = "";
				for(Integer index : selectedIndexList) {
					selectionString += index + ",";
				}
				CommonLogger.log(getClass().getSimpleName(), "Selected indexes = " + selectionString);
			}
			if(selectedIndexList.size() == 1) {
				// The history entry is copied before setViewMetaID, so the stored message keeps
				// its own ID. A blank message is only logged, and the dialog still closes below.
				textBox = textMessageSynchronizer.getTextMessage(selectedIndexList.get(0));
				if(!textBox.getText().trim().equals("")) {
					textBox = new TextBox(textBox);
					textViewMetaID = FileUtils.getTimeStampFileName("");
					textBox.setViewMetaID(textViewMetaID);
					pageContentSynchronizer.createPageContentFolder();
					pageContentSynchronizer.addTextBox(textBox);
					textViewStackHandler.addTextView(textBox);
					textViewStackHandler.saveCurrentTextViewToImage();
					((HiLearningMainActivity)context).changeToImageEditMode();
				} else {
					CommonLogger.log(getClass().getSimpleName(), "selectedTextMessageView is empty string!");
				}
			} else {
				// Blank messages are dropped. For example, three selected messages with one blank
				// give two boxes.
				for(Integer index : selectedIndexList) {
					textBox = textMessageSynchronizer.getTextMessage(index);
					if(!textBox.getText().trim().equals("")) {
						textBox = new TextBox(textBox);
						textViewMetaID = FileUtils.getTimeStampFileName("");
						textBox.setViewMetaID(textViewMetaID);
						pastedTextBoxList.add(textBox);
					}
				}
				pastedTextBoxes = new TextBox[pastedTextBoxList.size()];
				pastedTextBoxList.toArray(pastedTextBoxes);
				if(isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "pastedTextBoxList size = " + pastedTextBoxes.length);
				if(pastedTextBoxes.length > 0) {
					// The group's vertical positions are adjusted together against the display
					// height before any box is added.
					TextViewUtils.adjustTextBoxGroupVerticalPosition(pastedTextBoxes, displaySize.y);
					pageContentSynchronizer.createPageContentFolder();
					// Each box is added to the page content and the view stack, then saved to an
					// image, one at a time in sorted order.
					for(TextBox textBox : pastedTextBoxes) {
						pageContentSynchronizer.addTextBox(textBox);
						textViewStackHandler.addTextView(textBox);
						textViewStackHandler.saveCurrentTextViewToImage();
					}
					((HiLearningMainActivity)context).changeToImageEditMode();
				} else {
					CommonLogger.log(getClass().getSimpleName(), "No text box pasted!");
				}
			}
			// Closing clears the selection and pastedTextBoxList, so the next paste starts empty.
			unloadDialog();
		}
	}
	
	// The reuse button's text holds the list position of its message
	private void handleReuseMessage(View buttonView) {
		// Text that is not a number makes the reuse fall back to message 0.
		try {
			selectedIndex = Integer.parseInt(((Button)buttonView).getText().toString());
			if(isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "Press reuse btn at position = " + selectedIndex);
		} catch(NumberFormatException e) {
			selectedIndex = 0;
		}
		selectedTextMessageString = textMessageSynchronizer.getTextMessage(selectedIndex).getText();
		inputMessageEdit.setText(selectedTextMessageString);
	}
	
	/**
	 * The input is trimmed before the check, so surrounding spaces neither count toward the limit
	 * nor get sent.
	 */
	private void handleSendMessage() {
		hideInputKeyboard();
		inputMessageString = inputMessageEdit.getText().toString().trim();
		int inputMessageLength = inputMessageString.length(); 
		// Over 450 characters nothing is sent and the input is kept. The notice reads the limit
		// text, two spaces, then for example "500/450".
		if(inputMessageLength > 450) {
			lengthLimitMessageBuffer = new StringBuffer(lengthLimitMessage);
			lengthLimitMessageBuffer.append("  ");
			lengthLimitMessageBuffer.append(inputMessageLength);
			lengthLimitMessageBuffer.append("/");
			lengthLimitMessageBuffer.append(450);
			commonDialogHandler.createDialog(context, 108, lengthLimitMessageBuffer.toString());
		} else if(!inputMessageString.equals("")) {
			// The message goes into local history with the roster ID before any network call, so
			// it shows even if sending fails.
			inputMessageEdit.setText("");
			textMessageSynchronizer.addTextMessage(inputMessageString, ((HiLearningMainActivity)context).getRosterID());
			updateHisttoryTextMessageList();
			toSendMessageBase64 = Base64Utils.encode(inputMessageString);
			// If encoding returns null, the message stays in history but is not sent.
			if(toSendMessageBase64 != null) {
				displayProgressDialogHint(R.string.sending);
				// The send runs on its own thread. That thread reads the field
				// toSendMessageBase64, so a second send before it starts can replace the text.
				new Thread() {
					public void run() {
						ebookClient.sendTextMessage(toSendMessageBase64);
						// The client's message ID reports the result. Any value other than 52000
						// is logged with the client's exception message.
						if(ebookClient.getMessageID() != 52000) {
							CommonLogger.log(getClass().getSimpleName(), "Send text error = " + ebookClient.getExceptionMessage());
						}
	                    hideProgressDialogHint();
					}
	            }.start();
			}
		}
	}
	
	/**
	 * Each ID is checked on its own, so one view could trigger more than one handler only if IDs
	 * were shared.
	 */
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int buttonID = view.getId();
			if(buttonID == R.id.pasteMessageBtn)
				handlePasteMessage();
			if(buttonID == R.id.messageReuseBtn) 
				handleReuseMessage(view);
			if(buttonID == R.id.sendMessageBtn) 
				handleSendMessage();
			if(buttonID == R.id.closeDialogBtn) 
				unloadDialog();
		}
	};

	/**
	 * A tap toggles selection of that row. The row's child views are looked up again on each tap.
	 */
	private AdapterView.OnItemClickListener historyMessageListOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
			if(historyTextMessageList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED)
				historyTextMessageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			inBoundMessageSelected = textMessageSynchronizer.isTextMessageInBound(position);
			inBoundTriangleView = (ImageView)view.findViewById(R.id.inboundTriangleView);
			outBoundTriangleView = (ImageView)view.findViewById(R.id.outBoundTriangleView);
			messageListItemArea = (LinearLayout)view.findViewById(R.id.messageListItemArea);
			selectedTextMessageView = (TextView)view.findViewById(R.id.messageText);
			// On select, the position is recorded in both stores, and the row is highlighted only
			// above SDK level 15.
			if(!textMessageSynchronizer.isTextMessageSelected(position)) {
				selectedIndexList.add(new Integer(position));
				textMessageSynchronizer.setTextMessageSelected(position, true);
				if(isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "select item = " + position);
				if(SDK_LEVEL > 15) {
					if(inBoundMessageSelected)
						inBoundTriangleView.setImageResource(R.drawable.message_item_triangle_selector_shape);
					else
						outBoundTriangleView.setImageResource(R.drawable.message_item_triangle_selector_shape);
					messageListItemArea.setBackgroundResource(R.drawable.messagelist_item_selector_shape);
				}
				// The updated flag means the text view is laid out from the message's TextBox only
				// on its first selection, not on later ones.
				if(!textMessageSynchronizer.isTextMessageUpdated(position)) {
					textMessageSynchronizer.setTextMessageUpdated(position, true);
					textViewUtils = new TextViewUtils(selectedTextMessageView, viewMaxWidth, false);		
					textViewUtils.updateTextBoxViewAttributes(textMessageSynchronizer.getTextMessage(position), displaySize);
					textViewUtils.cleanResources();
					textViewUtils = null;
				}
			} else if(textMessageSynchronizer.isTextMessageSelected(position)) {
				// Wrapping the position in an Integer makes remove drop the matching value, not
				// the element at that index. For example, with [5, 2] removing 2 leaves [5].
				selectedIndexList.remove(new Integer(position));
				textMessageSynchronizer.setTextMessageSelected(position, false);
				if(isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "unselect item = " + position);
				if(SDK_LEVEL > 15) {
					if(inBoundMessageSelected)
						inBoundTriangleView.setImageResource(R.drawable.in_message_item_triangle_shape);
					else
						outBoundTriangleView.setImageResource(R.drawable.out_message_item_triangle_shape);
					// Unselecting restores the triangle and background that match the message's
					// inbound or outbound direction.
					messageListItemArea.setBackgroundResource(textMessageSynchronizer.isTextMessageInBound(position) ? R.drawable.in_message_item_backgnd_shape : R.drawable.out_message_item_backgnd_shape);
				}
			}
		}
	};
}
