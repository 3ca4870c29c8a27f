/*
 * Runs a draggable dialog where the user types text, picks its font, size (12 to 128), bold,
 * italic or underline, color and alpha, then commits it as a text box on the page. Each
 * handleButtonClick overload toggles the dialog: one opens it seeded from an existing TextBox at
 * that box's left and top, the other opens it empty at a touch point. Every setting is applied
 * both to the EditText and to a parallel Paint, and the style toggles read that Paint to know the
 * current state. On commit, TextViewUtils builds a TextBox from the EditText; it goes to the
 * PageContentSynchronizer and the TextViewStackHandler and is then rendered to an image. The
 * seeding in loadDialog uses the widgets and Paint created by prepareTextPanel, so those must
 * exist by then.
 */
package com.velnedor.hiLearning;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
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
import com.velnedor.commonInterface.HideInputKeyboardInterface;
import com.velnedor.commonUI.DraggableDialog;
import com.velnedor.commonUI.PalettePreviewView;
import com.velnedor.commonUI.SampleColorPalette;
import com.velnedor.commonUI.framework.TextViewInterface;
import com.velnedor.commonUI.metadata.TextBox;
import com.velnedor.commonUI.textView.TextViewUtils;
import com.velnedor.file.FileUtils;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.utils.ResourceUtil;
import com.velnedor.utils.UIHelper;

import java.text.DecimalFormat;

public class DragTextEditDialogHandler extends DraggableDialog implements TextViewInterface, HideInputKeyboardInterface {

	
	/**
	 * Spinner index i stands for text size i + START_TEXT_SIZE, so the 12..128 range gives 117
	 * entries, with index 0 meaning size 12.
	 */
	public final static int START_TEXT_SIZE= 12;
	public final static int END_TEXT_SIZE  = 128;
	/**
	 * Upper bound of the alpha seek bar; its progress is inverted, so progress 0 means fully
	 * opaque.
	 */
	public final static int MAX_COLOR_ALPHA = 0xFF;
    /**
     * Text box being edited; null when the dialog was opened for new text at a touch point, in
     * which case loadDialog seeds nothing.
     */
    public TextBox CurrTextBox;
	
	/**
	 * Palette toggle state: false means the next displayTextColorPalettePanel call shows the
	 * panel, true means it hides it.
	 */
	private boolean hideColorPalette = false;
	/**
	 * True means the next keyboard button press shows the soft keyboard, false means it hides it.
	 */
	private boolean inputTextEditMode = true;
	private EditText inputTextEdit;
	Spinner textFontList, textSizeList;
	private PalettePreviewView textColorPreview;
	private LinearLayout textColorPalettePanel;
	private int textFontIndex = 0;
	/**
	 * Mirrors the EditText's typeface, size, color, alpha and styles; the bold, italic and
	 * underline buttons test this Paint to decide whether to turn a style on or off.
	 */
	private Paint inputTextPaint;
	private boolean isTextStyleBold = false;
	private boolean isTextStyleItalic = false;
	private boolean isTextStyleUnderline = false;
	private TextViewStackHandler textViewStackHandler;
	private ClipboardHandler clipboardHandler;
	private TextViewUtils textViewUtils;
	private String textViewMetaID;
	private PageContentSynchronizer pageContentSynchronizer;
	private Point displaySize;
	public float touchX;
	public float touchY;
    /**
     * Screen density used to turn the stored pixel text size back into a spinner value; it stays 0
     * until handleButtonClick(TextBox, float) sets it together with CurrTextBox.
     */
    float density=0;
   
	public DragTextEditDialogHandler(Context context, LinearLayout uiDragLayout, TextViewStackHandler textViewStackHandler, PageContentSynchronizer pageContentSynchronizer) {
		super(context, uiDragLayout);
		this.textViewStackHandler = textViewStackHandler;
		this.pageContentSynchronizer = pageContentSynchronizer;
		
		// Kept for commit, where it is passed to getTextBox.
		displaySize = UIHelper.getCurrentDisplayDimension(context); 
	}
	
	public void setClipboardHandler(ClipboardHandler clipboardHandler) {
		this.clipboardHandler = clipboardHandler;
	}
	
	@Override
	public void setDragBoundary(boolean fullScreenDraggable) {
		// Limits dragging to the layout minus the side bar and bottom panel; for example a 1080
		// wide layout with a 100 wide button and 10 padding on each side gives a limit of 960.
		dragBoundary = new Point();
		
		int sideBarButtonWidth         = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonWidth         );
		int sideBarButtonLeftPadding   = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonLeftPadding   );
		int sideBarButtonRightPadding  = ResourceUtil.getResourceInteger(context, R.dimen.sideBarButtonRightPadding  );
		int bottomPanelButtonHeight    = ResourceUtil.getResourceInteger(context, R.dimen.bottomPanelButtonHeight    );
		
		dragBoundary.x = dragLayoutSize.x - (sideBarButtonWidth + sideBarButtonLeftPadding + sideBarButtonRightPadding);
		dragBoundary.y = dragLayoutSize.y - bottomPanelButtonHeight;	
	}   /* setDragBoundary */

	@Override
	public void initializeUI() {
		prepareTextPanel();
	} /* initializeUI */

	@Override
	public void setUIListener() {
		Button dragTextEditCommitBtn = (Button) uiDragLayout.findViewById(R.id.dragTextEditCommitBtn);
		dragTextEditCommitBtn.setOnClickListener(commitBtnOnClickListener);
	} /* setUIListener */


	@Override
	public void changeButtonPressedState(boolean state) {
	} /* changeButtonPressedState */
	
	@Override
	public void loadDialog(int layoutResID, int rootNodeID) {
		// Style flags are reset so new text starts plain; when editing an existing box they are
		// overwritten below.
		textFontIndex = 0;
		isTextStyleBold = false;
		isTextStyleItalic = false;
		isTextStyleUnderline = false;
		super.loadDialog(layoutResID, rootNodeID);  
       
    	if(CurrTextBox!=null ) {
    		
    		
    		inputTextEdit.setText(CurrTextBox.getText());
    		// Converts the stored pixel size to a spinner index; for example 48 px at density 2.0
    		// gives 24, index 12, while 10 is clamped to 12 (index 0) and 200 to 128 (index 116).
    		float textSizef=CurrTextBox.getTextSize()/density;
			int textSize=Math.round(textSizef);
			if(textSize < START_TEXT_SIZE){
				textSize = START_TEXT_SIZE;
			}
			if(textSize>END_TEXT_SIZE){
				textSize=END_TEXT_SIZE;
			}
			textSize=(textSize-START_TEXT_SIZE);
    		textSizeList.setSelection(textSize);
    		inputTextEdit.setTextColor(CurrTextBox.getTextColor());
    		inputTextPaint.setColor(CurrTextBox.getTextColor());
    		
            
      	
      		// The font spinner's listener applies the typeface and records textFontIndex once it
      		// reports this selection.
      		textFontList.setSelection(CurrTextBox.getTextFontIndex());
     		
      		if(CurrTextBox.isTextStyleBold()) {
				TextViewUtils.setTextPaintBoldStyle(inputTextEdit.getPaint(), true);
				inputTextPaint.setFakeBoldText(true);
				isTextStyleBold = true;
			}else{
				isTextStyleBold = false;
			}
			
			if(CurrTextBox.isTextStyleItalic()) {
				TextViewUtils.setTextPaintItalicStyle(inputTextEdit.getPaint(), true);
				// A skew of -0.25 marks italic; the italic toggle treats any nonzero skew as
				// italic on.
				inputTextPaint.setTextSkewX(-0.25f);
				isTextStyleItalic = true;
			}else{
				isTextStyleItalic = false;
			}
			
			if(CurrTextBox.isTextStyleUnderline()){
				TextViewUtils.setTextPaintUnderlineStyle(inputTextEdit.getPaint(), true);
				inputTextPaint.setUnderlineText(true);
				isTextStyleUnderline = true;
			}else{
				isTextStyleUnderline = false;
			}
    	}
	}
	
	 @Override
	public void unloadDialog() {
		// Unloading is only passed on to the base dialog once it has been created.
		if(isDialogCreated==true){
        	super.unloadDialog();
		}
	 } 
    
	@Override
	public void hideInputKeyboard() {
		if(inputTextEdit != null) {
			UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
		}
	} /* hideInputKeyboard */
	/**
	 * Opens the dialog to edit an existing box, anchored at the box's left and top; if the dialog
	 * is already open, this call closes it instead.
	 */
	public void handleButtonClick(TextBox tb, float density) {
		this.density=density;
		touchX = tb.getLeft();  
		touchY = tb.getTop();
    	CurrTextBox = tb;
    	if(isDialogCreated == true) {
    		unloadDialog();
    	}else{
    		loadDialog(R.layout.drag_text_edit_dialog, R.id.dragTextEditDialogLayout);
    	}
	} /* handleButtonClick */
	/**
	 * Opens the dialog for new text at a touch point; a touch point of (-1, -1) makes the commit
	 * add the text without a position.
	 */
	public void handleButtonClick(float touchX, float touchY) {
        CurrTextBox=null;
    	this.touchX = touchX;  
		this.touchY = touchY;
		if(isDialogCreated == true) {
    		unloadDialog();
    	}else{
    		loadDialog(R.layout.drag_text_edit_dialog, R.id.dragTextEditDialogLayout);
    	}
	} /* handleButtonClick */

	private AdapterView.OnItemSelectedListener textFontSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner position selects the typeface, and textFontIndex keeps it for the
			// commit.
			inputTextEdit.setTypeface(TextViewUtils.getTextFont(position));
			inputTextPaint.setTypeface(inputTextEdit.getTypeface());
			textFontIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}; /* textFontSelectListener */

	private AdapterView.OnItemSelectedListener textSizeSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// EditText.setTextSize(float) takes scaled pixels while getTextSize returns pixels, so
			// the Paint receives the converted pixel size; position 12 means 24 sp.
			inputTextEdit.setTextSize(position + START_TEXT_SIZE);
			inputTextPaint.setTextSize(inputTextEdit.getTextSize());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}; /* textSizeSelectListener */

	private View.OnClickListener textStyleBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();

			// Each branch decides on or off from the Paint rather than from the boolean flags; the
			// flags only carry the result to the commit.
			if(viewId == R.id.textBoldBtn) {
				if(!inputTextPaint.isFakeBoldText()){
					TextViewUtils.setTextPaintBoldStyle(inputTextEdit.getPaint(), true);
					inputTextPaint.setFakeBoldText(true);
					isTextStyleBold = true;
				}else{
					TextViewUtils.setTextPaintBoldStyle(inputTextEdit.getPaint(), false);
					inputTextPaint.setFakeBoldText(false);
					isTextStyleBold = false;
				}
			}else if(viewId == R.id.textItalicBtn) {
				if(inputTextPaint.getTextSkewX() == 0){
					TextViewUtils.setTextPaintItalicStyle(inputTextEdit.getPaint(), true);
					inputTextPaint.setTextSkewX(-0.25f);
					isTextStyleItalic = true;
				}else{
					TextViewUtils.setTextPaintItalicStyle(inputTextEdit.getPaint(), false);
					inputTextPaint.setTextSkewX(0);
					isTextStyleItalic = false;
				}
			}else if(viewId == R.id.textUnderlineBtn) {
				if(!inputTextPaint.isUnderlineText()){
					TextViewUtils.setTextPaintUnderlineStyle(inputTextEdit.getPaint(), true);
					inputTextPaint.setUnderlineText(true);
					isTextStyleUnderline = true;
				}else{
					TextViewUtils.setTextPaintUnderlineStyle(inputTextEdit.getPaint(), false);
					inputTextPaint.setUnderlineText(false);
					isTextStyleUnderline = false;
				}
			}
		}
	}; /* textStyleBtnListener */

	private View.OnClickListener textColorPreviewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			displayTextColorPalettePanel();
		}
	}; /* textColorPreviewListener */
	
	private View.OnClickListener textColorPaletteViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The swatch index is the clicked view's id offset from R.id.sampleColor1, so the
			// first swatch picks colors[0]; the palette panel is then toggled, which closes it.
			final int selectedColor = SampleColorPalette.colors[v.getId() - R.id.sampleColor1];
			
			textColorPreview.setColor(selectedColor);
			inputTextEdit.setTextColor(selectedColor);
			inputTextPaint.setColor(selectedColor);
			displayTextColorPalettePanel();
		}
	}; /* textColorPaletteViewListener */
 
	private SeekBar.OnSeekBarChangeListener textColorAlphaBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Inverts the bar: progress 0 gives alpha 255 and progress 255 gives alpha 0, while
			// red, green and blue are kept from the Paint's current color.
			int currentTextAlpha = MAX_COLOR_ALPHA - progress;
			int currentTextColor = inputTextPaint.getColor();
			textColorPreview.setColorAlpha(currentTextAlpha);
			inputTextEdit.setTextColor(Color.argb(currentTextAlpha, Color.red(currentTextColor), Color.green(currentTextColor), Color.blue(currentTextColor)));
			inputTextPaint.setAlpha(currentTextAlpha);
		}
	}; /* textColorAlphaBarListener */
	
	private View.OnClickListener showKeyboardBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Alternates between showing and hiding the keyboard on each press.
			if(inputTextEditMode) {
				UIHelper.showInputMethodKeyboard(context, inputTextEdit);
			}else{
				UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
			}
			inputTextEditMode = !inputTextEditMode;
		}
	}; /* showKeyboardBtnOnClickListener */
	
	private View.OnClickListener pasteTextBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clipboard text replaces the whole input rather than being inserted at the
			// cursor.
			inputTextEdit.setText(clipboardHandler.getClipText());
			UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
		}
	}; /* pasteTextBtnOnClickListener */
	
	private View.OnClickListener cleanTextBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inputTextEdit.setText("");
		}
	}; /* cleanTextBtnOnClickListener */

	private View.OnClickListener commitBtnOnClickListener 	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			UIHelper.hideInputMethodKeyboard(context, inputTextEdit);
			// Empty or whitespace-only input creates nothing, but the dialog still closes below.
			if(!inputTextEdit.getText().toString().trim().equals("")) {
				// A timestamp-based name serves as the new text box's metadata id.
				textViewMetaID = FileUtils.getTimeStampFileName("");
				TextBox textBox=null;
			   
					// A fresh TextViewUtils is made for each commit and released right after the
					// TextBox is built from the EditText's current state.
					textViewUtils = new TextViewUtils(inputTextEdit);
					textBox = textViewUtils.getTextBox(textViewMetaID, textFontIndex, isTextStyleBold, isTextStyleItalic, isTextStyleUnderline,displaySize);
					textViewUtils.cleanResources();
					textViewUtils = null;
					// The page content folder is created before the box is added to it.
					pageContentSynchronizer.createPageContentFolder();
					pageContentSynchronizer.addTextBox(textBox);
				
				// (-1, -1) means no touch point; otherwise the view is placed at the touch point
				// and the box records it, rounded, as its top and left.
				if(touchX == -1 && touchY == -1) {
				  
					textViewStackHandler.addTextView(textBox);
				
				 
				}else{	
					textViewStackHandler.addTextViewXY(textBox, touchX, touchY);
                    textBox.setTop(Math.round(touchY));
                    textBox.setLeft(Math.round(touchX));
				}
				
				// Runs after the view has been added, so the saved image includes the new text.
				textViewStackHandler.saveCurrentTextViewToImage();
			}
			unloadDialog();
		} /* onClick */
	};  /* commitBtnOnClickListener */

	private void prepareTextPanel() {

		inputTextEdit = (EditText) uiDragLayout.findViewById(R.id.inputTextEdit);
		/** Text Font List*/
		textFontList = (Spinner) uiDragLayout.findViewById(R.id.textFontList);
		
		ArrayAdapter<String> textFontAdapter = new ArrayAdapter<String>(context, R.layout.text_setting_spinner_list_item, TextViewUtils.FONT_TYPEFACE_ARRAY);
		textFontAdapter.setDropDownViewResource(R.layout.text_setting_spinner_dropdown_item);
		textFontList.setAdapter(textFontAdapter);
		textFontList.setOnItemSelectedListener(textFontSelectListener);
		
		/** Text Size List*/
		textSizeList = (Spinner) uiDragLayout.findViewById(R.id.textSizeList);

		// Builds the 117 labels "12" through "128"; the "#0" pattern prints whole numbers without
		// decimals.
		String[] textSizeArray 	= new String[END_TEXT_SIZE - START_TEXT_SIZE + 1];
		final DecimalFormat formater = new DecimalFormat("#0");
		
		for(int i = 0; i <= (END_TEXT_SIZE - START_TEXT_SIZE); i++) {
			textSizeArray[i] = formater.format(i + START_TEXT_SIZE);
		}
		
		ArrayAdapter<String> textSizeAdapter = new ArrayAdapter<String>(context, R.layout.text_setting_spinner_list_item, textSizeArray);
		textSizeAdapter.setDropDownViewResource(R.layout.text_setting_spinner_dropdown_item);
		textSizeList.setAdapter(textSizeAdapter);
		textSizeList.setOnItemSelectedListener(textSizeSelectListener);
		
		/** Text Bold, Italic, Underline   */
		final Button textBoldBtn = (Button) uiDragLayout.findViewById(R.id.textBoldBtn);
		final Button textItalicBtn = (Button) uiDragLayout.findViewById(R.id.textItalicBtn);
		final Button textUnderlineBtn = (Button) uiDragLayout.findViewById(R.id.textUnderlineBtn);

		textBoldBtn.setOnClickListener(textStyleBtnListener);
		textItalicBtn.setOnClickListener(textStyleBtnListener);
		textUnderlineBtn.setOnClickListener(textStyleBtnListener);

		/** Text Color */
		textColorPreview = (PalettePreviewView) uiDragLayout.findViewById(R.id.textColorPreview);
		ViewGroup.LayoutParams params = textColorPreview.getLayoutParams();
		textColorPreview.setShapeType(1002);  
		// Centers the preview shape at half the layout width and makes its diameter equal to that
		// width.
		textColorPreview.setPosition(params.width / 2, params.width / 2);
		textColorPreview.setDiameter(params.width);
		textColorPreview.setColor(Color.BLACK);
		textColorPreview.setOnClickListener(textColorPreviewListener);

		prepareTextColorPalettePanel();
		
		/** Btn */
		final ImageButton showKeyboardBtn = (ImageButton) uiDragLayout.findViewById(R.id.showKeyboardBtn);
		showKeyboardBtn.setOnClickListener(showKeyboardBtnOnClickListener);
		
		final ImageButton pasteTextBtn = (ImageButton) uiDragLayout.findViewById(R.id.pasteTextBtn);
		pasteTextBtn.setOnClickListener(pasteTextBtnOnClickListener);
		
		final ImageButton cleanTextBtn = (ImageButton) uiDragLayout.findViewById(R.id.cleanTextBtn);
		cleanTextBtn.setOnClickListener(cleanTextBtnOnClickListener);
		
		final ImageButton leftAlignBtn   = (ImageButton) uiDragLayout.findViewById(R.id.leftAlignBtn);
		final ImageButton middleAlignBtn = (ImageButton) uiDragLayout.findViewById(R.id.middleAlignBtn);
		final ImageButton rightAlignBtn  = (ImageButton) uiDragLayout.findViewById(R.id.rightAlignBtn);
		
		leftAlignBtn.setVisibility(View.GONE);
		middleAlignBtn.setVisibility(View.GONE);
		rightAlignBtn.setVisibility(View.GONE);
		
		
		// The initial typeface follows the font spinner's current position.
		inputTextEdit.setTypeface(TextViewUtils.getTextFont(textFontList.getSelectedItemPosition()));
		
		int spinnerTextSize = ResourceUtil.getResourceInteger(context, R.dimen.dragTextSettingSpinnerTextSize);
		
		// The default size comes from a dimension resource and is turned into a spinner index by
		// subtracting START_TEXT_SIZE.
		textSizeList.setSelection(spinnerTextSize - START_TEXT_SIZE);
		inputTextEdit.setTextSize(textSizeList.getSelectedItemPosition() + START_TEXT_SIZE);

		inputTextEditMode = true;

		// Created after the EditText's typeface and size are set so it copies them; black matches
		// the preview's starting color.
		inputTextPaint = new Paint();
		inputTextPaint.setAntiAlias(true);
		inputTextPaint.setColor(Color.BLACK);
		inputTextPaint.setTypeface(inputTextEdit.getTypeface());
		inputTextPaint.setTextSize(inputTextEdit.getTextSize());
	} /* prepareTextPanel */

	private void prepareTextColorPalettePanel() {
		final LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout textColorPaletteDocking = (LinearLayout) uiDragLayout.findViewById(R.id.textColorPaletteDocking);
		// The palette layout is inflated into its docking container and then found by id within
		// the dialog.
		inflater.inflate(R.layout.drag_panel_palette, textColorPaletteDocking);
		
		textColorPalettePanel = (LinearLayout) uiDragLayout.findViewById(R.id.textColorPalettePanel);
		
		SampleColorPalette.create(R.id.sampleColor1, textColorPalettePanel, textColorPaletteViewListener);
		
		SeekBar alphaBar = (SeekBar) textColorPalettePanel.findViewById(R.id.alphaBar);
		// Bar range 0..255 matches one alpha byte.
		alphaBar.setMax(MAX_COLOR_ALPHA);
		alphaBar.setOnSeekBarChangeListener(textColorAlphaBarListener);
		
		// Starts hidden, which matches hideColorPalette being false so the first preview click
		// shows it.
		textColorPalettePanel.setVisibility(View.GONE);
	} /* prepareTextColorPalettePanel */
	
	private void displayTextColorPalettePanel() {
		if(hideColorPalette) {
			textColorPalettePanel.setVisibility(View.GONE);
		}else{
			textColorPalettePanel.setVisibility(View.VISIBLE);
		}
		hideColorPalette = !hideColorPalette;
	} /* displayTextColorPalettePanel */

 
}
