/*
 * Collects five bottom-panel image buttons from the main activity so that callers can enable or
 * disable only the camera and gallery buttons among them. createButtonPressedStateGroup must run
 * before changeButtonPressedState, because the list is created only there.
 */
package com.velnedor.hiLearningProduct;

import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class BottomPanelPressedStateHandler {
	private List<ImageButton> buttonPressedStateGroup;
	private HiLearningMainActivity mainActivity;
	
	public BottomPanelPressedStateHandler(HiLearningMainActivity activity) {
		mainActivity = activity;
	}
	
	public void createButtonPressedStateGroup() {
		buttonPressedStateGroup = new ArrayList<ImageButton>();									
		buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.uploadBtn));
		buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.sendTextDialogBtn));
		buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.sendIRSDialogBtn));
		buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.cameraBtn));
		buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.galleryBtn));
	}
	
	/**
	 * The upload button and the two dialog buttons are in the group but are never touched here.
	 * Passing false disables camera and gallery.
	 */
	public void changeButtonPressedState(boolean enable) {
		for(ImageButton btn: buttonPressedStateGroup) {
			if(btn.getId() == R.id.cameraBtn ||
			   btn.getId() == R.id.galleryBtn) {
				btn.setEnabled(enable);
			}
		}
	}
	
	/**
	 * Only empties the list. Until the group is created again, changeButtonPressedState then does
	 * nothing.
	 */
	public void cleanResources() {
		if(buttonPressedStateGroup != null) {
			buttonPressedStateGroup.clear();
		}
	}
}
