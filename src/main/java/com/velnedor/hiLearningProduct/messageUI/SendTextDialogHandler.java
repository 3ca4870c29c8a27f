/*
 * Provides a draggable dialog for typing a text message, picking an earlier one from a history
 * list, and sending it Base64-encoded through the e-book HTTP client on a background thread. The
 * history list is static and shared by every instance. initializeHistoryTextList must create it
 * before any dialog builds its adapter or adds a sent message to it. handleButtonClick toggles the
 * dialog open and closed. The history list and the input field swap visibility in the same spot.
 */
package com.velnedor.hiLearningProduct.messageUI;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnedor.commonui.DraggableDialog;
import com.velnedor.commonutils.commoninterface.HideInputKeyboardInterface;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.ResourceUtil;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiteach.EBookHTTPClient;

import java.util.concurrent.CopyOnWriteArrayList;

public class SendTextDialogHandler extends DraggableDialog implements HideInputKeyboardInterface {
	/**
	 * Newest entry first, because each send inserts at index 0; the list adapter wraps this same
	 * list.
	 */
	private static CopyOnWriteArrayList<String> historyTextList;
	private EBookHTTPClient ebookClient;
	private EditText inputMessageEdit;
	private ListView historyTextListView;
	/**
	 * When true, a send only records history and closes the dialog, with no network call.
	 */
	private boolean isOfflineMode = false;
	
    public SendTextDialogHandler(Context parentContext,LinearLayout dragLayoutGroup) {
    	super(parentContext,dragLayoutGroup);
    }
	
    public void setEBookHTTPClient(EBookHTTPClient eBookClient) {
    	ebookClient = eBookClient;
    }
    
    public static void initializeHistoryTextList() {
    	historyTextList = new CopyOnWriteArrayList<String>();
    }
    
    public static void cleanHistoryTextList() {
    	historyTextList.clear();
    }
    
    public void setOfflineMode(boolean offlineMode) {
    	this.isOfflineMode = offlineMode;
    }
    
    @Override
    public void setDragBoundary(boolean isSideBarLayoutVisible) {
		// For example, with a layout width of 1280, a side bar button width of 80 and paddings of
		// 10 and 10, the horizontal limit is 1280 - 100 = 1180.
		dragBoundary = new Point();
		// 側邊欄位出現時，下列拖曳物件移動範圍 = 側邊欄位左邊的邊界
		if(isSideBarLayoutVisible) {
			int sideBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
			int sideBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
			int sideBarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
			int bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context,R.dimen.bottomPanelButtonHeight);
			dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding + sideBarButtonRightPadding);
			dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;
		// 側邊欄位未出現時，下列拖曳物件移動範圍 = 整個畫面的邊界
		} else {
			dragBoundary.x = dragLayoutSize.x;
			dragBoundary.y = dragLayoutSize.y;
		}
	}

    @Override
	public void changeButtonPressedState(boolean isButtonPressed) {
	}

	@Override
	public void initializeUI() {
		TextView titleText = (TextView) uiDragLayout.findViewById(R.id.titleText);
		titleText.setText(R.string.send_text_title);
		inputMessageEdit = (EditText) uiDragLayout.findViewById(R.id.inputMessageEdit);
		historyTextListView = (ListView) uiDragLayout.findViewById(R.id.historyTextList);
		// The adapter uses historyTextList itself, so list positions map directly onto its
		// indices.
		ArrayAdapter<String> historyTextListItems = new ArrayAdapter<String>(context,R.layout.history_text_list_item,historyTextList);
		historyTextListView.setAdapter(historyTextListItems);
		historyTextListView.setOnItemClickListener(historyTextSelectionListener);
		historyTextListView.setVisibility(View.INVISIBLE);
		// On models whose name starts with "Nexus 7", the input field is shortened by
		// historyTextSize. The list gets the same params object so both views keep the same height
		// when they swap.
		if (HiLearningMainActivity.DEVICE_MODEL.startsWith("Nexus 7")){
			inputMessageEdit.setLines(3);
			ViewGroup.LayoutParams historyTextParams = inputMessageEdit.getLayoutParams();
			int historyTextSize = ResourceUtil.getResourceInteger(context, R.dimen.historyTextSize);
			historyTextParams.height = historyTextParams.height - historyTextSize;
			inputMessageEdit.setLayoutParams(historyTextParams);
			historyTextListView.setLayoutParams(historyTextParams);	
		}
	}

	@Override
	public void setUIListener() {
		Button historyTextBtn = (Button) uiDragLayout.findViewById(R.id.historyTextBtn);
		Button sendTextBtn = (Button) uiDragLayout.findViewById(R.id.sendTextBtn);
		Button backBtn = (Button) uiDragLayout.findViewById(R.id.backBtn);
		sendTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String messageText = inputMessageEdit.getText().toString();
				// Only an exactly empty string is ignored; text made only of spaces is still sent.
				if (!messageText.equals("")) {
					// History is updated and the dialog closed before any sending, so offline or
					// failed messages still appear in history.
					historyTextList.add(0, messageText);
					inputMessageEdit.setText("");
					UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
					unloadDialog();
					if(!isOfflineMode) {
						final String toSendMessageBase64= Base64Utils.encode(messageText);
						// A null encoding skips both the progress hint and the send.
						if (toSendMessageBase64 != null) {
							displayProgressDialogHint(R.string.sending);
							// The HTTP call runs off the UI thread. The progress hint is hidden
							// after it returns, whatever the result.
							new Thread() {
								public void run() {
									ebookClient.sendTextMessage(toSendMessageBase64);
									// Any message ID other than 52000 is only logged with the
									// client's exception message; the user sees no error.
									if(ebookClient.getMessageID() != 52000) {
										CommonLogger.log("SendTextDialogHandler","Send text error = "+ebookClient.getExceptionMessage());
									}
									hideProgressDialogHint();
								}
							}.start();
						}
					}
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
				unloadDialog();
			}
		});
		historyTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history the button does nothing. Otherwise the list takes the input
				// field's place.
				if (!historyTextList.isEmpty()) {
					UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
					historyTextListView.setVisibility(View.VISIBLE);
					inputMessageEdit.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private AdapterView.OnItemClickListener historyTextSelectionListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			historyTextListView.setVisibility(View.INVISIBLE);
			// Restores the chosen entry and puts the cursor at its end, then shows the input field
			// again.
			inputMessageEdit.setText(historyTextList.get(position));
			inputMessageEdit.setSelection(inputMessageEdit.getText().length());
			inputMessageEdit.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void hideInputKeyboard() {
		// The field is null until initializeUI has run.
		if(inputMessageEdit != null) {
			UIHelper.hideInputMethodKeyboard(context,inputMessageEdit);
		}
	}

	public void handleButtonClick() {
		// Each press closes an open dialog or loads the send-text layout when none exists.
		if(isDialogCreated) {
			unloadDialog();
		} else {
			loadDialog(R.layout.send_text_dialog,R.id.sendTextDialogLayout);
		}
	}
}
