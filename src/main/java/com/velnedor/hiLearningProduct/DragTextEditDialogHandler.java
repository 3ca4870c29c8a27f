/*
 * Shows a draggable dialog where the user types text, picks font, size, bold/italic/underline,
 * colour and alpha, and then commits it as a TextBox placed on the current page. handleButtonClick
 * toggles the dialog open or closed. Opening it resets the style flags, shows a container that
 * swallows every touch, and, if an existing TextBox was passed in, copies that box's text, size,
 * colour, font and styles into the editor. Each setting is kept in three places that listeners
 * update together: the EditText's paint, the inputTextPaint mirror, and the font index and style
 * flags. The commit listener passes those to TextViewUtils.getTextBox, stores the result through
 * PageContentSynchronizer and TextViewStackHandler, and reloads the page.
 */
package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.velnedor.clipboard.ClipboardHandler;
import com.velnedor.commonui.DraggableDialog;
import com.velnedor.commonui.PalettePreviewView;
import com.velnedor.commonui.SampleColorPalette;
import com.velnedor.commonui.framework.TextViewInterface;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.textview.TextViewUtils;
import com.velnedor.commonutils.commoninterface.HideInputKeyboardInterface;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.ResourceUtil;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;

import java.text.DecimalFormat;

public class DragTextEditDialogHandler extends DraggableDialog implements TextViewInterface, HideInputKeyboardInterface {

    private TextViewStackHandler textViewStackHandler;
    private ClipboardHandler clipboardHandler;
    private PageContentSynchronizer pageContentSynchronizer;
    private Point displaySize;
    private EditText inputTextEdit;
    Spinner textFontList, textSizeList;
    private PalettePreviewView textColorPreview;
    private LinearLayout textColorPalettePanel;
    /**
     * False means the next click on the colour preview shows the palette;
     * displayTextColorPalettePanel flips it on every call.
     */
    private boolean hideColorPalette = false;
    /**
     * True means the next keyboard-button click shows the soft keyboard; the keyboard listener
     * flips it after each click.
     */
    private boolean inputTextEditMode = true;
    /**
     * Off-screen mirror of the editor's text settings; the style toggles read their on/off state
     * from it and the alpha bar reads the current RGB from it, so every setting change must be
     * copied here too.
     */
    private Paint inputTextPaint;
    /**
     * Spinner position of the chosen font, handed to getTextBox on commit.
     */
    private int textFontIndex = 0;
    /**
     * Style flags handed to getTextBox on commit; they must match inputTextPaint, which the toggle
     * listener reads.
     */
    private boolean isTextStyleBold = false, isTextStyleItalic = false, isTextStyleUnderline = false;

    private String textViewMetaID;
    private TextViewUtils textViewUtils;
    /**
     * Non-null only when the dialog was opened through the TextBox overload of handleButtonClick;
     * loadDialog then restores the editor from it.
     */
    public TextBox CurrTextBox;
    /**
     * Place where a committed box is put; (-1, -1) makes the commit listener use addTextView
     * instead of a positioned add.
     */
    public float touchX,touchY;
    
    //Header Text Settings
    public static final int START_TEXT_SIZE = 12, END_TEXT_SIZE = 128;
        
    public static final int MAX_COLOR_ALPHA = 255;
    
    /**
     * Divisor that turns a stored text size back into a spinner size; only the TextBox overload of
     * handleButtonClick sets it, together with CurrTextBox.
     */
    float density=0.0f;

    public DragTextEditDialogHandler(Context context, LinearLayout dragLayout, TextViewStackHandler textViewStackHandler, PageContentSynchronizer pageContentSynchronizer) {
        super(context, dragLayout);
        this.textViewStackHandler = textViewStackHandler;
        this.pageContentSynchronizer = pageContentSynchronizer;
        
        //Get current UI display dimension
        displaySize = UIHelper.getCurrentDisplayDimension(context);
    }

    public void setClipboardHandler(ClipboardHandler clipboardHandler) {
        this.clipboardHandler = clipboardHandler;
    }

    /**
     * Set drag boundary, each dialog with drag feature should implement this
     * method then define what is the drag boundary.
     *
     * @param playingMode current playing mode.
     */
    @Override
    public void setDragBoundary(boolean playingMode) {
        // Drag area is the layout size minus the side bar and the bottom panel; for example a
        // 1280x800 layout with a 80 px side button, 10 px paddings on each side and a 100 px
        // bottom panel gives a boundary of 1180x700.
        dragBoundary = new Point();

        int sideBarButtonWidth = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth);
        int sideBarButtonLeftPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding);
        int sideBarButtonRightPadding = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding);
        int bottomPanelButtonHeight = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight);

        dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding + sideBarButtonRightPadding);
        dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;
    }

    /**
     * Initialize the UI events for certain drag dialog, which should be
     * implemented in overriding method.
     */
    @Override
    public void initializeUI() {
        prepareTextPanel();
    }

    /**
     * Set listener(s) for some UI components if any be defined.
     */
    @Override
    public void setUIListener() {
        Button commitBtn = (Button) uiDragLayout.findViewById(R.id.dragTextEditCommitBtn);
        commitBtn.setOnClickListener(commitBtnOnClickListener);
    }

    /**
     * Load dialog to user interface when it is requested. A background will be
     * generated to prevent users from interact with other places but the
     * dialog.
     *
     * @param layoutId the layout ID of inner layout.
     * @param containerLayout the container layout using to place the inner
     * layout.
     */
    @Override
    public void loadDialog(int layoutId, int containerLayout) {
        // Flags start plain on every load; when an existing box is being edited the restore block
        // below sets them again from that box.
        textFontIndex = 0;
        isTextStyleBold = false;
        isTextStyleItalic = false;
        isTextStyleUnderline = false;
        
        ((Activity) context).findViewById(R.id.textEditDialogContainerLayout).setVisibility(View.VISIBLE);
        ((Activity) context).findViewById(R.id.textEditDialogContainerLayout).setOnTouchListener(new View.OnTouchListener() {
            // Returning true keeps touches from reaching the views behind the dialog container
            // while it is shown.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //consume every touch event
                return true;
            }
        });

        // Restoring from CurrTextBox below needs inputTextEdit, the spinners and inputTextPaint,
        // which prepareTextPanel creates.
        super.loadDialog(layoutId, containerLayout);
                
        if(CurrTextBox!=null){
            inputTextEdit.setText(CurrTextBox.getText());
            //reset size with text size-12
            int SelectedTextSize = Math.round(CurrTextBox.getTextSize()/density);
            SelectedTextSize = SelectedTextSize<START_TEXT_SIZE?START_TEXT_SIZE:SelectedTextSize;
            SelectedTextSize = SelectedTextSize>END_TEXT_SIZE?END_TEXT_SIZE:SelectedTextSize;
            // The size listener applies the selected size to the EditText and inputTextPaint.
            textSizeList.setSelection(SelectedTextSize-START_TEXT_SIZE);
            //reset color
            inputTextEdit.setTextColor(CurrTextBox.getTextColor());
            // Colour goes to both the editor and the mirror paint so a later alpha change keeps
            // the same RGB.
            inputTextPaint.setColor(CurrTextBox.getTextColor());
            //reset font
            textFontList.setSelection(CurrTextBox.getTextFontIndex());
            //reset Style
            if(CurrTextBox.isTextStyleBold()){
                // Each style is set on the editor paint, the mirror paint and the flag together;
                // the else branches only clear the flag.
                TextViewUtils.setTextPaintBoldStyle(inputTextEdit.getPaint(), true);
                inputTextPaint.setFakeBoldText(true);
                isTextStyleBold = true;
            }else isTextStyleBold = false;
            if(CurrTextBox.isTextStyleItalic()){
                TextViewUtils.setTextPaintItalicStyle(inputTextEdit.getPaint(), true);
                inputTextPaint.setTextSkewX(-0.25f);
                isTextStyleItalic = true;
            }else isTextStyleItalic = false;
            if(CurrTextBox.isTextStyleUnderline()){
                TextViewUtils.setTextPaintUnderlineStyle(inputTextEdit.getPaint(), true);
                inputTextPaint.setUnderlineText(true);
                isTextStyleUnderline = true;
            }else isTextStyleUnderline = false;
            
        }
    }

    /**
     * Unload the dialog from user interface when it is dismissed.
     */
    @Override
    public void unloadDialog() {
        // Only a dialog that has been created is torn down; the container is then hidden and its
        // touch listener removed so it stops swallowing touches.
        if (isDialogCreated) {
            super.unloadDialog();

            ((Activity) context).findViewById(R.id.textEditDialogContainerLayout).setVisibility(View.INVISIBLE);
            ((Activity) context).findViewById(R.id.textEditDialogContainerLayout).setOnTouchListener(null);
        }
    }

    /**
     * Hide the input keyboard.
     */
    @Override
    public void hideInputKeyboard() {
        // inputTextEdit stays null until prepareTextPanel has run, so this can be called before
        // the dialog is first built.
        if (inputTextEdit != null) {
            UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
        }
    }

    /**
     * Override parent method. Since there are different button references in
     * concrete class.
     *
     * @param pressed specifies if the button is pressed.
     */
    @Override
    public void changeButtonPressedState(boolean pressed) {

    }
    
    /**
     * Opens the dialog to edit an existing box, or closes it if already open; the box's left and
     * top become the place the committed box is put, and density is kept for the size conversion
     * in loadDialog.
     */
    public void handleButtonClick(TextBox Selectedtb,float Selecteddensity) {
    	density = Selecteddensity;
        touchX = Selectedtb.getLeft();
        touchY = Selectedtb.getTop();
        CurrTextBox=Selectedtb;
        if (isDialogCreated) {
            unloadDialog();
        } else {
            loadDialog(R.layout.drag_text_edit_dialog, R.id.dragTextEditDialogLayout);
        }

    }

    /**
     * Opens an empty dialog at a touch point, or closes it if already open; clearing CurrTextBox
     * makes loadDialog keep the defaults.
     */
    public void handleButtonClick(float TouchX,float TouchY) {

        touchX = TouchX;
        touchY = TouchY;
        CurrTextBox=null;
        if (isDialogCreated) {
            unloadDialog();
        } else {
            loadDialog(R.layout.drag_text_edit_dialog, R.id.dragTextEditDialogLayout);
        }

    }    


    /* prepare UI, events and inner logic for text panel */
    private void prepareTextPanel() {
        inputTextEdit = (EditText) uiDragLayout.findViewById(R.id.inputTextEdit);

        /* text font setting */
        textFontList = (Spinner) uiDragLayout.findViewById(R.id.textFontList);
        // Spinner positions index the font list, and the same position is passed to
        // TextViewUtils.getTextFont.
        ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.text_setting_spinner_list_item, TextViewUtils.FONT_TYPEFACE_ARRAY);
        adapter.setDropDownViewResource(R.layout.text_setting_spinner_dropdown_item);

        textFontList.setAdapter(adapter);
        textFontList.setOnItemSelectedListener(textFontSelectListener);

        /* text size setting */
        textSizeList = (Spinner) uiDragLayout.findViewById(R.id.textSizeList);
        // Builds labels "12" through "128", 117 entries, so spinner position i always means size
        // 12 + i; the "#0" pattern prints plain integers.
        DecimalFormat decimalFormat = new DecimalFormat("#0");
        String[] textSizeLabels = new String[END_TEXT_SIZE - START_TEXT_SIZE + 1];
        for (int i = 0; i <= (END_TEXT_SIZE - START_TEXT_SIZE); i++) {
            textSizeLabels[i] = decimalFormat.format(START_TEXT_SIZE + i);
        }

        adapter = new ArrayAdapter<String>(context, R.layout.text_setting_spinner_list_item, textSizeLabels);
        adapter.setDropDownViewResource(R.layout.text_setting_spinner_dropdown_item);

        textSizeList.setAdapter(adapter);
        textSizeList.setOnItemSelectedListener(textSizeSelectListener);

        /* text style setting */
        Button textBoldBtn = (Button) uiDragLayout.findViewById(R.id.textBoldBtn);
        Button textItalicBtn = (Button) uiDragLayout.findViewById(R.id.textItalicBtn);
        Button textUnderlineBtn = (Button) uiDragLayout.findViewById(R.id.textUnderlineBtn);

        textBoldBtn.setOnClickListener(textStyleBtnListener);
        textItalicBtn.setOnClickListener(textStyleBtnListener);
        textUnderlineBtn.setOnClickListener(textStyleBtnListener);

        /* text color setting */
        textColorPreview = (PalettePreviewView) uiDragLayout.findViewById(R.id.textColorPreview);
        // Preview is centred at half the layout width on both axes with a diameter equal to the
        // width.
        ViewGroup.LayoutParams previewLayoutParams = textColorPreview.getLayoutParams();
        textColorPreview.setShapeType(1002);
        textColorPreview.setPosition(previewLayoutParams.width / 2, previewLayoutParams.width / 2);
        textColorPreview.setDiameter(previewLayoutParams.width);
        textColorPreview.setColor(Color.BLACK);
        textColorPreview.setOnClickListener(textColorPreviewListener);

        /* text color palette panel */
        prepareTextColorPalettePanel();

        /* show keyboard btn */
        ImageButton showKeyboardBtn = (ImageButton) uiDragLayout.findViewById(R.id.showKeyboardBtn);
        showKeyboardBtn.setOnClickListener(showKeyboardBtnOnClickListener);

        /* paste text btn */
        ImageButton pasteTextBtn = (ImageButton) uiDragLayout.findViewById(R.id.pasteTextBtn);
        pasteTextBtn.setOnClickListener(pasteTextBtnOnClickListener);

        /* clean text btn */
        ImageButton cleanTextBtn = (ImageButton) uiDragLayout.findViewById(R.id.cleanTextBtn);
        cleanTextBtn.setOnClickListener(cleanTextBtnOnClickListener);

        /* align text group */
        ImageButton leftAlignBtn = (ImageButton) uiDragLayout.findViewById(R.id.leftAlignBtn);
        ImageButton middleAlignBtn = (ImageButton) uiDragLayout.findViewById(R.id.middleAlignBtn);
        ImageButton rightAlignBtn = (ImageButton) uiDragLayout.findViewById(R.id.rightAlignBtn);

        // Alignment buttons are hidden in this dialog.
        leftAlignBtn.setVisibility(View.GONE);
        middleAlignBtn.setVisibility(View.GONE);
        rightAlignBtn.setVisibility(View.GONE);

        /* prepare text panel with default or user selected feature */
        inputTextEdit.setTypeface(TextViewUtils.getTextFont(textFontList.getSelectedItemPosition()));
        
        // Default size comes from a dimension resource; a default of 24 selects spinner position
        // 12.
        int defaultSize = (int) ResourceUtil.getResourceInteger(context, R.dimen.dragTextSettingSpinnerTextSize);
        
        // The paint is made before the selection, whose listener may run at once and sets its size.
        inputTextPaint = new Paint();
        textSizeList.setSelection(defaultSize - START_TEXT_SIZE);
        
        // Size is set directly from the selected position instead of waiting for the size
        // listener.
        inputTextEdit.setTextSize(START_TEXT_SIZE + textSizeList.getSelectedItemPosition());
        inputTextEditMode = true;

        inputTextPaint.setAntiAlias(true);
        inputTextPaint.setColor(Color.BLACK);
        inputTextPaint.setTypeface(inputTextEdit.getTypeface());
        // EditText.setTextSize takes scaled pixels while getTextSize returns pixels, so the mirror
        // paint gets the pixel size.
        inputTextPaint.setTextSize(inputTextEdit.getTextSize());
    }

    private void prepareTextColorPalettePanel() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Palette layout is inflated into the docking view first; the panel is then looked up
        // inside it.
        inflater.inflate(R.layout.drag_panel_palette, (LinearLayout) uiDragLayout.findViewById(R.id.textColorPaletteDocking));

        textColorPalettePanel = (LinearLayout) uiDragLayout.findViewById(R.id.textColorPalettePanel);

        /* create a predefined color palette */
        SampleColorPalette.create(R.id.sampleColor1, textColorPalettePanel, textColorPaletteViewListener);

        /* alpha bar set up */
        SeekBar alphaBar = (SeekBar) textColorPalettePanel.findViewById(R.id.alphaBar);
        // Bar range is 0..255, one step per alpha value.
        alphaBar.setMax(MAX_COLOR_ALPHA);
        alphaBar.setOnSeekBarChangeListener(textColorAlphaBarListener);

        // Starts hidden, which matches hideColorPalette being false so the first preview click
        // shows it.
        textColorPalettePanel.setVisibility(View.GONE);
    }

    private void displayTextColorPalettePanel() {
        // Each call flips visibility: show, hide, show, and so on.
        if (hideColorPalette) {
            textColorPalettePanel.setVisibility(View.GONE);
        } else {
            textColorPalettePanel.setVisibility(View.VISIBLE);
        }

        hideColorPalette = !hideColorPalette;
    }

    private AdapterView.OnItemSelectedListener textFontSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Typeface is taken from the spinner position, copied to the mirror paint, and the
            // position is kept for commit.
            inputTextEdit.setTypeface(TextViewUtils.getTextFont(position));
            inputTextPaint.setTypeface(inputTextEdit.getTypeface());
            
            textFontIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener textSizeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 12 gives 24 sp; the mirror paint gets the resulting pixel size, e.g. 48 at
            // density 2.
            inputTextEdit.setTextSize(START_TEXT_SIZE + position);
            inputTextPaint.setTextSize(inputTextEdit.getTextSize());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener textStyleBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textBoldBtn:
                    // Current state is read from inputTextPaint rather than the flags, so both the
                    // mirror paint and the flag are updated on each toggle.
                    if (!inputTextPaint.isFakeBoldText()) {
                        TextViewUtils.setTextPaintBoldStyle(inputTextEdit.getPaint(), true);
                        inputTextPaint.setFakeBoldText(true);
                        isTextStyleBold = true;
                    } else {
                        TextViewUtils.setTextPaintBoldStyle(inputTextEdit.getPaint(), false);
                        inputTextPaint.setFakeBoldText(false);
                        isTextStyleBold = false;
                    }
                    break;
                case R.id.textItalicBtn:
                    // Zero skew means not italic; italic is drawn with a skew of -0.25.
                    if (inputTextPaint.getTextSkewX() == 0f) {
                        TextViewUtils.setTextPaintItalicStyle(inputTextEdit.getPaint(), true);
                        inputTextPaint.setTextSkewX(-0.25f);
                        isTextStyleItalic = true;
                    } else {
                        TextViewUtils.setTextPaintItalicStyle(inputTextEdit.getPaint(), false);
                        inputTextPaint.setTextSkewX(0f);
                        isTextStyleItalic = false;
                    }
                    break;
                case R.id.textUnderlineBtn:
                    if (!inputTextPaint.isUnderlineText()) {
                        TextViewUtils.setTextPaintUnderlineStyle(inputTextEdit.getPaint(), true);
                        inputTextPaint.setUnderlineText(true);
                        isTextStyleUnderline = true;
                    } else {
                        TextViewUtils.setTextPaintUnderlineStyle(inputTextEdit.getPaint(), false);
                        inputTextPaint.setUnderlineText(false);
                        isTextStyleUnderline = false;
                    }
                    break;
            }
        }
    };

    private View.OnClickListener textColorPreviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            displayTextColorPalettePanel();
        }
    };

    private View.OnClickListener textColorPaletteViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Swatch index is the id offset from the first swatch, e.g. sampleColor1 + 2 picks
            // colors[2].
            int color = SampleColorPalette.colors[view.getId() - R.id.sampleColor1];

            textColorPreview.setColor(color);
            inputTextEdit.setTextColor(color);
            // Paint.setColor also takes the swatch's own alpha, so an earlier alpha-bar value is
            // not kept in the paint.
            inputTextPaint.setColor(color);

            // Picking a colour closes the palette again through the same toggle.
            displayTextColorPalettePanel();
        }
    };

    private SeekBar.OnSeekBarChangeListener textColorAlphaBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Bar is inverted: progress 0 gives alpha 255 (opaque), 255 gives 0 (clear), and 55
            // gives 200.
            int alpha = MAX_COLOR_ALPHA - progress;
            int textColor = inputTextPaint.getColor();

            textColorPreview.setColorAlpha(alpha);
            // RGB comes from the mirror paint and is recombined with the new alpha for the editor.
            inputTextEdit.setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            inputTextPaint.setAlpha(alpha);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private View.OnClickListener showKeyboardBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Alternates show and hide on each click, starting with show after prepareTextPanel.
            if (inputTextEditMode) {
                UIHelper.showInputMethodKeyboard(context, inputTextEdit);
            } else {
                UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
            }

            inputTextEditMode = !inputTextEditMode;
        }
    };

    private View.OnClickListener pasteTextBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clipboard text replaces the whole input, so setClipboardHandler must have been
            // called before this button is used.
            inputTextEdit.setText(clipboardHandler.getClipText());
            UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
        }
    };
    
    private View.OnClickListener cleanTextBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            inputTextEdit.setText("");
        }
    };

    private View.OnClickListener commitBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keyboard is hidden whether or not anything is committed.
            UIHelper.hideInputMethodKeyboard(context, inputTextEdit);

            // Input that is empty or only whitespace creates nothing; the dialog still closes
            // below.
            if (!inputTextEdit.getText().toString().trim().equals("")) {
                // New box id is a timestamp-based name with an empty suffix.
                textViewMetaID = FileUtils.getTimeStampFileName("");

                // Helper reads the EditText to build the box from the font index, style flags and
                // display size, then is released at once.
                textViewUtils = new TextViewUtils(inputTextEdit);
                TextBox textBox = textViewUtils.getTextBox(textViewMetaID, textFontIndex, isTextStyleBold, isTextStyleItalic, isTextStyleUnderline, displaySize);
                textViewUtils.cleanResources();
                textViewUtils = null;

                // Page content folder is created before the box is added to it.
                pageContentSynchronizer.createPageContentFolder();
                pageContentSynchronizer.addTextBox(textBox);

                // (-1, -1) means no touch position was given
                if(touchX==-1 && touchY==-1)
                    textViewStackHandler.addTextView(textBox);
                else {
                    // After the positioned add, the box also stores the rounded position, e.g.
                    // 120.6 becomes 121.
                    textViewStackHandler.addTextViewXY(textBox,touchX,touchY);
                    textBox.setTop(Math.round(touchY));
                    textBox.setLeft(Math.round(touchX));
                }
                
                // View is saved to an image before the page reloads; the reload cast needs context
                // to be a HiLearningMainActivity.
                textViewStackHandler.saveCurrentTextViewToImage();

                ((HiLearningMainActivity) context).reloadCurrentPage();
            }

            // Dialog closes after every commit click, including when the input was blank.
            unloadDialog();
        }
    };
}
