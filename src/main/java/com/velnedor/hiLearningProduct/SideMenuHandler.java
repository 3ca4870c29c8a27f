/*
 * Fills one shared menu area with whichever side menu is requested and routes its button clicks to
 * the main activity and its drawing view. showSideMenu empties the area and calls loadSideMenu,
 * which inflates the menu layout and then looks up and wires that menu's buttons, so button fields
 * refer to the views of the last menu loaded. Most actions close the menu again by emptying the
 * area. The palette menu keeps a preview and a seek bar in step with the drawing view's color and
 * stroke width; the bar's progress plus 2 is the width. Separately, a map of toolbar image
 * buttons, built by createMenuButtonPressedStateMap, lets changeMenuButtonPressedState dim the
 * selected one and reset the others.
 */
package com.velnedor.hiLearningProduct;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velnedor.commonui.PalettePreviewView;
import com.velnedor.commonui.SampleColorPalette;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SideMenuHandler 處理所有Side menu的相關控制
 * 
 */
public class SideMenuHandler implements CommonInterface, HiTeachInterface
{
	private HiLearningMainActivity mainActivity = null;
	
	private LayoutInflater inflater = null;
	
	//menu的選單區域
	private LinearLayout menuArea = null;
	
	//各個選單按鈕
	private Button 
	workbookBtn, loginDialogBtn, logoutBtn, settingBtn, exitBtn, 
	smallRedBtn, smallBlueBtn, smallGreenBtn, redBtn, blueBtn, greenBtn, 
	smallStrokeEraserBtn, strokeEraserBtn, shapeEraserBtn, rangeEraserBtn, 
	circleBtn, triangleBtn, squareBtn, pentagonBtn, hexagonBtn, octagonBtn,
	solidCircleBtn, solidTriangleBtn, solidSquareBtn, solidPentagonBtn, solidHexagonBtn, solidOctagonBtn,
	scaleBtn, identityBtn;	
	
	//示例筆跡的預覽與筆跡粗度的SeekBar
	private PalettePreviewView preview;
	/**
	 * Set only when the palette menu is loaded; the width listeners below use it together with
	 * preview.
	 */
	private SeekBar strokeWidthBar;	
	
	//選單內對應button的onClickListener
	private View.OnClickListener sideMenuListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Separate ifs, each matching one ID; workbook and setting open a dialog but leave the
			// menu shown, while login, logout and exit also close it.
			int buttonID = v.getId();			
			if(buttonID == R.id.workbookBtn)
			{
				mainActivity.displayWorkbookDialog();
			}
			if(buttonID == R.id.loginDialogBtn)
			{
				mainActivity.displayLoginDialog("SETTING_FRAME");
				hideSideMenu();
			}
			if(buttonID == R.id.logoutBtn)
			{
				mainActivity.confirmToLogout();
				hideSideMenu();
			}
			if(buttonID == R.id.settingBtn)
			{
				mainActivity.displayConfigPasswdDialog();
			}
			if(buttonID == R.id.exitBtn)
			{
				mainActivity.promptToLogout();
				hideSideMenu();
			}
			// All six color buttons go to paintStyleHandler, which sets both color and width and
			// closes the menu.
			if(buttonID == R.id.smallRedBtn || buttonID == R.id.smallBlueBtn ||
			   buttonID == R.id.smallGreenBtn || buttonID == R.id.redBtn || 
			   buttonID == R.id.blueBtn || buttonID == R.id.greenBtn )
			{
				paintStyleHandler(v.getId());
			}
			if(buttonID == R.id.smallStrokeEraserBtn)
			{
				mainActivity.getDrawingView().eraserDraw(25);
				hideSideMenu();
			}
			if(buttonID == R.id.strokeEraserBtn)
			{
				mainActivity.getDrawingView().eraserDraw(45);
				hideSideMenu();
			}
			if(buttonID == R.id.shapeEraserBtn)
			{
				mainActivity.getDrawingView().drawBackColor();
				hideSideMenu();
			}
			if(buttonID == R.id.rangeEraserBtn ||
			   buttonID == R.id.circleBtn || buttonID == R.id.triangleBtn || buttonID == R.id.squareBtn ||
			   buttonID == R.id.pentagonBtn || buttonID == R.id.hexagonBtn || buttonID == R.id.octagonBtn ||
			   buttonID == R.id.solidCircleBtn || buttonID == R.id.solidTriangleBtn || buttonID == R.id.solidSquareBtn ||
			   buttonID == R.id.solidPentagonBtn || buttonID == R.id.solidHexagonBtn || buttonID == R.id.solidOctagonBtn)
			{
			}
			
		}//end onClick
	};//end sideMenuListener
	
	//paint palette list box layout中的sample色盤的button ID與顏色也有對應的關系
	private View.OnClickListener paletteSampleColorListner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//取得color index
			int colorIndex = v.getId() - R.id.color1;
			int covBackgndColor = SampleColorPalette.colors[colorIndex];
			//設定產生樣本筆跡的顏色
			preview.setColor(covBackgndColor);
			//設定應用筆跡的顏色
			mainActivity.getDrawingView().changePaintColor(covBackgndColor);
			
			hideSideMenu();
		}
	};
	
	//paint palette list box layout中的筆跡粗度選擇button的onClickListener
	private View.OnClickListener paletteSampleWidthListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Any ID other than the three width buttons keeps the default of 4.
			int sampleWidth = 4;
			
			int sampleBarID = v.getId();
			if(sampleBarID == R.id.strokeWidth1)
			{
				sampleWidth = 4;
			}
			if(sampleBarID == R.id.strokeWidth2)
			{
				sampleWidth = 12;
			}
			if(sampleBarID == R.id.strokeWidth3)
			{
				sampleWidth = 22;
			}
			
			// Bar progress is width minus 2, the reverse of the seek bar listener; for example
			// strokeWidth2 gives 12 and sets progress 10. If the progress value changes,
			// setProgress fires onProgressChanged, which applies the same width once before the
			// explicit calls below.
			int viewSetWidth = sampleWidth - 2;
			//設定產生示例筆跡的粗度
			strokeWidthBar.setProgress(viewSetWidth);
			preview.setDiameter(sampleWidth);
			
			//設定應用筆跡的粗度
			mainActivity.getDrawingView().changeStrokeWidth(sampleWidth);
			
			hideSideMenu();
		}
	};

	//paint palette list box layout中自定粗度的SeekBar Listenr
	private SeekBar.OnSeekBarChangeListener paletteWidthBarListener = new SeekBar.OnSeekBarChangeListener() 
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			//SeekBar的進度值加2即為筆跡粗度
			int drawViewCorrepondWidth = progress + 2;
			int previewWidth = drawViewCorrepondWidth; 
			
			//設定產生示例筆跡的粗度
			preview.setDiameter(previewWidth);

			//設定應用筆跡的粗度
			mainActivity.getDrawingView().changeStrokeWidth(drawViewCorrepondWidth);
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// The menu closes only when the user lets go of the bar, so the preview can be watched
			// while dragging.
			hideSideMenu();
		}
	};

	/**
	 * 建構式
	 * @param mainActivity
	 */
	public SideMenuHandler(HiLearningMainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		inflater = LayoutInflater.from(mainActivity);
		
		// menuArea must exist in the activity's current layout; every menu is inflated into it.
		menuArea = (LinearLayout)mainActivity.findViewById(R.id.menuArea);
		
	}//end SideMenuHandler()
	
	/**
	 * Load Menu
	 * @param menuLayoutID 佈局ID
	 */
	public void loadSideMenu(int menuLayoutID)
	{
		//-----------將各選單佈局載入----------------//
		if(menuLayoutID == R.id.settingMenu)
			inflater.inflate(R.layout.setting_menu, menuArea);
		if(menuLayoutID == R.id.paintStyleMenu)
			inflater.inflate(R.layout.paint_style_menu, menuArea);
		if(menuLayoutID == R.id.eraserMenu)
			inflater.inflate(R.layout.eraser_menu, menuArea);
		if(menuLayoutID == R.id.polygonMenu)
			inflater.inflate(R.layout.polygon_menu, menuArea);
		if(menuLayoutID == R.id.paletteMenu)
			inflater.inflate(R.layout.palette_menu, menuArea);
		if(menuLayoutID == R.id.scaleMenu)
			inflater.inflate(R.layout.scale_menu, menuArea);
		
		//-----------載入各選單後, 將各選單內的選項button, 加上onClickListener----------------//
		if(menuLayoutID == R.id.settingMenu)
		{
			// loadSideMenu appends without clearing; showSideMenu empties the area first, so these
			// lookups find only the just-inflated menu's buttons.
			workbookBtn = (Button)menuArea.findViewById(R.id.workbookBtn);
			loginDialogBtn = (Button)menuArea.findViewById(R.id.loginDialogBtn);
			logoutBtn = (Button)menuArea.findViewById(R.id.logoutBtn);
			settingBtn = (Button)menuArea.findViewById(R.id.settingBtn);
			exitBtn = (Button)menuArea.findViewById(R.id.exitBtn);
			
			workbookBtn.setOnClickListener(sideMenuListener);
			loginDialogBtn.setOnClickListener(sideMenuListener);
			logoutBtn.setOnClickListener(sideMenuListener);
			settingBtn.setOnClickListener(sideMenuListener);
			exitBtn.setOnClickListener(sideMenuListener);
			
			// The setting button is always hidden when this menu loads, even though it gets a
			// listener.
			int invisibleState = View.GONE;
			int visibleState = View.VISIBLE;
			
			//將setting按鈕關起來
			settingBtn.setVisibility(invisibleState);
			
			/* login,logout關閉或開啟是根據登入狀態顯示 */
			loginDialogBtn.setVisibility(mainActivity.isLogin() ? invisibleState : visibleState);
			// Exactly one of login and logout shows: when logged in, login is gone and logout
			// visible, and the reverse when not.
			logoutBtn.setVisibility(mainActivity.isLogin() ? visibleState : invisibleState);
		}//end if
		else if(menuLayoutID == R.id.paintStyleMenu)
		{
			smallRedBtn = (Button)menuArea.findViewById(R.id.smallRedBtn);
			smallBlueBtn = (Button)menuArea.findViewById(R.id.smallBlueBtn);
			smallGreenBtn = (Button)menuArea.findViewById(R.id.smallGreenBtn);
			
			redBtn = (Button)menuArea.findViewById(R.id.redBtn);
			blueBtn = (Button)menuArea.findViewById(R.id.blueBtn);
			greenBtn = (Button)menuArea.findViewById(R.id.greenBtn);
			
			smallRedBtn.setOnClickListener(sideMenuListener);
			smallBlueBtn.setOnClickListener(sideMenuListener);
			smallGreenBtn.setOnClickListener(sideMenuListener);
			
			redBtn.setOnClickListener(sideMenuListener);
			blueBtn.setOnClickListener(sideMenuListener);
			greenBtn.setOnClickListener(sideMenuListener);
		}//end else if
		else if(menuLayoutID == R.id.eraserMenu)
		{
			smallStrokeEraserBtn = (Button) menuArea.findViewById(R.id.smallStrokeEraserBtn);
			strokeEraserBtn = (Button) menuArea.findViewById(R.id.strokeEraserBtn);
			shapeEraserBtn = (Button) menuArea.findViewById(R.id.shapeEraserBtn);
			rangeEraserBtn = (Button) menuArea.findViewById(R.id.rangeEraserBtn);
			// The range eraser is always hidden, and both stroke erasers are hidden in alter
			// scribble mode; listeners are attached to them even when hidden.
			rangeEraserBtn.setVisibility(View.GONE);
			if(mainActivity.isAlterScribbleDrawMode())
			{
				smallStrokeEraserBtn.setVisibility(View.GONE);
				strokeEraserBtn.setVisibility(View.GONE);
			}
			
			smallStrokeEraserBtn.setOnClickListener(sideMenuListener);
			strokeEraserBtn.setOnClickListener(sideMenuListener);
			shapeEraserBtn.setOnClickListener(sideMenuListener);
			rangeEraserBtn.setOnClickListener(sideMenuListener);
		}//end else if
		else if(menuLayoutID == R.id.polygonMenu)
		{
			circleBtn = (Button) menuArea.findViewById(R.id.circleBtn);
			triangleBtn = (Button) menuArea.findViewById(R.id.triangleBtn);
			squareBtn = (Button) menuArea.findViewById(R.id.squareBtn);
			pentagonBtn = (Button) menuArea.findViewById(R.id.pentagonBtn);
			hexagonBtn = (Button) menuArea.findViewById(R.id.hexagonBtn);
			octagonBtn = (Button) menuArea.findViewById(R.id.octagonBtn);
			
			solidCircleBtn = (Button) menuArea.findViewById(R.id.solidCircleBtn);
			solidTriangleBtn = (Button) menuArea.findViewById(R.id.solidTriangleBtn);
			solidSquareBtn = (Button) menuArea.findViewById(R.id.solidSquareBtn);
			solidPentagonBtn = (Button) menuArea.findViewById(R.id.solidPentagonBtn);
			solidHexagonBtn = (Button) menuArea.findViewById(R.id.solidHexagonBtn);
			solidOctagonBtn = (Button) menuArea.findViewById(R.id.solidOctagonBtn);
			
			circleBtn.setOnClickListener(sideMenuListener);
			triangleBtn.setOnClickListener(sideMenuListener);
			squareBtn.setOnClickListener(sideMenuListener);
			pentagonBtn.setOnClickListener(sideMenuListener);
			hexagonBtn.setOnClickListener(sideMenuListener);
			octagonBtn.setOnClickListener(sideMenuListener);
			
			solidCircleBtn.setOnClickListener(sideMenuListener);
			solidTriangleBtn.setOnClickListener(sideMenuListener);
			solidSquareBtn.setOnClickListener(sideMenuListener);
			solidPentagonBtn.setOnClickListener(sideMenuListener);
			solidHexagonBtn.setOnClickListener(sideMenuListener);
			solidOctagonBtn.setOnClickListener(sideMenuListener);
		}//end else if
		else if(menuLayoutID == R.id.paletteMenu)
		{
			//從id=color1開始, 為色盤樣本加上listener
			SampleColorPalette.create(R.id.color1, menuArea, paletteSampleColorListner);
			
			//取得LayoutParams
			ImageView sampleWidthView = (ImageView)menuArea.findViewById(R.id.strokeWidth1);
			//得到目前子控制項的layout params, 用來設定preview的位置
			ViewGroup.LayoutParams lps = sampleWidthView.getLayoutParams();
			
			/**
			 * 初始化示例筆跡屬性
			 */
			//獲取preview
			preview = (PalettePreviewView) menuArea.findViewById(R.id.preview);
			//設置preview形狀
			preview.setShapeType(1001);
			//設置preview位置
			preview.setPosition( lps.height/2, lps.height/2 );
			//設置preview顏色
			preview.setColor(mainActivity.getDrawingView().getCurrentPaintColor());
			//設置preview粗度
			preview.setDiameter(mainActivity.getDrawingView().getCurrentStrokeWidth());
			
			/**
			 * Listener for sample buttons
			 */
			ImageView[] sampleWidthViews = new ImageView[3];
			// Width buttons are found by adding 0, 1 and 2 to strokeWidth1, so their IDs must be
			// consecutive; a missing one is skipped.
			int sampleWidthIDs = R.id.strokeWidth1;
			for (int i=0; i<sampleWidthViews.length; i++)
			{
				sampleWidthViews[i] = (ImageView)menuArea.findViewById(sampleWidthIDs + i);
				if(sampleWidthViews[i] != null)
				{
					sampleWidthViews[i].setOnClickListener(paletteSampleWidthListener);
				}
			}
			
			/**
			 * Seek Bar for stroke width adjustment
			 */
			strokeWidthBar = (SeekBar)menuArea.findViewById(R.id.strokeWidthBar);
			// Bounds progress to 0..40, which is widths 2..42 after adding 2.
			strokeWidthBar.setMax(40);
			// The listener is attached before the initial setProgress below, so if that call
			// changes the value it fires onProgressChanged and writes the current width back to
			// the drawing view.
			strokeWidthBar.setOnSeekBarChangeListener(paletteWidthBarListener);
			
			//設定SeekBar一開始所在的位置步伐
			strokeWidthBar.setProgress(mainActivity.getDrawingView().getCurrentStrokeWidth() - 2);
			
		}//end else if
		else if(menuLayoutID == R.id.scaleMenu)
		{
			scaleBtn = (Button)menuArea.findViewById(R.id.scaleBtn);
			identityBtn = (Button)menuArea.findViewById(R.id.identityBtn);
			scaleBtn.setOnClickListener(sideMenuListener);
			identityBtn.setOnClickListener(sideMenuListener);
		}
			
	}//end loadSideMenu()
	
	/**
	 * Show Menu
	 * @param menuLayoutID 佈局ID
	 */
	public void showSideMenu(int menuLayoutID)
	{
		// Clearing before loading keeps exactly one menu in the area.
		menuArea.removeAllViews();
		loadSideMenu(menuLayoutID);
	}//end showSideMenu()
	
	/**
	 * 隱藏所有側邊選單
	 */
	public void hideSideMenu()
	{
		// Hiding discards the inflated views; button fields keep pointing at them until the next
		// showSideMenu inflates new ones.
		menuArea.removeAllViews();
	}//end hideSideMenu()
	
	//menu的按鈕被選取時要改變的圖示, map記錄了button的id與對應button
	private HashMap<Integer, ImageButton> menuButtonPressedStateMap;
	
	/**
	 * 建立記錄menu按鈕的HashMap
	 */
	public void createMenuButtonPressedStateMap()
	{
		// The map stays null until this runs, so changeMenuButtonPressedState must not be called
		// before it.
		menuButtonPressedStateMap = new HashMap<Integer, ImageButton>();
		
		menuButtonPressedStateMap.put(R.id.selectBtn, (ImageButton)mainActivity.findViewById(R.id.selectBtn));
		menuButtonPressedStateMap.put(R.id.paintStyleMenuBtn, (ImageButton)mainActivity.findViewById(R.id.paintStyleMenuBtn));
		menuButtonPressedStateMap.put(R.id.eraserMenuBtn, (ImageButton)mainActivity.findViewById(R.id.eraserMenuBtn));
		menuButtonPressedStateMap.put(R.id.textBtn, (ImageButton)mainActivity.findViewById(R.id.textBtn));
	}
	
	/**
	 * 改變menu按鈕的狀態圖案, 以區分當前選到的按鈕
	 * @param currentPressedButtonID
	 */
	public void changeMenuButtonPressedState(int currentPressedButtonID)
	{
		// An ID not in the map changes nothing, so the previous highlight stays.
		if(menuButtonPressedStateMap.containsKey(currentPressedButtonID))
		{
			//顯示menu的alpha值, 透明程度
			int pressedButtonAlpha = 115;
			// The selected button is drawn at alpha 115 out of 255, so it looks dimmed; every
			// other mapped button goes back to fully opaque.
			int notPressedButtonAlpha = 255;
			Iterator<Map.Entry<Integer, ImageButton>> it = menuButtonPressedStateMap.entrySet().iterator();
			while (it.hasNext()) 
			{
				Map.Entry<Integer, ImageButton> entry = (Map.Entry<Integer, ImageButton>)it.next();
				ImageButton button = (ImageButton)entry.getValue();
				// The Integer key is unboxed, so this compares values, not references.
				if(entry.getKey() == currentPressedButtonID)
				{
					button.setAlpha(pressedButtonAlpha);
					
					// The background set depends on online state: offline uses its own pressed and
					// normal drawables.
					if(mainActivity.isOffline())
						button.setBackgroundResource(R.drawable.btn_offline_pressed_backgnd);
					else				
						button.setBackgroundResource(R.drawable.btn_pressed_backgnd);
				}
				else
				{
					button.setAlpha(notPressedButtonAlpha);

					if(mainActivity.isOffline())
						button.setBackgroundResource(R.drawable.btn_offline_backgnd);
					else				
						button.setBackgroundResource(R.drawable.btn_backgnd);
				}
			}
		}//end if		
		
	}//end changeMenuButtonPressedState()
	
	/**
	 * 為指定佈局加上onTouch listener, 讓它在被touch時可以將side menu關起來
	 * @param layoutID 指定的佈局layout resource ID
	 */
	public void enableClickCanvasHideSideMenu(int layoutID)
	{
		// The view found must be a LinearLayout because of this cast.
		LinearLayout canvasLayout = (LinearLayout)mainActivity.findViewById(layoutID);
		canvasLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				hideSideMenu();
				// Returning false lets the touch still reach the canvas after the menu closes.
				return false;
			}
		});
	}//end enableClickCanvasHideSideMenu()
	
	/**
	 * 釋放所有物件資源
	 */
	public void cleanResources()
	{
		// After clearing, changeMenuButtonPressedState finds no key and does nothing until the map
		// is built again.
		if(menuButtonPressedStateMap != null)
			menuButtonPressedStateMap.clear();
	}
	
	/**筆跡控制*/
	//線條顏色紅色: R = 255, G = 0, B = 0
	//線條顏色藍色: R = 0, G = 0, B = 255
	//線條顏色綠色: R = 0, G = 255, B = 0
	private void paintStyleHandler(int buttonID)
	{
		//設定線條顏色, 因應縮小(4) / 放大(22)正確性, 將縮小/放大分成兩組處理		
		if(buttonID == R.id.smallRedBtn)
		{
			// Small and regular buttons set the same three colors; they differ only in width, 4
			// for small and 22 for regular, the same as the first and third palette width samples.
			mainActivity.getDrawingView().changePaintColor(Color.rgb(255, 0, 0));
		}
		if(buttonID == R.id.smallBlueBtn)
		{
			mainActivity.getDrawingView().changePaintColor(Color.rgb(0, 0, 255));
		}
		if(buttonID == R.id.smallGreenBtn)
		{
			mainActivity.getDrawingView().changePaintColor(Color.rgb(0, 255, 0));
		}
		if(buttonID == R.id.redBtn)
		{
			mainActivity.getDrawingView().changePaintColor(Color.rgb(255, 0, 0));
		}
		if(buttonID == R.id.blueBtn)
		{
			mainActivity.getDrawingView().changePaintColor(Color.rgb(0, 0, 255));
		}
		if(buttonID == R.id.greenBtn)
		{
			mainActivity.getDrawingView().changePaintColor(Color.rgb(0, 255, 0));
		}
		
		//設定線條粗度
		if(buttonID == R.id.smallRedBtn || buttonID == R.id.smallBlueBtn || buttonID == R.id.smallGreenBtn)
		{
			mainActivity.getDrawingView().changeStrokeWidth(4);
		}
		if(buttonID == R.id.redBtn || buttonID == R.id.blueBtn || buttonID == R.id.greenBtn)
		{
			mainActivity.getDrawingView().changeStrokeWidth(22);
		}
		
		// Each color choice closes the menu after applying both color and width.
		hideSideMenu();
	}//end paintStyleHandler()
	
}//end class
