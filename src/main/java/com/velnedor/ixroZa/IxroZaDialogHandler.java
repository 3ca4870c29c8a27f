/*
 * Runs a note dialog where the user types text, draws red, green or blue strokes, erases, undoes,
 * attaches a link and sends the result. Each button goes through one click listener to
 * swapEditMode, which switches between the text editor, the link editor and the scribble view. On
 * send, handleSendIRSNoteBtn checks the input, saves a PNG of the strokes layered with a snapshot
 * of the text view, and writes an XML file from the IRSNote. A background thread then uploads both
 * files over FTP and calls the HTTP client. The outcome is posted to mainThreadHandler as
 * MSG_UPLOAD_STATUS with the result code in arg1.
 */
package com.velnedor.ixroZa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.clipboard.ClipboardHandler;
import com.velnedor.commonInterface.HideInputKeyboardInterface;
import com.velnedor.commonInterface.MessageInterface;
import com.velnedor.commonUI.DraggableDialog;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.commonUI.scribbleView.UIRenderScribbleView;
import com.velnedor.file.FileUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.metadata.IRSNote;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

/**
 * Acts as the dialog controller and as a MessageInterface whose messageID and exceptionMessage
 * hold the outcome of the last send. mainThreadHandler, ebookClient, uploadFTPClient, uploadPath
 * and irsNote are read on the send path, so their setters need to run before the send button is
 * pressed.
 */
public class IxroZaDialogHandler extends DraggableDialog implements MessageInterface, HideInputKeyboardInterface, GraphicInterface {  
	
	/**
	 * Validation codes sent as arg1 when a send is refused before anything is saved.
	 */
	public static final int NO_IRS_INPUT = 41001;
	public static final int TEXT_OR_STROKE_REQUIRED = 41002;	
	
	/**
	 * Codes the upload thread assigns itself when a local save or an FTP upload fails; once both
	 * uploads succeed, messageID instead holds the HTTP client's own code.
	 */
	public static final int SAVE_IMAGE_FAILURE = 51001;
	public static final int SAVE_XML_FAILURE = 51002;
	public static final int UPLOAD_FILE_FAILURE = 51003;
	public static final int SEND_NOTIFICATION_SUCCESS = 51004;
	public static final int SEND_NOTIFICATION_FAILURE = 51005;
	public static final int SEND_IRS_SUCCESS = 51006;
	public static final int SEND_IRS_FAILURE = 51007;
	
	/**
	 * The Message.what used for every send outcome posted to mainThreadHandler.
	 */
	public static final int MSG_UPLOAD_STATUS = 55001;
	
    public static final int EDIT_AREA_WIDTH = 640;
    public static final int EDIT_AREA_HEIGHT = 480;    
	
	/**
	 * Modes accepted by swapEditMode; ERASE and UNDO act once on the scribble view, while TEXT,
	 * DRAW and LINK change which editor is visible.
	 */
	public static final int MODE_TEXT = 1;
	public static final int MODE_DRAW = 2;	
	public static final int MODE_ERASE = 3;
	public static final int MODE_UNDO = 4;	
	public static final int MODE_LINK = 5;	
	public static final int MODE_SEND = 6;	
		
	public static final String HTTP_HEADER = "http://";
	public static final String HTTPS_HEADER = "https://";
		
	
	/**
	 * When true, the long-press listeners are not registered, so context is never cast to
	 * IxroZaMainActivity.
	 */
	private boolean standaloneDialog = false;
	/**
	 * Passed to scribbleView.initialize and selects the eraser behaviour in swapEditMode; it must
	 * be set before initializeUI to reach the scribble view's initialization.
	 */
	private boolean isAlterScribbleDrawMode = false;
	
	/**
	 * Written by saveImage only when a composite bitmap was produced, and read afterwards by
	 * handleSendIRSNoteBtn; otherwise it keeps its earlier value, which starts at 0.
	 */
	private int saveFileResultCode;	
	
	private String exceptionMessage;	
	private int messageID;	
	
    private ViewGraphicProcess graphicProcessor;
    
    private TextView inputText;
    private EditText inputTextEdit;
	private LinearLayout linkEditObjectLayout;
	private LinearLayout linkObjectLayout;
	private TextView linkText;
	private EditText linkTextEdit;    
	private ImageButton pasteLinkBtn;
	
    private UIRenderScribbleView scribbleView;
	
	/**
	 * Timestamp base name shared by the PNG and the XML of one send; the notification call is
	 * given this key plus ".xml".
	 */
	private String uploadFileKey;
	private String uploadImageFileName;
	private String uploadPath;
	private String uploadXMLFileName;
	
	private IRSNote irsNote;
	
	private ClipboardHandler clipboardHandler;	
	
	private EBookHTTPClient ebookClient;	
	private EBookFTPClient uploadFTPClient;
	
	private Handler mainThreadHandler;

	
	public IxroZaDialogHandler(Context context, LinearLayout dialogLayout, int layoutWidth, int layoutHeight, boolean standaloneDialog) {		
		super(context, dialogLayout, layoutWidth, layoutHeight);
		this.standaloneDialog = standaloneDialog;
		initializeGraphicObject(context);
	}
	
	public IxroZaDialogHandler(Context context, LinearLayout dialogLayout, boolean standaloneDialog) {
		super(context, dialogLayout);
		this.standaloneDialog = standaloneDialog;
		initializeGraphicObject(context);
	}
	
	@Override
	public int getMessageID() {
		return messageID;
	}

	@Override
	public String getExceptionMessage() {
		return exceptionMessage;
	}	
	
	public void setMainThreadHandler(Handler handler) {
		this.mainThreadHandler = handler;	
	}		
	
	public void setEbookClient(EBookHTTPClient ebookClient) {
		this.ebookClient = ebookClient;		
	}	
	
	public void setUploadFTPClient(EBookFTPClient uploadFTPClient) {
		this.uploadFTPClient = uploadFTPClient;		
	}	
	
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;		
	}	
	
	public void setIRSNote(IRSNote irsNote) {
		this.irsNote = irsNote;		
	}
	
	public void setAlterScribbleDrawMode(boolean alterScribbleDrawMode) {
		isAlterScribbleDrawMode = alterScribbleDrawMode;
	}
	
	/**
	 * The graphic processor is sized from dimension resources, not from EDIT_AREA_WIDTH and
	 * EDIT_AREA_HEIGHT.
	 */
	private void initializeGraphicObject(Context context) {
		clipboardHandler = new ClipboardHandler(context);
		
		int noteEditAreaWidth =	context.getResources().getDimensionPixelSize(R.dimen.noteEditAreaWidth);
		int noteEditAreaHeight = context.getResources().getDimensionPixelSize(R.dimen.noteEditAreaHeight);		
		graphicProcessor = new ViewGraphicProcess(noteEditAreaWidth, noteEditAreaHeight);
	}
	
	@Override
	public void initializeUI() {
	    scribbleView = (UIRenderScribbleView)dialogLayout.findViewById(R.id.scribbleView);
	    scribbleView.initialize(isAlterScribbleDrawMode, true);
	    
	    inputText = (TextView)dialogLayout.findViewById(R.id.inputText);
	    // The drawing cache lets saveImage take inputText.getDrawingCache() as the text layer of
	    // the uploaded image.
	    inputText.setDrawingCacheEnabled(true);	    
	    inputTextEdit = (EditText)dialogLayout.findViewById(R.id.inputTextEdit);
	    inputTextEdit.setVisibility(View.INVISIBLE);
		// The watcher copies every edit into inputText, and inputText, not the editor, is what
		// appears in the saved image.
		inputTextEdit.addTextChangedListener(inputTextEditWatcher);
		
		initializeLinkObject();
	}	

	@Override
	public void setUIListener() {
		ImageButton textBtn = (ImageButton)dialogLayout.findViewById(R.id.textBtn);
		ImageButton redPenBtn = (ImageButton)dialogLayout.findViewById(R.id.redPenBtn);
		ImageButton greenPenBtn = (ImageButton)dialogLayout.findViewById(R.id.greenPenBtn);		
		ImageButton bluePenBtn = (ImageButton)dialogLayout.findViewById(R.id.bluePenBtn);
		ImageButton eraserBtn = (ImageButton)dialogLayout.findViewById(R.id.eraserBtn);		
		ImageButton undoBtn = (ImageButton)dialogLayout.findViewById(R.id.undoBtn);    
		ImageButton linkBtn = (ImageButton)dialogLayout.findViewById(R.id.linkBtn);
		ImageButton sendIRSBtn = (ImageButton)dialogLayout.findViewById(R.id.sendIRSNoteBtn);
		
		textBtn.setOnClickListener(noteBtnOnClickListener);
		redPenBtn.setOnClickListener(noteBtnOnClickListener);
		greenPenBtn.setOnClickListener(noteBtnOnClickListener);
		bluePenBtn.setOnClickListener(noteBtnOnClickListener);
		eraserBtn.setOnClickListener(noteBtnOnClickListener);
		undoBtn.setOnClickListener(noteBtnOnClickListener);    
		linkBtn.setOnClickListener(noteBtnOnClickListener);
		sendIRSBtn.setOnClickListener(noteBtnOnClickListener);
		
		// Long presses are wired only inside the main activity, because their handler casts
		// context to IxroZaMainActivity.
		if (!standaloneDialog) {
			linkBtn.setOnLongClickListener(noteBtnOnLongClickListener);
			sendIRSBtn.setOnLongClickListener(noteBtnOnLongClickListener);
		}
		
		ImageButton cleanScribbleBtn = (ImageButton)dialogLayout.findViewById(R.id.cleanScribbleBtn);
		ImageButton historyScribbleBtn = (ImageButton)dialogLayout.findViewById(R.id.historyScribbleBtn);	
		
		cleanScribbleBtn.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick (View btnView) {
					if (scribbleView != null) scribbleView.clearDraw();
				}
			}
		);
		
		historyScribbleBtn.setVisibility(View.GONE);
	}  
	
	@Override
	public void setDragBoundary(boolean fullScreenDraggable) {	    
		dragBoundary = new Point();
		dragBoundary.x = dragLayoutSize.x;    
		dragBoundary.y = dragLayoutSize.y;
	}
	
	@Override
	public void changeButtonPressedState(boolean pressed) {
		
	}	

    @Override
    public void loadDialog(int layoutResID, int rootNodeID) {
    	super.loadDialog(layoutResID, rootNodeID);
    	// Dragging is switched off right after loading, so this dialog stays where it was placed.
    	super.enableDragging(false);
    }
    
    @Override
    public void unloadDialog() {
    	if (inputText != null) {
    		// Releases the cached text bitmap that initializeUI turned on, before the base class
    		// unloads the layout.
    		inputText.setDrawingCacheEnabled(false);
    	}
    	super.unloadDialog();
    }
    
    public void hideInputKeyboard() {
    	if (inputTextEdit != null) UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
    }    
    
	/**
	 * The hide and show steps run before the scribble action, so the keyboard and the editors are
	 * closed before drawing starts. SEND also stops drawing, so the strokes are fixed before
	 * handleSendIRSNoteBtn captures them.
	 */
	public void swapEditMode(int editMode) {
		if (editMode == MODE_TEXT) {	
			scribbleView.stopDraw();
			showLinkEditObject(false);
			showInputTextEditObject(true);
		}
		else if (editMode == MODE_DRAW) {
			showInputTextEditObject(false);			
			showLinkEditObject(false);
			scribbleView.startDraw();
		}
		else if (editMode == MODE_ERASE || editMode == MODE_UNDO || editMode == MODE_SEND) {			
			showInputTextEditObject(false);
			showLinkEditObject(false);
			
			if (editMode == MODE_ERASE) {
				// In the default mode the eraser removes strokes; in the alternate draw mode it
				// paints with the background colour instead.
				if (!isAlterScribbleDrawMode) {
					scribbleView.eraserDraw(25.0f);
				}
				else {
					scribbleView.drawBackColor();
				}				
			}
			if (editMode == MODE_UNDO) scribbleView.undoDraw();
			if (editMode == MODE_SEND) scribbleView.stopDraw();
		}
		else if (editMode == MODE_LINK) {
			showInputTextEditObject(false);
			showLinkEditObject(true);
		}
	}  
    
    public void cleanResources() {
    	if (scribbleView != null) scribbleView.cleanResources();
        if (graphicProcessor != null) graphicProcessor.cleanResources();
    }
    
    /**
     * Releases the graphic resources, then drops every reference. Both network clients are
     * destroyed and nulled, so the send path cannot run after this call.
     */
    public void destroy() {    
    	cleanResources();
    	if (graphicProcessor != null) {
    		graphicProcessor.destroy();
        	graphicProcessor = null;
    	}
    	
    	scribbleView = null;
    	clipboardHandler = null;
    	
    	uploadFileKey = null;
    	uploadImageFileName = null;
    	uploadPath = null;
    	uploadXMLFileName = null;    	
    	
    	ebookClient.destroy();
    	ebookClient = null;
    	uploadFTPClient.destroy();
    	uploadFTPClient = null;
    }
	
	private void initializeLinkObject() {
		// The link editor and the link display both start hidden; the display is shown only while
		// linkText holds a link.
		linkEditObjectLayout = (LinearLayout)dialogLayout.findViewById(R.id.linkEditObjectLayout);
		linkEditObjectLayout.setVisibility(View.INVISIBLE);
		
		linkObjectLayout = (LinearLayout)dialogLayout.findViewById(R.id.linkObjectLayout);
		linkObjectLayout.setVisibility(View.INVISIBLE);
		linkText = (TextView)linkObjectLayout.findViewById(R.id.linkText);	
		
		linkTextEdit = (EditText)linkEditObjectLayout.findViewById(R.id.linkTextEdit);		
		pasteLinkBtn = (ImageButton)linkEditObjectLayout.findViewById(R.id.pasteLinkBtn);
		pasteLinkBtn.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View btnView) {						
					linkTextEdit.setText(clipboardHandler.getClipText());
				}
			}
		);
		
		ImageButton cancelAddLinkBtn = (ImageButton)linkEditObjectLayout.findViewById(R.id.cancelAddLinkBtn);
		cancelAddLinkBtn.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View btnView) {
					linkEditObjectLayout.setVisibility(View.INVISIBLE);
					linkTextEdit.setText("");
					// Cancelling brings back the existing link display only if a link was already
					// set; the text being edited is thrown away.
					if (!linkText.getText().equals("")) linkObjectLayout.setVisibility(View.VISIBLE);
					UIHelper.hideInputMethodKeyboard(context, linkTextEdit);
				}				
			}
		);
		
		ImageButton addLinkBtn = (ImageButton)linkEditObjectLayout.findViewById(R.id.addLinkBtn);
		addLinkBtn.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View btnView) {
					linkEditObjectLayout.setVisibility(View.INVISIBLE);
					
					String linkTextEditString = linkTextEdit.getText().toString();
					// Empty input leaves any earlier link unchanged, but the editor still closes
					// and the keyboard is still hidden.
					if (!linkTextEditString.equals("")) {
						if (linkTextEditString.startsWith(HTTP_HEADER) || linkTextEditString.startsWith(HTTPS_HEADER))
							linkText.setText(linkTextEditString);
						else          		
							linkText.setText(HTTP_HEADER + linkTextEditString);
 		
						linkTextEdit.setText("");
						linkObjectLayout.setVisibility(View.VISIBLE);
					}
					UIHelper.hideInputMethodKeyboard(context, linkTextEdit);
				}
			}
		);
		
		ImageButton removeLinkBtn = (ImageButton)linkObjectLayout.findViewById(R.id.removeLinkBtn);
		removeLinkBtn.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View btnView) {
					linkObjectLayout.setVisibility(View.INVISIBLE);
					// Removing a link clears both the shown link and the edit field, so reopening
					// the editor starts empty.
					linkText.setText("");
					linkTextEdit.setText("");
				}
			}
		);
	}    

	/**
	 * Only one of the two text views is visible at a time; inputText is shown again when editing
	 * ends, so it can render the text for the drawing-cache snapshot.
	 */
	private void showInputTextEditObject(boolean show) {
		if (show) {
			inputText.setVisibility(View.INVISIBLE);
			inputTextEdit.setVisibility(View.VISIBLE);
			
			inputTextEdit.requestFocus();
			UIHelper.showInputMethodKeyboard(context, inputTextEdit);
		}
		else {
			UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
			inputTextEdit.setVisibility(View.INVISIBLE);        		
			inputText.setVisibility(View.VISIBLE);
		}		
	}	
	
	private void showLinkEditObject(boolean show) {		
		// The current link is read first so that closing the editor can decide whether to show the
		// link display again.
		String linkTextString = linkText.getText().toString();		
		
		if (show) {
			linkEditObjectLayout.setVisibility(View.VISIBLE);
			linkObjectLayout.setVisibility(View.INVISIBLE);
			
			linkTextEdit.requestFocus();
			UIHelper.showInputMethodKeyboard(context, linkTextEdit);
		}
		else {
    		linkEditObjectLayout.setVisibility(View.INVISIBLE);    		
    		if (!linkTextString.equals("")) linkObjectLayout.setVisibility(View.VISIBLE); 			
		}
	}
	
	/**
	 * Builds the path as uploadPath + key + ".png", so "dir/" and "K" give "dir/K.png". The image
	 * is composed from the scribble bitmap and the inputText cache, with the two middle layers
	 * passed as null. The method returns true only when the processor reports 51001. For 41005 it
	 * logs the processor's exception message, and for any other code it logs a general failure.
	 */
	private boolean saveImage() {
		boolean result = false;

		uploadImageFileName = uploadPath + uploadFileKey + ".png";			
		// If no transparent bitmap can be created, nothing is saved, the result stays false and
		// saveFileResultCode is left as it was.
		if (graphicProcessor.createTransparentBitmap() != null) {
			Bitmap uploadBitmap = graphicProcessor.getCompositeBitmap(scribbleView.getDrawingBitmap(), null, null, inputText.getDrawingCache());		
								
			if (uploadBitmap != null) {
				graphicProcessor.saveBitmapIntoFile(uploadBitmap, uploadImageFileName, 2);
				// result codes reported by ViewGraphicProcess
				saveFileResultCode = graphicProcessor.getMessageID();
				if (saveFileResultCode == 51001) 
					result = true;
				else if (saveFileResultCode == 41005)
					CommonLogger.log(getClass().getSimpleName(), "saveImage : " + graphicProcessor.getExceptionMessage());        					
				else
					CommonLogger.log(getClass().getSimpleName(), "saveImage : Save image failure!");    
				
				// The composite bitmap is recycled once it has been written, whatever the save
				// result.
				uploadBitmap.recycle();
			}
		}
		
		// The processor is cleaned even when no bitmap was made, so each send starts from fresh
		// buffers.
		graphicProcessor.cleanResources();
        	
		System.gc();		
		return result;
	}
	
	private boolean inputDataToXML() {
		uploadXMLFileName = uploadPath + uploadFileKey + ".xml";	
		
		XMLProcess xmlProcess = new XMLProcess();
		xmlProcess.setIrsNote(irsNote);
		// The XML path uses the same key as the PNG; context must be an Activity here because of
		// the cast.
		return xmlProcess.inputDataToXML((Activity)context, uploadXMLFileName);       				
	}	
	
	/**
	 * Checks run in order: missing IRS data wins over missing content, so an empty irsData reports
	 * NO_IRS_INPUT even if strokes were drawn. Content counts as present when either the text is
	 * non-empty or the scribble view reports a change.
	 */
	private void handleSendIRSNoteBtn() {
		if (irsNote == null || irsNote.getIrsData().equals("")) {
			Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, NO_IRS_INPUT, 0);
			mainThreadHandler.sendMessage(msg);
		}
		else if ((inputText.getText() == null || inputText.getText().equals("")) && !scribbleView.isModified()) {
			Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, TEXT_OR_STROKE_REQUIRED, 0);
			mainThreadHandler.sendMessage(msg);
		}
		else {			
			uploadFileKey = FileUtils.getTimeStampFileName("");
			final boolean saveImageResult = saveImage();
        	
			// Dropping the cache after the save makes the next send take a fresh snapshot of the
			// current text.
			inputText.destroyDrawingCache();
   			
			// Code 41005 from the image save is posted at once, and the XML write, progress hint
			// and upload are all skipped.
			if (saveFileResultCode == 41005) {
				Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, saveFileResultCode, 0);
				mainThreadHandler.sendMessage(msg);
			}
			else {
				// The XML is written on the calling thread before the progress hint appears. Only
				// the network work runs in the background thread.
				final boolean writeXMLResult = inputDataToXML();						
				displayProgressDialogHint(R.string.sending);
            	        	
				new Thread() {
	            	public void run() {
	            		if (saveImageResult && writeXMLResult) {
	            			CommonLogger.log("IxroZaDialogHandler", "Start upload ixroza...");        					
	            			// The PNG is uploaded first and the XML only after it succeeds; if
	            			// either upload fails, messageID becomes UPLOAD_FILE_FAILURE and no
	            			// HTTP call is made.
	            			if (uploadFTPClient.accessFile(1001, uploadImageFileName)) {        				
			            		if (uploadFTPClient.accessFile(1001, uploadXMLFileName)) {			            			
		            	            // 發送IRS	        					        					
			    					int irsNumber = Integer.parseInt(irsNote.getIrsData());		            	        	 
			            	        // getIrsData must hold a decimal integer, because it is parsed
			            	        // with Integer.parseInt before the IRS call.
			            	        ebookClient.sendIRS(irsNumber);	                	           
			            	        messageID = ebookClient.getMessageID();
			            	        exceptionMessage = ebookClient.getExceptionMessage();
			            	        	
			        					// The notification is sent only after sendIRS reports
			        					// 52000. messageID is then overwritten with the
			        					// notification's code, so the posted code is that of the
			        					// last HTTP call made.
			        					if (messageID == 52000) {
			            		    	CommonLogger.log("IxroZaDialogHandler", "Send IRS success!");        						
			        					    			        					
			            	        	// 發送Notification
			            	        	ebookClient.sendIxroZaNotification(uploadFileKey + ".xml", irsNumber);
			        							                	                
			            	        	messageID = ebookClient.getMessageID();
			            	        	exceptionMessage = ebookClient.getExceptionMessage();
			            	        		
			        							if (messageID == 52000) {
			            		    				CommonLogger.log("IxroZaDialogHandler", "Send IxroZa notification success!");            						            		    
			        							}
			            				         	else {
			            				         		CommonLogger.log("IxroZaDialogHandler", "Send IxroZa notification error : " + exceptionMessage);       					                			      
			        							}
			        					}
			            				else {   		    
			                				CommonLogger.log("IxroZaDialogHandler", "Send IRS error : " + exceptionMessage);        						    				
			        					}
			            	    }
				                else {   		    
				                	messageID = UPLOAD_FILE_FAILURE;
				                }	            				
			    		    }
			            	else {    			    		    
			            		messageID = UPLOAD_FILE_FAILURE;
			            	}
	            	    }	            		
	            	    else {
	            	    	// When both local saves fail, SAVE_XML_FAILURE is reported, because it
	            	    	// is assigned last.
	            	    	if (!saveImageResult) messageID = SAVE_IMAGE_FAILURE;
	            	    	if (!writeXMLResult) messageID = SAVE_XML_FAILURE;  
	            	    }
	            	    	
        				// The progress hint is hidden on every path before the result is posted,
        				// so the UI never stays in the sending state.
        				hideProgressDialogHint();			            	    	
	    		    		
	            	    Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, messageID, 0);
        				mainThreadHandler.sendMessage(msg);
	            	}
            	}.start();            	
            }
		}
	}	
	
	private void enablePasteLinkBtn() {
		// Paste is enabled only while the clipboard holds a clip.
		if (clipboardHandler.hasClip())
			pasteLinkBtn.setEnabled(true);
		else
			pasteLinkBtn.setEnabled(false);
	}
	
	/**
	 * Pen buttons first switch to draw mode and then set the colour, so a colour change always
	 * starts drawing.
	 */
	private View.OnClickListener noteBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View btnView) {			
			if (btnView.getId() == R.id.textBtn) 
				swapEditMode(MODE_TEXT);				
			else if (btnView.getId() == R.id.redPenBtn) {
				swapEditMode(MODE_DRAW);
				scribbleView.changePaintColor(Color.RED);
			}
			else if (btnView.getId() == R.id.greenPenBtn) {
				swapEditMode(MODE_DRAW);
				scribbleView.changePaintColor(Color.GREEN);
			}
			else if (btnView.getId() == R.id.bluePenBtn) {
				swapEditMode(MODE_DRAW);
				scribbleView.changePaintColor(Color.BLUE);
			}
			else if (btnView.getId() == R.id.eraserBtn)
				swapEditMode(MODE_ERASE);
            else if(btnView.getId() == R.id.undoBtn)
            	swapEditMode(MODE_UNDO);
            else if(btnView.getId() == R.id.linkBtn)
            	swapEditMode(MODE_LINK);
            else if(btnView.getId() == R.id.sendIRSNoteBtn) {
            	swapEditMode(MODE_SEND);
            	// The send runs after MODE_SEND has closed the editors and stopped drawing.
            	handleSendIRSNoteBtn();
			}
		}
	};
	
	private View.OnLongClickListener noteBtnOnLongClickListener = new View.OnLongClickListener() {
		// Returning true consumes the long press, so the normal click handler does not also run. A
		// long press on send unloads the dialog and exits the app, and a long press on link opens
		// the preference screen.
		public boolean onLongClick(View btnView) {
			if (btnView.getId() == R.id.sendIRSNoteBtn) {
				unloadDialog();
				
				if (!standaloneDialog) ((IxroZaMainActivity)context).exitApp();
			}
			else if (btnView.getId() == R.id.linkBtn) {
				Intent intent = new Intent((IxroZaMainActivity)context, MainPreferenceActivity.class);             
				((IxroZaMainActivity)context).startActivity(intent);  
			}			
			   
			return true;
		}
	};
	
    /**
     * Only afterTextChanged is used, so inputText receives the complete text after each edit.
     */
    private TextWatcher inputTextEditWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        	inputText.setText(s.toString());
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
}
