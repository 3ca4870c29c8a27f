/*
 * Shows a draggable message box that pages through rich-text messages held by a
 * RichTextMessageSynchronizer and can post the shown message as an image. handleButtonClick
 * toggles the dialog on isDialogCreated, loading the message box layout or unloading it; once
 * loaded, initializeUI binds the views and shows the latest message, and setUIListener routes all
 * four buttons to one listener. Previous and next fetch from the synchronizer and render the HTML
 * into the text view. Posting renders that view to a bitmap, saves it as a timestamped PNG in the
 * page content folder and hands the file to the drag panel for image editing. Both the close
 * button and a post end with unloadDialog.
 */
package com.velnedor.hiLearning.messageUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonUI.DraggableDialog;
import com.velnedor.commonUI.textView.TextViewUtils;
import com.velnedor.file.FileUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.DragPanelBuilder;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.RichTextMessageSynchronizer;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.ResourceUtil;

public class RichTextMessageDialogHandler extends DraggableDialog implements GraphicInterface {
    private PageContentSynchronizer pageContentSynchronizer;
    private RichTextMessageSynchronizer richTextMessageSynchronizer;
    private TextViewUtils textViewUtils;
    private DragPanelBuilder dragPanelBuilder;

    private String richTextMessage = null;
    private Bitmap textImageBitmap;

    // Components on the dialog.
    private Button postRichTextMessageBtn;
    private Button nextRichTextMessageBtn;
    private Button prevRichTextMessageBtn;
    private Button closeMessageBoxDialogBtn;

    private TextView richTextMessageView;

    // Message constants.
    private static final int NEXT_MESSAGE = 26102;
    /**
     * Selectors for displayTextMessage; only equality against them is used.
     */
    private static final int PREV_MESSAGE = 26101;
    private static final int LAST_MESSAGE = 26103;

    public RichTextMessageDialogHandler (Context context, LinearLayout uiDragLayout,RichTextMessageSynchronizer richTextMessageSynchronizer,
                                         PageContentSynchronizer pageContentSynchronizer, DragPanelBuilder dragPanelBuilder) {
        // The context and uiDragLayout used below come from DraggableDialog, and context is cast
        // to HiLearningMainActivity elsewhere, so it must be that activity.
        super(context, uiDragLayout);

        this.richTextMessageSynchronizer=richTextMessageSynchronizer;
        this.pageContentSynchronizer = pageContentSynchronizer;
        this.dragPanelBuilder = dragPanelBuilder;
    }

    /**
     * The parameter is not read; the boundary depends only on the layout size and dimension
     * resources.
     */
    public void setDragBoundary(boolean  isBottomPanelBtnTouched)
    {
        this.dragBoundary = new Point();

        int sideBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
        int sideBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
        int sideBarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
        int bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight);

        // Example: a layout 1280 wide with a side button of 80 and paddings of 10 and 10 gives x =
        // 1280 - 100 = 1180.
        dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding  + sideBarButtonRightPadding);
        // Example: a layout 800 high with a bottom button of 60 gives y = 740.
        dragBoundary.y= dragLayoutSize.y - bottomPanelButtonHeight;
    }

    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The ifs are separate, but distinct view ids mean at most one branch runs per click.
            int clickedButtonID = v.getId();

            if (clickedButtonID == R.id.postRichTextMessageBtn) {
                postTextMessage();
            }

            if (clickedButtonID == R.id.closeMessageBoxDialogBtn) {
                unloadDialog();
            }

            if (clickedButtonID == R.id.prevRichTextMessageBtn) {
                displayTextMessage(PREV_MESSAGE);
            }

            if (clickedButtonID == R.id.nextRichTextMessageBtn) {
                displayTextMessage(NEXT_MESSAGE);
            }
        }
    };

    @Override
    public void initializeUI() {
        postRichTextMessageBtn = (Button) uiDragLayout.findViewById(R.id.postRichTextMessageBtn);
        prevRichTextMessageBtn = (Button) uiDragLayout.findViewById(R.id.prevRichTextMessageBtn);
        nextRichTextMessageBtn = (Button) uiDragLayout.findViewById(R.id.nextRichTextMessageBtn);
        closeMessageBoxDialogBtn = (Button) uiDragLayout.findViewById(R.id.closeMessageBoxDialogBtn);
        richTextMessageView = (TextView) uiDragLayout.findViewById(R.id.richTextMessageView);

        // Enabled for as long as the dialog is open; unloadDialog turns it off.
        richTextMessageView.setDrawingCacheEnabled(true);

        // Display the last message when the dialog opens.
        displayTextMessage(LAST_MESSAGE);
    }

    @Override
    public void setUIListener() {
        postRichTextMessageBtn.setOnClickListener(buttonOnClickListener);
        prevRichTextMessageBtn.setOnClickListener(buttonOnClickListener);
        nextRichTextMessageBtn.setOnClickListener(buttonOnClickListener);
        closeMessageBoxDialogBtn.setOnClickListener(buttonOnClickListener);

    }

    @Override
    public void changeButtonPressedState(boolean isPressed) {
        // Let empty. No button state need to change at text message dialog.
    }

    public void unloadDialog() {
        // The null check lets unloadDialog run before initializeUI has bound the view.
        if(richTextMessageView !=null)
            richTextMessageView.setDrawingCacheEnabled(false);

        // Guarded by the same flag handleButtonClick toggles on, so the parent unload runs only
        // for a created dialog.
        if(isDialogCreated)
            super.unloadDialog();

    }

    public void handleButtonClick() {
        if (isDialogCreated) {
            // Close dialog.
            unloadDialog();
        } else {
            loadDialog(R.layout.messagebox_dialog,R.id.messageBoxDialogLayout);
        }
    }

    private void displayTextMessage(int buttonID) {
        if (buttonID == PREV_MESSAGE) {
            richTextMessage = richTextMessageSynchronizer.prevMessage();

            // Only a hint is shown; the empty string still reaches the setText below and blanks
            // the view.
            if (richTextMessage.equals("")) {
                ((HiLearningMainActivity) context).displayHintMessage(R.string.no_prev_message);
            }
        }

        if (buttonID == NEXT_MESSAGE) {
            richTextMessage = richTextMessageSynchronizer.nextMessage();

            if (richTextMessage.equals("")) {
                ((HiLearningMainActivity) context).displayHintMessage(R.string.no_next_message);
            }
        }

        // Used when the dialog opens, with no hint on an empty result.
        if (buttonID == LAST_MESSAGE)
            richTextMessage = richTextMessageSynchronizer.lastMessage();

        // Empty text is set directly; anything else is parsed as HTML into styled text.
        richTextMessageView.setText(richTextMessage.equals("") ? "" : Html.fromHtml(richTextMessage));
    }

    private void postTextMessage() {
        // The test is on the displayed text, so a blank view posts nothing, but the dialog still
        // closes below.
        if (!richTextMessageView.getText().toString().equals("")) {
            textViewUtils = new TextViewUtils(richTextMessageView);
            textViewUtils.setDebugMode(isDebugMode);
            // The text boundary is computed before the image is taken from it.
            textViewUtils.calculcateTextBoundary();
            textImageBitmap = textViewUtils.getTextImage();

            if (textImageBitmap != null) {
                String pageContentPath = pageContentSynchronizer.createPageContentFolder();
                String textImageFileName = FileUtils.getTimeStampFileName(".png");
                // The folder path and file name are joined by plain concatenation, with no
                // separator added here.
                String textImageFilePath = pageContentPath + textImageFileName;

                GraphicUtils.saveBitmapToFile(textImageBitmap, textImageFilePath, 2);

                // Success is judged from GraphicUtils' static message ID after the save, not from
                // a return value of the save call.
                if (GraphicUtils.getStaticMessageID() == 54003) {
                    ((HiLearningMainActivity) context).changeToImageEditMode();
                    dragPanelBuilder.loadImagePreviewFromFileOrBitmap(81002, textImageFilePath, null);

                } else {
                    CommonLogger.log(getClass().getSimpleName(), "Failure on save text image file " + textImageFilePath);
                    ((HiLearningMainActivity) context).displayHintMessage(R.string.post_text_message_fail);
                }
            } else {
                CommonLogger.log(getClass().getSimpleName(), "Get text image fail!");
                ((HiLearningMainActivity) context).displayHintMessage(R.string.post_text_message_fail);
            }

            // Cleanup runs on the success and both failure paths, and the field is cleared so each
            // post builds a fresh TextViewUtils.
            textViewUtils.cleanResources();
            textViewUtils = null;
        }

        // The dialog closes after every post attempt, whether or not anything was saved.
        unloadDialog();
    }
}
