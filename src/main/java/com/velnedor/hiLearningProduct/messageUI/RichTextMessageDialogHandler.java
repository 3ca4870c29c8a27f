/*
 * Runs a draggable dialog that shows HTML messages from a RichTextMessageSynchronizer and lets the
 * user step back and forth through them. It can also post the shown message as an image.
 * handleButtonClick toggles the dialog. initializeUI shows the latest message and turns on the
 * view's drawing cache, which unloadDialog turns off again. Posting renders the text view to a
 * bitmap and saves it as a timestamped PNG in the page content folder. On success it switches the
 * main activity to image edit mode and loads that file as a preview. Posting always ends by
 * closing the dialog.
 */
package com.velnedor.hiLearningProduct.messageUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.commonui.DraggableDialog;
import com.velnedor.commonui.textview.TextViewUtils;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.ResourceUtil;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.DragPanelBuilder;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.RichTextMessageSynchronizer;

public class RichTextMessageDialogHandler extends DraggableDialog
														implements GraphicInterface{

	private PageContentSynchronizer pageContentSynchronizer;
	private DragPanelBuilder dragPanelBuilder;
	private RichTextMessageSynchronizer richTextMessageSynchronizer;
	
	// Global Variable
	private String richTextMessage = null;
	
	// Global UI Components
	private Button closeMessageBoxDialogBtn;
	private Button nextRichTextMessageBtn;
	private Button prevRichTextMessageBtn;
	private Button postRichTextMessageBtn;
	private TextViewUtils textViewUtils;
	private TextView richTextMessageView;
	private Bitmap textImageBitmap;
	
	// Constatnt
	private static final int PREV_MESSAGE = 26101;
	private static final int NEXT_MESSAGE = 26102;
	private static final int LAST_MESSAGE = 26103;
	
	// Listener
	private Button.OnClickListener buttonOnClickListener
			= new Button.OnClickListener() {
			
		@Override
		public void onClick(View view) {
					
			// Each ID is tested separately; since the IDs differ, a click runs at most one action.
			int buttonID = view.getId();
					
			if ( buttonID == R.id.postRichTextMessageBtn ) {
				
				postTextMessage();
						
			}
					
			if ( buttonID == R.id.closeMessageBoxDialogBtn ) {
				
				unloadDialog();
						
			}
					
			if ( buttonID == R.id.prevRichTextMessageBtn ) {
						
				displayTextMessage(PREV_MESSAGE);
						
			}
					
			if ( buttonID == R.id.nextRichTextMessageBtn ) {
						
				displayTextMessage(NEXT_MESSAGE);
						
			}
					
		}
		
	};
	
	public RichTextMessageDialogHandler(Context context, LinearLayout uiDraglayout,
			RichTextMessageSynchronizer richTextMessageSynchronizer, PageContentSynchronizer pageContentSynchronizer,
			DragPanelBuilder dragPanelBuilder) {
		
		super(context, uiDraglayout);
		this.richTextMessageSynchronizer = richTextMessageSynchronizer;
		this.pageContentSynchronizer = pageContentSynchronizer;
		this.dragPanelBuilder = dragPanelBuilder;
		
	}
	
	@Override
	public void setDragBoundary(boolean isBottomSideBar) {

		int sideBarButtonWidth, sideBarButtonLeftPadding, sideBarButtonRightPadding, bottomPanelButtonHeight;
		
		// Keeps the dialog off the side bar and the bottom panel. For example, a 1280×800 layout
		// with a 60 button width, 10 and 10 padding and an 80 panel height gives (1200, 720).
		dragBoundary = new Point();
		
		sideBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
		sideBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
		sideBarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
		bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight);
		
		dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding + sideBarButtonRightPadding);
		dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;
		
	}
		
	@Override
	public void changeButtonPressedState(boolean isButtonPressed) {
	
	}

	@Override
	public void initializeUI() {

		//Bottom Panel Button
		postRichTextMessageBtn = (Button) uiDragLayout.findViewById(R.id.postRichTextMessageBtn);
		prevRichTextMessageBtn = (Button) uiDragLayout.findViewById(R.id.prevRichTextMessageBtn);
		nextRichTextMessageBtn = (Button) uiDragLayout.findViewById(R.id.nextRichTextMessageBtn);
		closeMessageBoxDialogBtn = (Button) uiDragLayout.findViewById(R.id.closeMessageBoxDialogBtn);
		
		//Rich Text Content
		richTextMessageView = (TextView) uiDragLayout.findViewById(R.id.richTextMessageView);
		// Enabled here and disabled in unloadDialog, so it lasts only while the dialog's views
		// exist.
		richTextMessageView.setDrawingCacheEnabled(true);
		
		// Opens on the newest message each time the dialog is built.
		displayTextMessage(LAST_MESSAGE);
		
	}

	@Override
	public void setUIListener() {

		//Bottom Panel Button
		postRichTextMessageBtn.setOnClickListener(buttonOnClickListener);
		prevRichTextMessageBtn.setOnClickListener(buttonOnClickListener);
		nextRichTextMessageBtn.setOnClickListener(buttonOnClickListener);
		closeMessageBoxDialogBtn.setOnClickListener(buttonOnClickListener);
		
	}
	
	@Override
	public void unloadDialog() {
		
		// The null check covers an unload before initializeUI has bound the view.
		if (richTextMessageView != null)
			richTextMessageView.setDrawingCacheEnabled(false);
		
		if( isDialogCreated )
			super.unloadDialog();
	
	}
	
	
	/* Public Method */
	
	public void handleButtonClick() {
		
		// Every press flips the dialog: it loads the message box layout when absent and unloads it
		// when present.
		if ( isDialogCreated ) {
			
			unloadDialog();
			
		} else {
			
			loadDialog(R.layout.messagebox_dialog, R.id.messageBoxDialogLayout);
						
		}
		
	}

	
	/* Private Method */
	
	private void displayTextMessage(int messageID) {
		
		// At either end of the list, the synchronizer's empty string shows a hint and the view is
		// cleared below. The synchronizer must return a string, not null.
		if ( messageID == PREV_MESSAGE ) {
			
			richTextMessage = richTextMessageSynchronizer.prevMessage();
			
			if ( richTextMessage.equals("") )
				((HiLearningMainActivity) context).displayHintMessage(R.string.no_prev_message);
			
		} 
		
		if ( messageID == NEXT_MESSAGE ) {
			
			richTextMessage = richTextMessageSynchronizer.nextMessage();
			
			if ( richTextMessage.equals("") )
				((HiLearningMainActivity) context).displayHintMessage(R.string.no_next_message);
			
		}
		
		if ( messageID == LAST_MESSAGE ) {
			
			richTextMessage = richTextMessageSynchronizer.lastMessage();
			
		}
		
		// An empty message sets empty text instead of parsing empty HTML.
		CharSequence charSquence = "";
		
		if ( !richTextMessage.equals("") ) {
			
			charSquence = Html.fromHtml(richTextMessage);	
			
		}
		
		richTextMessageView.setText(charSquence);
					
	}
	
	private void postTextMessage() {
		
		// An empty view posts nothing, but the dialog is still closed at the end.
		if ( !richTextMessageView.getText().toString().equals("") ) {
			
			textViewUtils = new TextViewUtils(richTextMessageView);
			textViewUtils.setDebugMode(isDebugMode);
			textViewUtils.calculcateTextBoundary();
	        textImageBitmap = textViewUtils.getTextImage();
			
	        if (textImageBitmap != null) {
	        	
	        	String pageContentFolder = pageContentSynchronizer.createPageContentFolder();
	        	// The folder string is joined directly to the file name, so it must already end
	        	// with a separator.
	        	String textImagePngFilePath = pageContentFolder + FileUtils.getTimeStampFileName(".png");
	        	
        		GraphicUtils.saveBitmapToFile(textImageBitmap, textImagePngFilePath, 2);
        		
        		// Success is read from GraphicUtils' static message ID after the save, not from a
        		// return value; only 54003 leads to the preview.
        		if (GraphicUtils.getStaticMessageID() == 54003) {
	        		
	        		((HiLearningMainActivity) context).changeToImageEditMode();
	        		dragPanelBuilder.loadImagePreviewFromFileOrBitmap(81002, textImagePngFilePath, null);
	        	
        		} else {
	        		
        			CommonLogger.log(getClass().getSimpleName(), "Failure on save text image file " + textImagePngFilePath);
        			((HiLearningMainActivity) context).displayHintMessage(R.string.post_text_message_fail);
        			
        		}
	        	
	        } else {
	        	
        		CommonLogger.log(getClass().getSimpleName(), "Get text image fail!");
        		
        		((HiLearningMainActivity) context).displayHintMessage(R.string.post_text_message_fail);
        		
	        }
	        
	        // Runs after both the success and the failure branch, releasing the helper before the
	        // reference is dropped.
	        textViewUtils.cleanResources();
			textViewUtils = null;
			
	        
		}
				
		// Closes the dialog whether or not posting happened or succeeded.
		unloadDialog();
		
	}
	
}
