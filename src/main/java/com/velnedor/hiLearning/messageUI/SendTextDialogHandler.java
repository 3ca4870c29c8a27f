/*
 * Runs a draggable dialog for typing a short text message, keeps a static history of texts sent,
 * and, unless offline mode is set, posts each text Base64-encoded through the EBookHTTPClient on a
 * background thread. handleButtonClick opens or closes the dialog through the DraggableDialog
 * methods. The history ListView and the input EditText take turns by visibility: the history
 * button shows the list, and picking an entry brings back the editor holding that text.
 * initializeHistoryTextList must run before initializeUI builds its adapter, and before any send
 * or clean, because all of them use the static list.
 */
package com.velnedor.hiLearning.messageUI;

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

import com.velnedor.commonInterface.HideInputKeyboardInterface;
import com.velnedor.commonUI.DraggableDialog;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.utils.Base64Utils;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.ResourceUtil;
import com.velnedor.utils.UIHelper;

import java.util.concurrent.CopyOnWriteArrayList;

public class SendTextDialogHandler extends DraggableDialog implements HideInputKeyboardInterface
{
    /**
     * Static, so every instance shares one history; it stays null until initializeHistoryTextList
     * runs. Newest text sits at index 0.
     */
    private static CopyOnWriteArrayList<String> historyTextList;

    private EBookHTTPClient ebookClient;

    private EditText inputMessageEdit;
    private ListView historyTextListView;

    /**
     * When true, a sent text is only added to the history and no request is made.
     */
    private boolean isOfflineMode = false;

    public SendTextDialogHandler(Context _context, LinearLayout _uiDragLayout)
    {
        super(_context, _uiDragLayout);
    }

    public void setEBookHTTPClient(EBookHTTPClient client)
    {
        ebookClient = client;
    }

    public static void initializeHistoryTextList()
    {
        historyTextList = new CopyOnWriteArrayList<String>();
    }

    public static void cleanHistoryTextList()
    {
        historyTextList.clear();
    }

    public void setOfflineMode(boolean value)
    {
        isOfflineMode = value;
    }

    @Override
    public void setDragBoundary(boolean fullScreenDraggable)
    {
        // A new Point is built on every call. In full-screen mode the side bar width and its two
        // paddings come off the width, and the bottom panel height comes off the height. For
        // example, a 1280x800 layout with an 80+10+10 side bar and a 60 bottom panel gives a
        // boundary of 1180x740.
        dragBoundary = new Point();

        if (fullScreenDraggable)
        {
            int sideBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
            int sideBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
            int sideBarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
            int bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight);

            dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding + sideBarButtonRightPadding);
            dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;
        }
        else
        {
            dragBoundary.x = dragLayoutSize.x;
            dragBoundary.y = dragLayoutSize.y;
        }
    }

    @Override
    public void initializeUI()
    {
        TextView titleText = (TextView) uiDragLayout.findViewById(R.id.titleText);
        titleText.setText(R.string.send_text_title);

        inputMessageEdit = (EditText) uiDragLayout.findViewById(R.id.inputMessageEdit);
        historyTextListView = (ListView) uiDragLayout.findViewById(R.id.historyTextList);

        // The adapter is built over the static list itself, with index 0 at the top, so the newest
        // text shows first.
        ArrayAdapter historyTextListAdapter = new ArrayAdapter(context, R.layout.history_text_list_item, historyTextList);
        historyTextListView.setAdapter(historyTextListAdapter);
        historyTextListView.setOnItemClickListener(historyTextSelectionListener);
        // The list starts hidden so the editor is what the user sees first.
        historyTextListView.setVisibility(View.INVISIBLE);

        // On this model the editor gets three lines and loses historyTextSize in height. The same
        // params object is set on both views, so the list ends up as tall as the shrunk editor.
        if (HiLearningMainActivity.DEVICE_MODEL.startsWith("Nexus 7"))
        {
            inputMessageEdit.setLines(3);
            android.view.ViewGroup.LayoutParams params = inputMessageEdit.getLayoutParams();
            int heightOffset = ResourceUtil.getResourceInteger(context, R.dimen.historyTextSize);
            params.height -= heightOffset;

            inputMessageEdit.setLayoutParams(params);
            historyTextListView.setLayoutParams(params);
        }
    }

    @Override
    public void setUIListener()
    {
        Button historyTextBtn = (Button) uiDragLayout.findViewById(R.id.historyTextBtn);
        Button sendTextBtn = (Button) uiDragLayout.findViewById(R.id.sendTextBtn);
        Button backBtn = (Button) uiDragLayout.findViewById(R.id.backBtn);

        sendTextBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String toSendMessage = inputMessageEdit.getText().toString();
                // Empty input is ignored entirely: it is not stored and not sent.
                if (!toSendMessage.equals(""))
                {
                    // 將已送出文字存入列表
                    historyTextList.add(0, toSendMessage);

                    // The editor is cleared and the dialog closed before any network work starts,
                    // so closing never waits on the request.
                    inputMessageEdit.setText("");
                    UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
                    unloadDialog();

                    if (!isOfflineMode)
                    {
                        String toSendMessageBase64 = Base64Utils.encode(toSendMessage);
                        // If encoding returns null, the text stays in the history but nothing is
                        // sent and no progress hint appears.
                        if (toSendMessageBase64 != null)
                        {
                            displayProgressDialogHint(R.string.sending);

                            // The HTTP call runs off the UI thread, and hideProgressDialogHint is
                            // called from this worker thread once the call returns.
                            Thread thread = new Thread()
                            {
                                public void run()
                                {
                                    ebookClient.sendTextMessage(toSendMessageBase64);
                                    // 52000 is taken as success. Any other id is only logged, so
                                    // the user sees no more than the progress hint going away.
                                    if (ebookClient.getMessageID() != 52000)
                                    {
                                        CommonLogger.log("SendTextDialogHandler", "Send text error = " + ebookClient.getExceptionMessage());
                                    }

                                    hideProgressDialogHint();
                                }
                            };
                            thread.start();
                        }
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
                unloadDialog();
            }
        });

        historyTextBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Does nothing until at least one text has been sent.
                if (!historyTextList.isEmpty())
                {
                    UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
                    historyTextListView.setVisibility(View.VISIBLE);
                    inputMessageEdit.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void changeButtonPressedState(boolean pressed)
    {

    }

    /**
     * Hides the keyboard only after initializeUI has set inputMessageEdit, which is why the null
     * check is here.
     */
    @Override
    public void hideInputKeyboard()
    {
        if (inputMessageEdit != null)
        {
            UIHelper.hideInputMethodKeyboard(context, inputMessageEdit);
        }
    }

    public void handleButtonClick()
    {
        // isDialogCreated comes from DraggableDialog, so each button press flips the dialog
        // between loaded and unloaded.
        if (isDialogCreated)
        {
            unloadDialog();
        }
        else
        {
            loadDialog(R.layout.send_text_dialog, R.id.sendTextDialogLayout);
        }
    }

//  歷史文字項目被點選時的監聽器
    private AdapterView.OnItemClickListener historyTextSelectionListener = new AdapterView.OnItemClickListener()
    {
        // position indexes the history list directly, so position 0 is the last text sent. The
        // caret is moved to the end of the restored text so typing can continue from there.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            historyTextListView.setVisibility(View.INVISIBLE);
            inputMessageEdit.setText(historyTextList.get(position));
            inputMessageEdit.setSelection(inputMessageEdit.getText().length());
            inputMessageEdit.setVisibility(View.VISIBLE);
        }
    };
}
