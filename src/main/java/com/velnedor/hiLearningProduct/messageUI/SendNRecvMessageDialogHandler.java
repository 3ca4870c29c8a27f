/*
 * Shows the text-message history held by a TextMessageSynchronizer in a fixed panel. From that
 * panel the user can toggle which messages are selected, copy one message back into the input box,
 * send a new message, or paste the selected messages onto the current page as text boxes. The
 * panel buttons and each list row's reuse button share one listener, which dispatches on the view
 * id. Selection is tracked in two places, selectedIndexList and the synchronizer's per-position
 * flags, so they must be changed together; unloadDialog clears both. Sending records the message
 * locally first, then Base64-encodes it and posts it on a background thread while a progress hint
 * is shown.
 */
package com.velnedor.hiLearningProduct.messageUI;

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

import com.velnedor.commonui.DraggableDialog;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.textview.TextViewUtils;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.CommonDialogHandler;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.TextViewStackHandler;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor and several handlers cast the context to HiLearningMainActivity, so the handler
 * must be built with that activity as its context.
 */
public class SendNRecvMessageDialogHandler extends DraggableDialog implements HiTeachClientInterface, CommonDefineInterface
{
	private TextView selectedTextMessageView;
	
	private EditText inputMessageEdit;
	
	private ImageButton pasteMessageBtn;
	private ImageButton sendMessageBtn;
	private ImageButton closeDialogBtn;
	
	private WebView linkTextWebView;
	
	private PageContentSynchronizer pageContentSynchronizer;
	
	private TextMessageSynchronizer textMessageSynchronizer;
	private TextMessageListAdapter textMessageListAdapter;
	private TextViewStackHandler textViewStackHandler;

	private TextViewUtils textViewUtils;
	
	private Point displaySize;
	/**
	 * Width given to TextViewUtils when a selected message is laid out; it starts as the display
	 * width.
	 */
	private int viewMaxWidth;

	/**
	 * Array form of pastedTextBoxList, built only for a multi-item paste so it can be passed to
	 * adjustTextBoxGroupVerticalPosition.
	 */
	private TextBox[] pastedTextBoxes;
	
	private TextBox textBox;
	private ListView historyTextMessageList;
	private EBookHTTPClient ebookClient;
	private boolean isDebugMode = false;
	private String selectedTextMessageString;
	private String inputMessageString;
	private String toSendMessageBase64;

	private StringBuffer lengthLimitMessageBuffer;
	
	/**
	 * List position read from the label of a pressed reuse button.
	 */
	private int selectedIndex;
	
	/**
	 * Positions in the order the user clicked them; the list is sorted only when a paste happens.
	 */
	private List<Integer> selectedIndexList;
	private List<TextBox> pastedTextBoxList;
	/**
	 * Recomputed on every row click to decide which triangle view of that row gets restyled.
	 */
	private boolean inBoundMessageSelected;
	
	private LinearLayout messageListItemArea;
	private ImageView inBoundTriangleView;
	private ImageView outBoundTriangleView;
	
	private String textViewMetaID;
	
	private CommonDialogHandler commonDialogHandler;
	private String lengthLimitMessage;
	
	public SendNRecvMessageDialogHandler(Context ctx, LinearLayout rootLayout, EBookHTTPClient client, 
			TextMessageSynchronizer msgSync, TextViewStackHandler viewStrackHandler, PageContentSynchronizer pageContentSync)
	{
		super(ctx, rootLayout);
		ebookClient = client;
		textMessageSynchronizer = msgSync;
		textViewStackHandler = viewStrackHandler;
		pageContentSynchronizer = pageContentSync;
		selectedIndexList = new ArrayList<Integer>();
		pastedTextBoxList = new ArrayList<TextBox>();
		displaySize = UIHelper.getCurrentDisplayDimension(ctx);
		// Both the max width and displaySize.x start from the display width, and setViewMaxWidth
		// changes them together.
		viewMaxWidth = displaySize.x;
		// The error text is read once here and reused by every over-length send.
		commonDialogHandler = new CommonDialogHandler((HiLearningMainActivity) ctx);
		lengthLimitMessage = ((HiLearningMainActivity) ctx).getString(R.string.send_message_limit);
	}
	
	public void setViewMaxWidth(int width)
	{
		viewMaxWidth = width;
		// Also written into displaySize because that Point is what updateTextBoxViewAttributes
		// receives, so both widths stay equal.
		displaySize.x = viewMaxWidth;
	}
	
	@Override
	public void setDebugMode(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}

	@Override
	public void initializeUI()
	{
		pasteMessageBtn = (ImageButton) uiDragLayout.findViewById(R.id.pasteMessageBtn);
		sendMessageBtn = (ImageButton) uiDragLayout.findViewById(R.id.sendMessageBtn);
		closeDialogBtn = (ImageButton) uiDragLayout.findViewById(R.id.closeDialogBtn);
		inputMessageEdit = (EditText) uiDragLayout.findViewById(R.id.inputMessageEdit);
		
		textMessageListAdapter = textMessageSynchronizer.getTextMessageListAdapter();
		// The adapter's per-row buttons, including the reuse button, share this listener, so they
		// reach handleReuseMessage through the same id dispatch.
		textMessageListAdapter.setButtonOnClickListener(buttonOnClickListener);
		
		historyTextMessageList = (ListView) uiDragLayout.findViewById(R.id.historyMessageList);
		historyTextMessageList.setAdapter(textMessageListAdapter);
		historyTextMessageList.setOnItemClickListener(historyMessageListOnClickListener);
	}

	@Override
	public void setUIListener()
	{
		pasteMessageBtn.setOnClickListener(buttonOnClickListener);
		sendMessageBtn.setOnClickListener(buttonOnClickListener);
		closeDialogBtn.setOnClickListener(buttonOnClickListener);
	}

	@Override
	public void loadDialog(int layoutId, int rootViewId)
	{
		super.loadDialog(layoutId, rootViewId);
		// The panel is loaded in a fixed place, and scribble drawing is paused while it is open;
		// unloadDialog resumes it.
		super.enableDragging(false);
		((HiLearningMainActivity) context).stopDrawScribbleView();
	}

	@Override
	public void unloadDialog()
	{
		// The guard lets paste call unloadDialog safely and still clears selection state even when
		// no view exists.
		if(isDialogCreated)
			super.unloadDialog();
		// Both selection stores are cleared together so the synchronizer flags and
		// selectedIndexList cannot drift apart.
		textMessageSynchronizer.cleanSelection();
		selectedIndexList.clear();
		pastedTextBoxList.clear();
		((HiLearningMainActivity) context).startDrawScribbleView();
	}

	@Override
	public void changeButtonPressedState(boolean isPressed)
	{
		
	}

	@Override
	public void setDragBoundary(boolean drawBoundary)
	{
		
	}
	
	public void updateHisttoryTextMessageList()
	{
		if(textMessageListAdapter != null)
			textMessageListAdapter.notifyDataSetChanged();
		// Switches back to always-scroll so the newest message is shown; row clicks turn this off
		// while the user is selecting.
		historyTextMessageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}
	
	/**
	 * Toggles the panel: closes it if it is open, otherwise loads it.
	 */
	public void handleButtonClick()
	{
		if(isDialogCreated)
		{
			unloadDialog();
		}
		else
		{
			loadDialog(R.layout.send_and_recv_richtext_dialog, R.id.sendAndRecvRichTextDialogLayout);
		}
	}
	
	public void createDialog()
	{
		if(!isDialogCreated)
		{
			loadDialog(R.layout.send_and_recv_richtext_dialog, R.id.sendAndRecvRichTextDialogLayout);
		}
	}
	
	public View.OnClickListener getButtonOnClickListener()
	{
		return buttonOnClickListener;
	}
	
	/**
	 * After this call both lists are null, so unloadDialog, row clicks and paste can no longer be
	 * used; call it only when the handler is being disposed.
	 */
	public void cleanResources()
	{
		selectedIndexList.clear();
		pastedTextBoxList.clear();
		selectedIndexList = null;
		pastedTextBoxList = null;
	}
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Each id is checked separately; a view matches at most one branch.
			if(v.getId() == R.id.pasteMessageBtn)
			{
				handlePasteMessage();
			}
			
			if(v.getId() == R.id.messageReuseBtn)
			{
				handleReuseMessage(v);
			}
			
			if(v.getId() == R.id.sendMessageBtn)
			{
				handleSendMessage();
			}
			
			if(v.getId() == R.id.closeDialogBtn)
			{
				unloadDialog();
			}
		}
	};
	
	private AdapterView.OnItemClickListener historyMessageListOnClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			// Stop auto-scrolling while the user is selecting items
			if(historyTextMessageList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED)
				historyTextMessageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			
			inBoundMessageSelected = textMessageSynchronizer.isTextMessageInBound(position);
			inBoundTriangleView = (ImageView) view.findViewById(R.id.inboundTriangleView);
			outBoundTriangleView = (ImageView) view.findViewById(R.id.outBoundTriangleView);
			messageListItemArea = (LinearLayout) view.findViewById(R.id.messageListItemArea);
			selectedTextMessageView = (TextView) view.findViewById(R.id.messageText);
			
			// A click toggles the row: an unselected position becomes selected, and a selected one
			// becomes unselected.
			if(!textMessageSynchronizer.isTextMessageSelected(position))
			{
				selectedIndexList.add(new Integer(position));
				textMessageSynchronizer.setTextMessageSelected(position, true);
				if(isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "select item = " + position);
				
				// Row restyling happens only when SDK_LEVEL is above 15; on lower levels only the
				// selection state changes.
				if(SDK_LEVEL > 15)
				{
					if(inBoundMessageSelected)
						inBoundTriangleView.setImageResource(R.drawable.message_item_triangle_selector_shape);
					else
						outBoundTriangleView.setImageResource(R.drawable.message_item_triangle_selector_shape);
					messageListItemArea.setBackgroundResource(R.drawable.messagelist_item_selector_shape);
				}
				//Calculate the spans and updates the view dynamically
				if(!textMessageSynchronizer.isTextMessageUpdated(position))
				{
					// The flag is set before the layout work so a message's spans are computed at
					// most once, however often it is selected again; the TextViewUtils instance is
					// discarded right away.
					textMessageSynchronizer.setTextMessageUpdated(position, true);
					textViewUtils = new TextViewUtils(selectedTextMessageView, viewMaxWidth, false);
					textViewUtils.updateTextBoxViewAttributes(textMessageSynchronizer.getTextMessage(position), displaySize);
					textViewUtils.cleanResources();
					textViewUtils = null;
				}
			}
			else
			{
				if(textMessageSynchronizer.isTextMessageSelected(position))
				{
					selectedIndexList.remove(new Integer(position));
					textMessageSynchronizer.setTextMessageSelected(position, false);
					if(isDebugMode)
						CommonLogger.log(getClass().getSimpleName(), "unselect item = " + position);
					
					if(SDK_LEVEL > 15)
					{
						if(inBoundMessageSelected)
							inBoundTriangleView.setImageResource(R.drawable.in_message_item_triangle_shape);
						else
							outBoundTriangleView.setImageResource(R.drawable.out_message_item_triangle_shape);
						
						// The background is restored from the message's own direction, so an
						// inbound row goes back to the inbound shape.
						messageListItemArea.setBackgroundResource((textMessageSynchronizer.isTextMessageInBound(position)) ? 
								R.drawable.in_message_item_backgnd_shape : R.drawable.out_message_item_backgnd_shape);
					}
				}
			}
		}
	};
	
	private void hideInputKeyboard()
	{
		UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
	}
	
	private void handlePasteMessage()
	{
		if(selectedIndexList.size() > 0)
		{
			// Sorting makes the pasted order follow the list order. For example, clicking rows 5
			// then 2 pastes row 2 first and then row 5.
			Collections.sort(selectedIndexList);
			if(isDebugMode)
			{
				Iterator<Integer> iter = selectedIndexList.iterator();
				String indexes = "";
				while(iter.hasNext())
					indexes += iter.next() + ",";
				CommonLogger.log(getClass().getSimpleName(), "Selected indexes = " + indexes);
			}
			// With a single selection, the box is added as it is, with no group vertical
			// adjustment.
			if(selectedIndexList.size() == 1)
			{
				textBox = textMessageSynchronizer.getTextMessage(selectedIndexList.get(0).intValue());
				// Messages that are blank after trimming are skipped; a single blank selection
				// only logs and pastes nothing.
				if(!textBox.getText().trim().equals(""))
				{
					// A new TextBox is built from the history entry and given a fresh timestamp
					// meta ID, so the pasted box gets its own ID rather than the entry's.
					textBox = new TextBox(textBox);
					textViewMetaID = FileUtils.getTimeStampFileName("");
					textBox.setViewMetaID(textViewMetaID);
					pageContentSynchronizer.createPageContentFolder();
					pageContentSynchronizer.addTextBox(textBox);
					textViewStackHandler.addTextView(textBox);
					// Each added view is saved to an image before the activity switches into image
					// edit mode.
					textViewStackHandler.saveCurrentTextViewToImage();
					((HiLearningMainActivity) context).changeToImageEditMode();
				}
				else
				{
					CommonLogger.log(getClass().getSimpleName(), "selectedTextMessageView is empty string!");
				}
			}
			else
			{
				for(Integer position : selectedIndexList)
				{
					textBox = textMessageSynchronizer.getTextMessage(position.intValue());
					if(!textBox.getText().trim().equals(""))
					{
						// Each non-blank message in the group gets its own new TextBox and
						// timestamp ID.
						textBox = new TextBox(textBox);
						textViewMetaID = FileUtils.getTimeStampFileName("");
						textBox.setViewMetaID(textViewMetaID);
						pastedTextBoxList.add(textBox);
					}
				}
				
				// The array is sized after blanks are skipped, so it can be empty when every
				// selected message was blank.
				pastedTextBoxes = new TextBox[pastedTextBoxList.size()];
				pastedTextBoxList.toArray(pastedTextBoxes);
				if(isDebugMode)
					CommonLogger.log(getClass().getSimpleName(), "pastedTextBoxList size = " + pastedTextBoxes.length);
				if(pastedTextBoxes.length > 0)
				{
					// The group is spaced vertically within the display height before any box is
					// added.
					TextViewUtils.adjustTextBoxGroupVerticalPosition(pastedTextBoxes, displaySize.y);
					pageContentSynchronizer.createPageContentFolder();
					for(TextBox tb : pastedTextBoxes)
					{
						pageContentSynchronizer.addTextBox(tb);
						textViewStackHandler.addTextView(tb);
						textViewStackHandler.saveCurrentTextViewToImage();
					}
					((HiLearningMainActivity) context).changeToImageEditMode();
				}
				else
				{
					CommonLogger.log(getClass().getSimpleName(), "No text box pasted!");
				}
			}
			// The panel closes after any paste attempt, even one that added nothing; this also
			// clears the selection and pastedTextBoxList.
			unloadDialog();
		}
	}
	
	private void handleReuseMessage(View v)
	{
		try
		{
			Button btn = (Button) v;
			// The reuse button's label carries the row position; a label that is not a number
			// falls back to position 0.
			selectedIndex = Integer.parseInt(btn.getText().toString());
			if(isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "Press reuse btn at position = " + selectedIndex);
		}
		catch(NumberFormatException e)
		{
			selectedIndex = 0;
		}

		selectedTextMessageString = textMessageSynchronizer.getTextMessage(selectedIndex).getText();
		inputMessageEdit.setText(selectedTextMessageString);
	}
	
	private void handleSendMessage()
	{
		hideInputKeyboard();
		
		// The text is trimmed before it is measured, so leading and trailing spaces do not count
		// toward the limit.
		inputMessageString = inputMessageEdit.getText().toString().trim();
		
		int messageLen = inputMessageString.length(); 

		// Messages longer than 450 characters are rejected
		if(messageLen > 450)
		{
			// The limit is 450 characters. A 451-character message shows the stored limit text
			// followed by "  451/450" in a dialog created with code 108; a 450-character message
			// is accepted.
			lengthLimitMessageBuffer = new StringBuffer(lengthLimitMessage);
			lengthLimitMessageBuffer.append("  ");
			lengthLimitMessageBuffer.append(messageLen);
			lengthLimitMessageBuffer.append("/");
			lengthLimitMessageBuffer.append(450);
			commonDialogHandler.createDialog(context, 108, lengthLimitMessageBuffer.toString());
			return;
		}
		
		// Input that is empty after trimming does nothing, and the edit box keeps its contents.
		if(!inputMessageString.equals(""))
		{
			inputMessageEdit.setText("");
			
			// The message is added to the local history and the list is refreshed before the
			// network send, so it appears at once whatever the send result.
			textMessageSynchronizer.addTextMessage(inputMessageString, ((HiLearningMainActivity) context).getRosterID());
			updateHisttoryTextMessageList();
			
			toSendMessageBase64 = Base64Utils.encode(inputMessageString);
			// If encoding returns null, nothing is sent, but the message stays in the history.
			if(toSendMessageBase64 != null)
			{
				displayProgressDialogHint(R.string.sending);
				// The network call runs off the UI thread; the thread reads the Base64 text from
				// the field set just above.
				new Thread()
				{
					@Override
					public void run()
					{
						ebookClient.sendTextMessage(toSendMessageBase64);
						// Any message ID other than 52000 is logged together with the client's
						// exception message.
						if(ebookClient.getMessageID() != 52000)
							CommonLogger.log(this.getClass().getSimpleName(), "Send text error = " + ebookClient.getExceptionMessage());	
						// The progress hint is hidden after every attempt, whether or not the send
						// succeeded.
						hideProgressDialogHint();
					}
				}.start();
			}
		}
	}
}
