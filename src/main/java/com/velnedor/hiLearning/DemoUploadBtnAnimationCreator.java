/*
 * Builds Android view animations for a demo upload button and its circle button, all sharing the
 * same duration fields and the pixel offset given at construction. The fly-in set fades, moves and
 * grows the button over 700 ms, then trembles it until 1000 ms. The fade-in set is timed to start
 * at 900 ms so that it ends together with the tremble, and the fly-out set reverses the move and
 * the growth. Each call returns a new AnimationSet.
 */
package com.velnedor.hiLearning;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class DemoUploadBtnAnimationCreator {
    private int mainDuration = 700;
    private int trembleDuration1 = 100;
    private int trembleDuration2 = 50;
    private int fadeInDuration = 100;
    private int circleFadeDuration = 500;
    /**
     * Used as X and Y translation deltas in pixels: the fly-in ends shifted by them and the
     * fly-out starts from them.
     */
    private float demoUploadBtnLeft, demoUploadBtnTop;

    public DemoUploadBtnAnimationCreator(float demoUploadBtnLeft, float demoUploadBtnTop){
        this.demoUploadBtnLeft = demoUploadBtnLeft;
        this.demoUploadBtnTop = demoUploadBtnTop;
    }

    public Animation createFlyInAnimation(){
        // Passing true makes every child use the set's interpolator, and the set combines the
        // children's transforms, so their scales compound.
        AnimationSet animSet = new AnimationSet(true);

        //Set fade in animation
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 0.65f);        
        alphaAnim.setDuration(mainDuration);
        animSet.addAnimation(alphaAnim);

        //Set shift animation
        TranslateAnimation translateAnim = new TranslateAnimation(0.0f, demoUploadBtnLeft, 0.0f, demoUploadBtnTop);
        translateAnim.setDuration(mainDuration);
        animSet.addAnimation(translateAnim);

        //Set scaling animation
        ScaleAnimation scaleAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f);
        // With no pivot arguments the scale is taken about the view's top-left corner, so the
        // button grows from 20% to full size while that corner follows the translation.
        scaleAnim.setDuration(mainDuration);
        animSet.addAnimation(scaleAnim);

        //Set trembling animation
        ScaleAnimation trembleAnim1 = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
        // Start offsets chain the tremble steps: up 5% from 700 to 800 ms, down 5% from 800 to 900
        // ms, up 2% from 900 to 950 ms, and down 2% from 950 to 1000 ms.
        trembleAnim1.setStartOffset(mainDuration);
        trembleAnim1.setDuration(trembleDuration1);
        animSet.addAnimation(trembleAnim1);

        ScaleAnimation trembleAnim2 = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f);
        trembleAnim2.setStartOffset(mainDuration + trembleDuration1);
        trembleAnim2.setDuration(trembleDuration1);
        animSet.addAnimation(trembleAnim2);

        ScaleAnimation trembleAnim3 = new ScaleAnimation(1.0f, 1.02f, 1.0f, 1.02f);
        trembleAnim3.setStartOffset(mainDuration + trembleDuration1*2);
        trembleAnim3.setDuration(trembleDuration2);
        animSet.addAnimation(trembleAnim3);

        ScaleAnimation trembleAnim4 = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f);
        trembleAnim4.setStartOffset(mainDuration + trembleDuration1*2 + trembleDuration2);
        trembleAnim4.setDuration(trembleDuration2);
        animSet.addAnimation(trembleAnim4);

        // Keeps the set's last frame after it ends instead of restoring the view.
        animSet.setFillAfter(true);

        return animSet;
    }

    public Animation createFlyOutAnimation(){
        AnimationSet animSet = new AnimationSet(true);

        //Set fade out animation
        AlphaAnimation alphaAnim = new AlphaAnimation(0.8f, 0.0f);        
        alphaAnim.setDuration(mainDuration);
        animSet.addAnimation(alphaAnim);

        //Set shift back animation
        TranslateAnimation translateAnim = new TranslateAnimation(demoUploadBtnLeft, 0.0f, demoUploadBtnTop, 0.0f);
        translateAnim.setDuration(mainDuration);
        animSet.addAnimation(translateAnim);

        //Set scaling animation
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f);
        scaleAnim.setDuration(mainDuration);
        animSet.addAnimation(scaleAnim);
        animSet.setFillAfter(true);
        return animSet;
    }

    public Animation createFadeInAnimation(){
        AnimationSet animSet = new AnimationSet(true);

        //Set fade in animation
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 0.65f);
        // An offset of 700 + 2*100 = 900 ms plus a duration of 100 ms ends the fade-in at 1000 ms,
        // when the fly-in's last tremble finishes.
        alphaAnim.setStartOffset(mainDuration + trembleDuration1*2);
        alphaAnim.setDuration(fadeInDuration);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }

    public Animation createFadeOutAnimation(){
        AnimationSet animSet = new AnimationSet(true);

        //Set fade out animation
        AlphaAnimation alphaAnim = new AlphaAnimation(0.65f, 0.0f);
        // Reuses the 50 ms tremble duration, which makes this the shortest animation here.
        alphaAnim.setDuration(trembleDuration2);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }

    /**
     * The two circle sets each run 500 ms and mirror each other: one scales from 0.2 to 1 with
     * alpha 0 to 0.65, the other reverses both.
     */
    public Animation createCircleBtnFadeInAnimation(){
        AnimationSet animSet = new AnimationSet(true);

        //Set scale up and fade in animation
        ScaleAnimation scaleAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f);        
        scaleAnim.setDuration(circleFadeDuration);
        animSet.addAnimation(scaleAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 0.65f);
        alphaAnim.setDuration(circleFadeDuration);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }

    public Animation createCircleBtnFadeOutAnimation(){
        AnimationSet animSet = new AnimationSet(true);

        //Set scale down and fade out animation
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f);        
        scaleAnim.setDuration(circleFadeDuration);
        animSet.addAnimation(scaleAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.65f, 0.0f);
        alphaAnim.setDuration(circleFadeDuration);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }
}
