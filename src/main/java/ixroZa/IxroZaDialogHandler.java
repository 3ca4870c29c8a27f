/*
 * Drives a small note dialog where the user types text, draws with red, green or blue pens,
 * erases, undoes, attaches a link, and then sends the note. On send, the scribble bitmap and the
 * text view's drawing cache are combined into a PNG, and the IRS note is written to an XML file. A
 * background thread then uploads both files over FTP, posts the IRS value and a notification
 * through the HTTP client, and reports a status code to the main-thread handler as
 * MSG_UPLOAD_STATUS. The handler, both clients, the upload path and the note must be set through
 * the setters before the send button is pressed. initializeUI must run before any button handler,
 * because the handlers use the views it looks up.
 */
package ixroZa;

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
import com.velnedor.commonui.DraggableDialog;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.scribbleview.UIRenderScribbleView;
import com.velnedor.commonutils.commoninterface.HideInputKeyboardInterface;
import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.IRSNote;

/**
 * @describe        The controller of mini note handling.
 */
public class IxroZaDialogHandler extends DraggableDialog implements MessageInterface, HideInputKeyboardInterface, GraphicInterface {
    /**
     * Sent as arg1 of MSG_UPLOAD_STATUS by handleSendIRSNoteBtn when it refuses to send before any
     * file is written.
     */
    public static final int NO_IRS_INPUT = 41001;
    public static final int TEXT_OR_STROKE_REQUIRED = 41002;

    /**
     * The upload thread sets SAVE_IMAGE_FAILURE, SAVE_XML_FAILURE and UPLOAD_FILE_FAILURE itself
     * and posts them as arg1 of MSG_UPLOAD_STATUS.
     */
    public static final int SAVE_IMAGE_FAILURE = 51001;
    public static final int SAVE_XML_FAILURE = 51002;
    public static final int UPLOAD_FILE_FAILURE = 51003;
    public static final int SEND_NOTIFICATION_SUCCESS = 51004;
    public static final int SEND_NOTIFICATION_FAILURE = 51005;
    public static final int SEND_IRS_SUCCESS = 51006;
    public static final int SEND_IRS_FAILURE = 51007;
    
    /**
     * Values accepted by swapEditMode; each toolbar button maps to one of them, and the three pen
     * buttons share MODE_DRAW.
     */
    public static final int MODE_TEXT = 1;
    public static final int MODE_DRAW = 2;
    public static final int MODE_ERASE = 3;
    public static final int MODE_UNDO = 4;
    public static final int MODE_LINK = 5; 
    public static final int MODE_SEND = 6;
    
    /**
     * The what field of every status message this class posts to mainThreadHandler; the status
     * code travels in arg1.
     */
    public static final int MSG_UPLOAD_STATUS = 55001;
    
    /**
     * The add-link button checks for these prefixes; a link that starts with neither gets
     * HTTP_HEADER put in front of it.
     */
    public static final String HTTP_HEADER = "http://";
    public static final String HTTPS_HEADER = "https://";
    
    public static final int EDIT_AREA_WIDTH = 640;
    public static final int EDIT_AREA_HEIGHT = 480;
    
    /**
     * When false, the dialog is hosted by IxroZaMainActivity, so setUIListener attaches the
     * long-click actions that cast context to that activity.
     */
    private boolean standaloneDialog = false;
    /**
     * Passed to scribbleView.initialize and used by MODE_ERASE, so it only affects initialization
     * if it is set before initializeUI runs.
     */
    private boolean isAlterScribbleDrawMode = false;
    /**
     * Written by the upload thread from the HTTP client's results or the failure constants, and
     * read back through the MessageInterface getters.
     */
    private int messageID;
    private String exceptionMessage;
    
    private Handler mainThreadHandler;
    private UIRenderScribbleView scribbleView;
    private TextView inputText;
    private EditText inputTextEdit;
    private LinearLayout linkEditObjectLayout;
    private LinearLayout linkObjectLayout;
    private TextView linkText;
    private EditText linkTextEdit;
    private ClipboardHandler clipboardHandler;
    private ImageButton pasteLinkBtn;
    
    
    private EBookHTTPClient ebookClient;
    private EBookFTPClient uploadFTPClient;
    private IRSNote irsNote;
    /**
     * Timestamp key shared by the PNG and XML files of one send; each file name is uploadPath +
     * key + extension.
     */
    private String uploadFileKey;
    private String uploadImageFileName;
    private String uploadPath;
    private String uploadXMLFileName;
    /**
     * Message ID that graphicProcessor reported after the last saveBitmapIntoFile. If saveImage
     * produced no bitmap, it keeps the value from the previous send.
     */
    private int saveFileResultCode;
    
    private ViewGraphicProcess graphicProcessor;
    
    /* ----------------------------------
                Interface methods
       ---------------------------------- */
    @Override
    public int getMessageID() {
        // Holds the status the upload thread last wrote, or 0 before any send finishes.
        return this.messageID;
    }

    @Override
    public String getExceptionMessage() {
        return this.exceptionMessage;
    }
    
    /* ----------------------------------------------------
                      Public methods
       ---------------------------------------------------- */
    public void setMainThreadHandler(Handler handler) {
        this.mainThreadHandler = handler;
    }
    
    public void setEbookClient(EBookHTTPClient client){
        this.ebookClient = client;
    }
    
    public void setUploadFTPClient(EBookFTPClient client){
        this.uploadFTPClient = client;
    }
    public void setUploadPath(String path){
        this.uploadPath = path;
    }
    
    public void setIRSNote(IRSNote note){
        this.irsNote = note;
    }
    
    public void setAlterScribbleDrawMode(boolean isOn) {
        this.isAlterScribbleDrawMode = isOn;
    }
    
    /* ---------------------------------------------------
               Private methods of dialog handling
       --------------------------------------------------- */

    // The constructor with an explicit layout size.
    public IxroZaDialogHandler(Context context, LinearLayout dialogLayout,
            int layoutWidth, int layoutHeight, boolean isStandaloneDialog) {
        // initializeGraphicObject needs the context that the superclass has just received, so it
        // runs after super.
        super(context, dialogLayout, layoutWidth, layoutHeight);
        
        this.standaloneDialog = isStandaloneDialog;
        
        this.initializeGraphicObject(context);
    }
    
    // The constructor with the default layout size.
    public IxroZaDialogHandler(Context context, LinearLayout dialogLayout, boolean isStandaloneDialog) {
        super(context, dialogLayout);
        
        this.standaloneDialog = isStandaloneDialog;
        
        this.initializeGraphicObject(context);
    }
    
    /**
     * Builds the clipboard handler for the paste-link button and a ViewGraphicProcess sized in
     * pixels from the noteEditAreaWidth and noteEditAreaHeight dimensions, so the composite size
     * follows the screen density.
     */
    private void initializeGraphicObject(Context context) {
        this.clipboardHandler = new ClipboardHandler(context);
        
        // Get edit area size
        int width = context.getResources().getDimensionPixelSize(R.dimen.noteEditAreaWidth);
        int height = context.getResources().getDimensionPixelSize(R.dimen.noteEditAreaHeight);
        this.graphicProcessor = new ViewGraphicProcess(width, height);
    }
    
    /**
     * inputTextEdit starts hidden; its watcher copies each edit into inputText, and inputText is
     * the view whose drawing cache saveImage composites.
     */
    @Override
    public void initializeUI() {
        // It try to get the reference of view components for the dialog.
        this.scribbleView = (UIRenderScribbleView) 
                dialogLayout.findViewById(R.id.scribbleView);
        this.scribbleView.initialize(this.isAlterScribbleDrawMode, true);
        
        this.inputText = (TextView) dialogLayout.findViewById(R.id.inputText);
        this.inputText.setDrawingCacheEnabled(true);    // prepare for bitmap compositing
        
        this.inputTextEdit = (EditText) dialogLayout.findViewById(R.id.inputTextEdit);
        this.inputTextEdit.setVisibility(View.INVISIBLE);
        this.inputTextEdit.addTextChangedListener(this.inputTextEditWatcher);
        
        initializeLinkObject();
    }
    
    /**
     * The eight toolbar buttons share noteBtnOnClickListener, which chooses its action by view ID.
     */
    @Override
    public void setUIListener() {
        ImageButton textBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.textBtn);
        ImageButton redPenBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.redPenBtn);
        ImageButton greenPenBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.greenPenBtn);
        ImageButton bluePenBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.bluePenBtn); 
        ImageButton eraserBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.eraserBtn);
        ImageButton undoBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.undoBtn);
        ImageButton linkBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.linkBtn);
        ImageButton sendIRSNoteBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.sendIRSNoteBtn);
        
        textBtn.setOnClickListener(this.noteBtnOnClickListener);
        redPenBtn.setOnClickListener(this.noteBtnOnClickListener);
        greenPenBtn.setOnClickListener(this.noteBtnOnClickListener);
        bluePenBtn.setOnClickListener(this.noteBtnOnClickListener);
        eraserBtn.setOnClickListener(this.noteBtnOnClickListener);
        undoBtn.setOnClickListener(this.noteBtnOnClickListener);
        linkBtn.setOnClickListener(this.noteBtnOnClickListener);
        sendIRSNoteBtn.setOnClickListener(this.noteBtnOnClickListener);
        
        // Long-click actions cast context to IxroZaMainActivity, so they are only attached when
        // the dialog is hosted by that activity.
        if(this.standaloneDialog == false){
            linkBtn.setOnLongClickListener(noteBtnOnLongClickListener);
            sendIRSNoteBtn.setOnLongClickListener(noteBtnOnLongClickListener);
        }

        ImageButton cleanScribbleBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.cleanScribbleBtn);
        
        ImageButton historyScribbleBtn = 
                (ImageButton) dialogLayout.findViewById(R.id.historyScribbleBtn);
        
        // Clears only the strokes; the typed text and the link are left as they are.
        cleanScribbleBtn.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View view) {
                if(scribbleView != null){
                    scribbleView.clearDraw();
                }
            }
        });
        
        // The history button is hidden and gets no listener.
        historyScribbleBtn.setVisibility(View.GONE);
    }
    
    @Override
    public void setDragBoundary(boolean indicatePenBox) {
        // The boundary is a new Point equal to the current layout size; indicatePenBox does not
        // change it.
        dragBoundary = new Point();
        dragBoundary.x = dragLayoutSize.x;
        dragBoundary.y = dragLayoutSize.y;
    }
    
    /**
     * Dragging is turned off after the superclass has drawn the dialog, so this dialog stays where
     * it was placed.
     */
    @Override
    public void loadDialog(int displayPosition, int positionValue) {
        // Draw dialog
        super.loadDialog(displayPosition, positionValue);
        
        // Mini note can't support drag dialog function.
        super.enableDragging(false);
    }
    
    /**
     * inputText is null until initializeUI has run; the drawing cache is turned off before the
     * superclass unloads the views.
     */
    @Override
    public void unloadDialog() {
        if(inputText != null){
            this.inputText.setDrawingCacheEnabled(false);   // release the memory of drawing cache
        }
        super.unloadDialog();
    }
    
    /**
     * Skipped before initializeUI, when the edit view has not been looked up yet.
     */
    @Override
    public void hideInputKeyboard() {
        if(this.inputTextEdit != null){
            UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
        }
    }
    
    /* ------------------------------------------------------
            Private var. and methods of ImageButton handling
       ------------------------------------------------------ */
    private View.OnClickListener noteBtnOnClickListener = new View.OnClickListener() {
        
        // A pen button switches to draw mode first and then sets the colour. The send button
        // enters MODE_SEND, which stops drawing and hides both editors before handleSendIRSNoteBtn
        // reads inputText and the scribble state.
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.textBtn) {
                swapEditMode(MODE_TEXT);
            }
            else if(view.getId() == R.id.redPenBtn) {
                swapEditMode(MODE_DRAW);
                scribbleView.changePaintColor(Color.RED);
            }
            else if(view.getId() == R.id.greenPenBtn) {
                swapEditMode(MODE_DRAW);
                scribbleView.changePaintColor(Color.GREEN);
            }
            else if(view.getId() == R.id.bluePenBtn) {
                swapEditMode(MODE_DRAW);
                scribbleView.changePaintColor(Color.BLUE);
            }
            else if(view.getId() == R.id.eraserBtn) {
                swapEditMode(MODE_ERASE);
            }
            else if(view.getId() == R.id.undoBtn) {
                swapEditMode(MODE_UNDO);
            }
            else if(view.getId() == R.id.linkBtn) {
                swapEditMode(MODE_LINK);
            }
            else if(view.getId() == R.id.sendIRSNoteBtn) {
                swapEditMode(MODE_SEND);
                handleSendIRSNoteBtn();
            }
        }
    };
    
    // Long click widget
    private View.OnLongClickListener noteBtnOnLongClickListener = new View.OnLongClickListener() {
        
        // Returning true consumes the long click, so the plain click action of the same button
        // does not also fire.
        @Override
        public boolean onLongClick(View view) {
            if(view.getId() == R.id.linkBtn) {
                // Opens the preference screen; context must be a IxroZaMainActivity.
                Intent mintent = new Intent(((IxroZaMainActivity)context), MainPreferenceActivity.class);
                ((IxroZaMainActivity)context).startActivity(mintent);
            }
            else if(view.getId() == R.id.sendIRSNoteBtn) {
                // The dialog is unloaded in both cases; exitApp is called only when the dialog is
                // hosted by the main activity.
                unloadDialog();
                if(standaloneDialog == false){
                    ((IxroZaMainActivity)context).exitApp();
                }
            }
            return true;
        }
    };
    
    /**
     * Each branch hides the editors not in use. Text mode stops drawing, draw mode starts it, send
     * mode stops it, and link mode leaves the drawing state as it was. A value outside
     * MODE_TEXT..MODE_SEND does nothing.
     */
    public void swapEditMode(int modeSwapping) {
        if(modeSwapping == MODE_TEXT) {
            scribbleView.stopDraw();
            this.showLinkEditObject(false);
            this.showInputTextEditObject(true);
        }
        else if(modeSwapping == MODE_DRAW) {
            this.showInputTextEditObject(false);
            this.showLinkEditObject(false);
            scribbleView.startDraw();
        }
        else if(modeSwapping == MODE_ERASE ||
                modeSwapping == MODE_UNDO ||
                modeSwapping == MODE_SEND) {
            this.showInputTextEditObject(false);
            this.showLinkEditObject(false);
            
            if(modeSwapping == MODE_ERASE) {
                // In the default draw mode the eraser goes through eraserDraw; in the alternate
                // mode drawBackColor is used instead.
                if(this.isAlterScribbleDrawMode == false){
                    scribbleView.eraserDraw(25);
                }
                else{
                    scribbleView.drawBackColor();
                }
            }
            if(modeSwapping == MODE_UNDO) {
                scribbleView.undoDraw();
            }
            
            if(modeSwapping == MODE_SEND) {
                scribbleView.stopDraw();
            }
        }
        else if(modeSwapping == MODE_LINK) {
            this.showInputTextEditObject(false);
            this.showLinkEditObject(true);
        }
    }
    
    @Override
    public void changeButtonPressedState(boolean isPressed) {
    }
    
    /* ----------------------------------------------------
                      Public methods
       ---------------------------------------------------- */
    public void cleanResources() {
        // The null checks let this run before initializeUI or after destroy.
        if(this.scribbleView != null){
            this.scribbleView.cleanResources();
        }
        if(this.graphicProcessor != null){
            this.graphicProcessor.cleanResources();
        }
    }
    
    /**
     * Both network clients are dereferenced without a check, so setEbookClient and
     * setUploadFTPClient must have been called before destroy.
     */
    public void destroy() {
        this.cleanResources();
        
        if(this.graphicProcessor != null){
            this.graphicProcessor.destroy();
            this.graphicProcessor = null;
        }
        this.scribbleView = null;
        this.clipboardHandler = null;
        this.uploadFileKey = null;
        this.uploadImageFileName = null;
        this.uploadPath = null;
        this.uploadXMLFileName = null;
        
        
        ebookClient.destroy();
        ebookClient = null;
        uploadFTPClient.destroy();
        this.uploadFTPClient = null;
    }
    
    /* ----------------------------------------------------
                       Private methods
       ---------------------------------------------------- */
    /* ----------------------- Link edit method ------------------------ */
    private void initializeLinkObject() {
        // Both link rows start hidden. linkTextEdit takes the input, and linkText shows the
        // accepted link inside linkObjectLayout.
        this.linkEditObjectLayout = (LinearLayout) dialogLayout.findViewById(R.id.linkEditObjectLayout);
        this.linkEditObjectLayout.setVisibility(View.INVISIBLE);
        
        linkObjectLayout = (LinearLayout) dialogLayout.findViewById(R.id.linkObjectLayout);
        linkObjectLayout.setVisibility(View.INVISIBLE);
        linkText = (TextView) this.linkObjectLayout.findViewById(R.id.linkText);
        linkTextEdit = (EditText) this.linkEditObjectLayout.findViewById(R.id.linkTextEdit);
        
        this.pasteLinkBtn = (ImageButton) this.linkEditObjectLayout.findViewById(R.id.pasteLinkBtn);
        pasteLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in the link edit box with the clipboard text.
                linkTextEdit.setText(clipboardHandler.getClipText());
            }
        });
        
        ImageButton cancelAddLinkBtn = (ImageButton) linkEditObjectLayout.findViewById(R.id.cancelAddLinkBtn);
        cancelAddLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the pending edit and brings back the display row for a link that was
                // already accepted.
                linkEditObjectLayout.setVisibility(View.INVISIBLE);
                linkTextEdit.setText("");
                if(!linkText.getText().equals("")) {
                    linkObjectLayout.setVisibility(View.VISIBLE);
                }
                UIHelper.hideInputMethodKeyboard(context, linkTextEdit);
            }
        });
        ImageButton addLinkBtn = (ImageButton) linkEditObjectLayout.findViewById(R.id.addLinkBtn);
        addLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkEditObjectLayout.setVisibility(View.INVISIBLE);

                String linkTextContent = linkTextEdit.getText().toString();
                
                if(!linkTextContent.equals("")){
                    if(!linkTextContent.startsWith(HTTP_HEADER) && !linkTextContent.startsWith(HTTPS_HEADER)) {
                        linkText.setText(HTTP_HEADER + linkTextContent);
                    }
                    else {
                        linkText.setText(linkTextContent);
                    }
                    linkTextEdit.setText("");   // clean edit text buffer.
                    linkObjectLayout.setVisibility(View.VISIBLE);
                }
                UIHelper.hideInputMethodKeyboard(context, linkTextEdit);
            }
        });

        ImageButton removeLinkBtn = (ImageButton) linkObjectLayout.findViewById(R.id.removeLinkBtn);
        removeLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Clears both the shown link and the edit box, so showLinkEditObject(false) will
                // no longer reveal the display row.
                linkObjectLayout.setVisibility(View.INVISIBLE);
                linkText.setText("");
                linkTextEdit.setText("");
            }
        });
    }
    
    /* ----------------------- Input invisible edit view method ------------------------ */ 
    private void showInputTextEditObject(boolean setVisible){
        // Shows either the read-only text view or the edit box, never both. Because the watcher
        // has already copied every edit, the text view shows the latest text when it comes back.
        if(setVisible){
            inputText.setVisibility(View.INVISIBLE);
            inputTextEdit.setVisibility(View.VISIBLE);
            inputTextEdit.requestFocus();
            UIHelper.showInputMethodKeyboard(context, inputTextEdit);
        }
        else{
            UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
            inputTextEdit.setVisibility(View.INVISIBLE);
            inputText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The link text is read first so that closing the editor reveals the display row only when a
     * link is stored.
     */
    private void showLinkEditObject(boolean setVisible){
        String linkTextContent = linkText.getText().toString();
        
        if(setVisible){
            linkEditObjectLayout.setVisibility(View.VISIBLE);
                
            linkObjectLayout.setVisibility(View.INVISIBLE);
            linkTextEdit.requestFocus();
            UIHelper.showInputMethodKeyboard(context, linkTextEdit);
        }
        else{
            linkEditObjectLayout.setVisibility(View.INVISIBLE);
                
            if(!linkTextContent.equals("")) {
                linkObjectLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /* ----------------------------- Save IRS method -------------------------------- */
    private boolean saveImage() {
        // With uploadPath "/notes/" and key "K", the PNG path is "/notes/K.png". The transparent
        // bitmap is only checked for null before the scribble bitmap and inputText's drawing cache
        // are composited. The result is true only when the processor reports SAVE_IMAGE_SUCCESS;
        // other codes are logged, and 41005 logs the processor's exception text.
        boolean isSuccess = false;
        
        uploadImageFileName = this.uploadPath + uploadFileKey + ".png";
        Bitmap backgroundBitmap = this.graphicProcessor.createTransparentBitmap();
        
        if(backgroundBitmap != null) {
            Bitmap bitmap = this.graphicProcessor.getCompositeBitmap(
                    scribbleView.getDrawingBitmap(), 
                    null,
                    null,
                    inputText.getDrawingCache());
            
            if(bitmap != null){
                this.graphicProcessor.saveBitmapIntoFile(bitmap, uploadImageFileName, 2);
                
                this.saveFileResultCode = this.graphicProcessor.getMessageID();
                if(this.saveFileResultCode == ViewGraphicProcess.SAVE_IMAGE_SUCCESS){
                    isSuccess = true;
                }
                else if(this.saveFileResultCode == 41005){
                    CommonLogger.log(getClass().getSimpleName(), "saveImage : " +
                            this.graphicProcessor.getExceptionMessage());
                }
                else{
                    CommonLogger.log(getClass().getSimpleName(), "saveImage : " + 
                            "Save image failure!");
                }
                
                // The composite has been written to the file, so its pixel memory is freed right
                // away.
                bitmap.recycle();
            }
            
        }
            
        // Runs whether or not the save succeeded, releasing the processor's bitmaps and asking for
        // a garbage collection.
        this.graphicProcessor.cleanResources();
        System.gc();
        return isSuccess;
    }
    
    /**
     * Uses the same key as saveImage, so the XML sits beside the PNG with the same base name. The
     * context is cast to Activity, so the dialog must be created with an Activity.
     */
    private boolean inputDataToXML(){
        boolean isSuccess = false;
        this.uploadXMLFileName = this.uploadPath + this.uploadFileKey + ".xml";
        
        XMLProcess xmlPullProcess = new XMLProcess();
        xmlPullProcess.setIrsNote(irsNote);
        
        isSuccess = xmlPullProcess.inputDataToXML((Activity)context, this.uploadXMLFileName);
        
        return isSuccess;
    }
    
    /**
     * Runs on the UI thread. The checks come in order: a missing note or empty IRS data first,
     * then no text and no strokes. The image and the XML are then written on this thread, and only
     * the network steps move to a background thread.
     */
    private void handleSendIRSNoteBtn() {
        if(this.irsNote == null || this.irsNote.getIrsData().equals("")){
            Message msg = this.mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, NO_IRS_INPUT, 0); // if no IRS data then return.
            this.mainThreadHandler.sendMessage(msg);
        }
        else if((this.inputText.getText() == null || this.inputText.getText().equals("")) &&
                this.scribbleView.isModified() == false){
            Message msg = this.mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, TEXT_OR_STROKE_REQUIRED, 0); // if no text or stroke then return.
            this.mainThreadHandler.sendMessage(msg);
        }
        else{
            // The key is taken once, so the image, the XML and the notification's file name all
            // share it.
            uploadFileKey = FileUtils.getTimeStampFileName("");
            
            final boolean saveImageResult = saveImage();
            // saveImage has already used the cache, so dropping it lets the next send rebuild it
            // from the current text.
            this.inputText.destroyDrawingCache();
            
            // For 41005 the send stops before the XML is written and before the progress hint
            // appears, and that code is posted as the status.
            if(this.saveFileResultCode == 41005){
                Message msg = this.mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, this.saveFileResultCode, 0);
                this.mainThreadHandler.sendMessage(msg);
                return ;
            }
            final boolean writeXMLResult = inputDataToXML();
            
            // The hint is shown before the thread starts; the thread hides it on every path before
            // posting the status.
            displayProgressDialogHint(R.string.sending);
            
            new Thread() {
                public void run() {
                    // Each step runs only if the one before succeeded: image upload, then XML
                    // upload, then sendIRS. The IRS data must be a decimal integer string for
                    // Integer.parseInt.
                    if(saveImageResult && writeXMLResult) {
                        CommonLogger.log(IxroZaDialogHandler.class.getSimpleName(), "Start upload ixroza...");
                        
                        // FTP upload image file
                        if(uploadFTPClient.accessFile(1001, uploadImageFileName)) {
                            // FTP upload XML file
                            if(uploadFTPClient.accessFile(1001, uploadXMLFileName)) {
                                // e-book integration send IRS
                                int irsValue = Integer.parseInt(irsNote.getIrsData());
                                ebookClient.sendIRS(irsValue);
                                
                                messageID = ebookClient.getMessageID();
                                exceptionMessage = ebookClient.getExceptionMessage();
                                
                                // Only a sendIRS result of 52000 leads on to the notification,
                                // which names the XML file as key + ".xml". messageID then holds
                                // the notification's result, and that is the status posted.
                                if(messageID == 52000) {
                                    CommonLogger.log(IxroZaDialogHandler.class.getSimpleName(), "Send IRS success!");
                                    ebookClient.sendIxroZaNotification((uploadFileKey + ".xml"), irsValue);
                                    messageID = ebookClient.getMessageID();
                                    exceptionMessage = ebookClient.getExceptionMessage();
                                    
                                    if(messageID == 52000) {
                                        CommonLogger.log(IxroZaDialogHandler.class.getSimpleName(), "Send IxroZa notification success!");
                                    }
                                    else {
                                        CommonLogger.log(IxroZaDialogHandler.class.getSimpleName(), "Send IxroZa notification error : " + exceptionMessage);
                                    }
                                }
                                else {
                                    CommonLogger.log(IxroZaDialogHandler.class.getSimpleName(), "Send IRS error : " + exceptionMessage);
                                }
                            }
                            else{
                                messageID = UPLOAD_FILE_FAILURE;
                            }
                        }
                        else{
                            messageID = UPLOAD_FILE_FAILURE;
                        }
                    }
                    else{
                        // When both saves failed, the second assignment wins, so only
                        // SAVE_XML_FAILURE is reported.
                        if(!saveImageResult) {
                            messageID = SAVE_IMAGE_FAILURE;
                        }
                        if(!writeXMLResult) {
                            messageID = SAVE_XML_FAILURE;
                        }
                    }
                    
                    hideProgressDialogHint();
                    
                    // Posting through the handler moves the status back to the thread that owns
                    // mainThreadHandler.
                    Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_STATUS, messageID, 0);
                    mainThreadHandler.sendMessage(msg);
                };
            }.start();
        }
    }
    
    /* ----------------------------- Clipboard handle method ----------------------- */
    private void enablePasteLinkBtn() {
        if(this.clipboardHandler.hasClip() == true) {
            this.pasteLinkBtn.setEnabled(true);
        } else {
            this.pasteLinkBtn.setEnabled(false);
        }
    }
    
    /* ----------------------------- Input Text invisible edit ----------------------- */
    private TextWatcher inputTextEditWatcher = new TextWatcher() {
        // Copying after each change keeps inputText current for both the composited image and the
        // empty-text check in handleSendIRSNoteBtn.
        @Override
        public void afterTextChanged(Editable s) {
            inputText.setText(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
}
