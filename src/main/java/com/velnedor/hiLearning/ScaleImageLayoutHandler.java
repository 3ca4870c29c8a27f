/*
 * Shows a bitmap in a transformable image view laid over the activity's scaleImageDisplayLayout,
 * and removes it again. loadScaleImage inflates the layer, binds its views and exit button, then
 * shows the image. The exit button or unloadScaleImageLayout removes every child view and drops
 * the view references. cleanResources must come last, since it nulls the inflater that loading
 * needs.
 */
package com.velnedor.hiLearning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velnedor.commonUI.transformImageView.MatrixTransformImageView;
import com.velnedor.graphic.BitmapRecycleUtils;

public class ScaleImageLayoutHandler {
	private Activity mainActivity;
	private LayoutInflater inflater;
	
	private FrameLayout scaleImageLayout;
	private LinearLayout scaleImageDisplayLayout;
	private MatrixTransformImageView scaleImageView;

	private View.OnClickListener scaleImageUIButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.exitScaleImageBtn) {
                unloadScaleImageLayout();
                (((HiLearningMainActivity)mainActivity)).hideDrawScribbleView(false);
            }
        }
    };
	
	public ScaleImageLayoutHandler(Activity mainActivity) {
    	this.mainActivity = mainActivity;
		inflater = LayoutInflater.from(mainActivity);
		scaleImageDisplayLayout = (LinearLayout) mainActivity.findViewById(R.id.scaleImageDisplayLayout);
    }
	
	private void loadScaleImageLayout() {
		// The layer is inflated as a child of the container, so loading twice without unloading in
		// between stacks a second layer.
		inflater.inflate(R.layout.scale_image_layer, scaleImageDisplayLayout);
		scaleImageLayout = (FrameLayout) scaleImageDisplayLayout.findViewById(R.id.scaleImageLayout);
		scaleImageView = (MatrixTransformImageView) scaleImageDisplayLayout.findViewById(R.id.scaleImageView);
		scaleImageView.enableShowImageBorder(false);
		ImageButton exitScaleImageBtn = (ImageButton) scaleImageDisplayLayout.findViewById(R.id.exitScaleImageBtn);
		exitScaleImageBtn.setOnClickListener(scaleImageUIButtonListener);
	}
	
	public void unloadScaleImageLayout() {
		// Clearing the fields after removing the children lets cleanResources skip recycling once
		// nothing is shown.
		scaleImageDisplayLayout.removeAllViews();
		scaleImageLayout = null;
		scaleImageView = null;
		System.gc();
	}
	
	public void loadScaleImage(Bitmap imageBitmap) {
		loadScaleImageLayout();
		scaleImageView.setImageBitmap(imageBitmap);
		scaleImageView.drawImage(11002);
		scaleImageView.enableTransform(true);
		scaleImageLayout.setVisibility(View.VISIBLE);
	}
	
	public void cleanResources() {
		// The view is null before any load and after an unload, so the bitmap is recycled only
		// while a layer is still shown.
		if (scaleImageView != null) {
			BitmapRecycleUtils.recycleBitmapInsideImageView(scaleImageView);
		}
		inflater = null;
	}

}
