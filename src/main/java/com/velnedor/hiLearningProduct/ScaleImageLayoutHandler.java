/*
 * Shows one bitmap in a zoomable image view inflated into the activity's scaleImageDisplayLayout.
 * loadScaleImage inflates the layer, sets the bitmap and enables transforms. The exit button
 * removes the layer and calls the activity's hideDrawScribbleView with false.
 */
package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velnedor.commonui.transformimageview.MatrixTransformImageView;
import com.velnedor.graphic.BitmapRecycleUtils;

public class ScaleImageLayoutHandler {
	private Activity mainActivity;
	
	private LayoutInflater inflater;
	
	private LinearLayout scaleImageDisplayLayout;
	
	private FrameLayout scaleImageLayout;
	
	private MatrixTransformImageView scaleImageView;

	public ScaleImageLayoutHandler(Activity mainActivity) {
		this.mainActivity = mainActivity;
		
		inflater = LayoutInflater.from(this.mainActivity);
		
		scaleImageDisplayLayout = (LinearLayout) mainActivity.findViewById(R.id.scaleImageDisplayLayout);
	}
	
	/**
	 * Each call appends a new copy of the layer, so a load should follow an unload to keep a
	 * single copy.
	 */
	private void loadScaleImageLayout() {
		inflater.inflate(R.layout.scale_image_layer, scaleImageDisplayLayout);
		
		scaleImageLayout = (FrameLayout) scaleImageDisplayLayout.findViewById(R.id.scaleImageLayout);
		scaleImageView = (MatrixTransformImageView) scaleImageDisplayLayout.findViewById(R.id.scaleImageView);
		scaleImageView.enableShowImageBorder(false);
		
		ImageButton exitScaleImageBtn = (ImageButton) scaleImageDisplayLayout.findViewById(R.id.exitScaleImageBtn);
		exitScaleImageBtn.setOnClickListener(scaleImageUIButtonListener);
	}
	
	public void unloadScaleImageLayout() {
		scaleImageDisplayLayout.removeAllViews();
		
		// With these nulled, a later cleanResources skips the bitmap recycle.
		scaleImageLayout = null;
		scaleImageView = null;
		
		System.gc();
	}
	
	public void loadScaleImage(Bitmap scaleImgBitmap) {
		loadScaleImageLayout();

		// scaleImageView is assigned by the inflate above, so this line depends on that call
		// coming first.
		scaleImageView.setImageBitmap(scaleImgBitmap);
		scaleImageView.drawImage(11002);
		scaleImageView.enableTransform(true);
		
		scaleImageLayout.setVisibility(View.VISIBLE);
	}
	
	private View.OnClickListener scaleImageUIButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.exitScaleImageBtn) {
				unloadScaleImageLayout();
				((HiLearningMainActivity)mainActivity).hideDrawScribbleView(false);
			}
		}
	};
	
	public void cleanResources() {
		if (scaleImageView != null)
			BitmapRecycleUtils.recycleBitmapInsideImageView(scaleImageView);
		
		// Once the inflater is null, no further load can run.
		inflater = null;
	}
}
