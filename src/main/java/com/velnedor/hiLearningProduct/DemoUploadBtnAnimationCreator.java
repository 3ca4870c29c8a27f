/*
 * Builds view animations for a demo upload button that flies between its own position and the
 * offset given to the constructor. It also builds fade and scale effects for that button and for a
 * circle button. Each method returns a new AnimationSet with a shared interpolator, timed by the
 * fixed durations below. The fly-in ends with a short tremble, and the fade-in starts partway
 * through that tremble.
 */
package com.velnedor.hiLearningProduct;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class DemoUploadBtnAnimationCreator {
	/**
	 * Durations are in milliseconds. The start offsets in createFlyInAnimation and
	 * createFadeInAnimation are sums of these fields, so changing one of them shifts the later
	 * stages.
	 */
	private int mainDuration = 700;
	private int trembleDuration1 = 100;
	private int trembleDuration2 = 50;
	private int fadeInDuration = 100;
	private int circleFadeDuration = 500;
	private float demoUploadBtnLeft;
	private float demoUploadBtnTop;
	
	/**
	 * left and top are the translation deltas in pixels: the fly-in moves to them and the fly-out
	 * moves back from them.
	 */
	public DemoUploadBtnAnimationCreator(float left, float top) {
		demoUploadBtnLeft = left;
		demoUploadBtnTop = top;
	}
	
	public Animation createFlyInAnimation() {				
		AnimationSet animSet = new AnimationSet(true);
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0.00f, 0.65f);
		alphaAnim.setDuration(mainDuration);
		animSet.addAnimation(alphaAnim);		
		
		// Over 700 ms the view moves by (left, top), fades to 0.65 alpha and grows from 20% to
		// full size. Because no pivot is given, it scales about its top-left corner.
		TranslateAnimation transAnim = new TranslateAnimation(0, demoUploadBtnLeft, 0, demoUploadBtnTop);
		transAnim.setDuration(mainDuration);
		animSet.addAnimation(transAnim);				
		
		ScaleAnimation scaleAnim = new ScaleAnimation(0.2f, 1.00f, 0.2f, 1.00f);// 縮放動畫
		scaleAnim.setDuration(mainDuration);// 設定動畫持續時間
		animSet.addAnimation(scaleAnim);// 添加縮放動畫		
		
		// 抖動效果
		scaleAnim = new ScaleAnimation(1.00f, 1.05f, 1.00f, 1.05f);
		// The tremble stages run back to back after the main motion: 700–800 ms to 105%, 800–900
		// ms to 95%, 900–950 ms to 102%, and 950–1000 ms to 98%.
		scaleAnim.setStartOffset(mainDuration);
		scaleAnim.setDuration(trembleDuration1);
		animSet.addAnimation(scaleAnim);
		
		scaleAnim = new ScaleAnimation(1.00f, 0.95f, 1.00f, 0.95f);		
		scaleAnim.setStartOffset(mainDuration + trembleDuration1);
		scaleAnim.setDuration(trembleDuration1);
		animSet.addAnimation(scaleAnim);
		
		scaleAnim = new ScaleAnimation(1.00f, 1.02f, 1.00f, 1.02f);
		scaleAnim.setStartOffset(mainDuration + trembleDuration1 * 2);
		scaleAnim.setDuration(trembleDuration2);
		animSet.addAnimation(scaleAnim);
		
		scaleAnim = new ScaleAnimation(1.00f, 0.98f, 1.00f, 0.98f);// 縮放動畫
		scaleAnim.setStartOffset(mainDuration + trembleDuration1 * 2 + trembleDuration2);
		scaleAnim.setDuration(trembleDuration2);// 設定動畫持續時間		
		animSet.addAnimation(scaleAnim);// 添加縮放動畫
		
		// Keeps the final transformation after the set ends, so the button stays at the target
		// offset instead of jumping back.
		animSet.setFillAfter(true);
		return animSet;
	}
	
	public Animation createFlyOutAnimation() {
		AnimationSet animSet;
		AlphaAnimation alphaAnim;
		TranslateAnimation transAnim;
		ScaleAnimation scaleAnim;
		
		animSet = new AnimationSet(true);
		
		alphaAnim = new AlphaAnimation(0.80f, 0.00f);
		alphaAnim.setDuration(mainDuration);
		animSet.addAnimation(alphaAnim);		
		
		// Reverses the fly-in path, but starts from 0.80 alpha rather than the 0.65 the fly-in
		// ends at.
		transAnim = new TranslateAnimation(demoUploadBtnLeft, 0, demoUploadBtnTop, 0);
		transAnim.setDuration(mainDuration);
		animSet.addAnimation(transAnim);				
		
		scaleAnim = new ScaleAnimation(1.00f, 0.2f, 1.00f, 0.2f);// 縮放動畫
		scaleAnim.setDuration(mainDuration);// 設定動畫持續時間
		animSet.addAnimation(scaleAnim);// 添加縮放動畫
		
		animSet.setFillAfter(true);
		return animSet;
	}
	
	public Animation createFadeInAnimation() {
		AnimationSet animSet;
		AlphaAnimation alphaAnim;
		
		animSet = new AnimationSet(true);
		
		alphaAnim = new AlphaAnimation(0.00f, 0.65f);
		// Starts at 900 ms (700 + 2 × 100), the end of the second tremble stage in
		// createFlyInAnimation, and reaches 0.65 alpha at 1000 ms.
		alphaAnim.setStartOffset(mainDuration + trembleDuration1 * 2);
		alphaAnim.setDuration(fadeInDuration);
		animSet.addAnimation(alphaAnim);	
		
		return animSet;
	}
	
	public Animation createFadeOutAnimation() {
		AnimationSet animSet;
		AlphaAnimation alphaAnim;
		
		animSet = new AnimationSet(true);
		
		alphaAnim = new AlphaAnimation(0.65f, 0.00f);
		// Takes the 50 ms tremble duration and, unlike the fly animations, sets no fill-after.
		alphaAnim.setDuration(trembleDuration2);
		animSet.addAnimation(alphaAnim);		
		
		return animSet;
	}
	
	public Animation createCircleBtnFadeInAnimation() {
		AnimationSet animSet;
		ScaleAnimation scaleAnim;
		AlphaAnimation alphaAnim;
		
		animSet = new AnimationSet(true);
		
		// The circle button grows from 20% about its top-left corner while fading in to 0.65 over
		// 500 ms. createCircleBtnFadeOutAnimation is the exact reverse.
		scaleAnim = new ScaleAnimation(0.20f, 1.00f, 0.20f, 1.00f);
		scaleAnim.setDuration(circleFadeDuration);
		animSet.addAnimation(scaleAnim);
		
		alphaAnim = new AlphaAnimation(0.00f, 0.65f);
		alphaAnim.setDuration(circleFadeDuration);
		animSet.addAnimation(alphaAnim);
		
		return animSet;
	}
	
	public Animation createCircleBtnFadeOutAnimation() {
		AnimationSet animSet;
		ScaleAnimation scaleAnim;
		AlphaAnimation alphaAnim;
		
		animSet = new AnimationSet(true);
		
		scaleAnim = new ScaleAnimation(1.00f, 0.20f, 1.00f, 0.20f);
		scaleAnim.setDuration(circleFadeDuration);
		animSet.addAnimation(scaleAnim);
		
		alphaAnim = new AlphaAnimation(0.65f, 0.00f);
		alphaAnim.setDuration(circleFadeDuration);
		animSet.addAnimation(alphaAnim);
		
		return animSet;
	}
}
