/*
 * Collects five bottom-panel image buttons from the main activity into a list and toggles the
 * enabled state of only the camera and gallery buttons, leaving the upload and two send-dialog
 * buttons as they are. createButtonPressedStateGroup must run after the activity's views exist and
 * before changeButtonPressedState, because the list stays null until then. cleanResources empties
 * the list.
 */
package com.velnedor.hiLearning;

import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class BottomPanelPressedStateHandler {
    private HiLearningMainActivity mainActivity = null;
    /**
     * Null until createButtonPressedStateGroup builds it; holds the five buttons in the order they
     * were added.
     */
    private List<ImageButton> buttonPressedStateGroup;

    public BottomPanelPressedStateHandler(HiLearningMainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    public void createButtonPressedStateGroup() {
        buttonPressedStateGroup = new ArrayList<ImageButton>();

        buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.uploadBtn));

        buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.sendTextDialogBtn));

        buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.sendIRSDialogBtn));

        buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.cameraBtn));

        buttonPressedStateGroup.add((ImageButton) mainActivity.findViewById(R.id.galleryBtn));
    }

    public void changeButtonPressedState(boolean enable){
        for(ImageButton button : buttonPressedStateGroup){
            // The upload and send-dialog ids are matched only so that they are skipped; any other
            // id is ignored too.
            switch(button.getId()){
                case R.id.uploadBtn:
                case R.id.sendTextDialogBtn:
                case R.id.sendIRSDialogBtn:                   
                    break;
                case R.id.cameraBtn:
                case R.id.galleryBtn:
                    button.setEnabled(enable);
                    break;                    
            }
        }
    }

    public void cleanResources(){
        if(buttonPressedStateGroup != null){
            buttonPressedStateGroup.clear();
        }
    }
}
