/*
 * Inflates the view_loading layout into itself and animates its single ImageView with one
 * AnimatorSet. The set is kept in a field so the window attach and detach hooks can restart and
 * cancel it.
 */
package com.obbera.reader.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbera.reader.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Pulsing loading indicator that starts animating as soon as it is constructed. The animation stops
 * while the view is detached from its window. It can only be built in code.
 */
public class MyLoadingView extends RelativeLayout {

	private ImageView mLoadingView;
	private static final int LOADING_ANIMATION_REPEAT_MODE = ObjectAnimator.RESTART;
	private static final int LOADING_ANIMATION_REPEAT_COUNT = ObjectAnimator.INFINITE;
	private static final int LOADING_ANIMATION_DURATION = 2500;
	private AnimatorSet mScaleUpAnimation;
	
	public MyLoadingView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_loading, this);
		mLoadingView = (ImageView) findViewById(R.id.loading);
		startLoadingView();
	}
	
	private void startLoadingView() {
		mLoadingView.measure(mLoadingView.getWidth(), mLoadingView.getHeight());
		
		// With a single target value, each animator starts from the property's current value,
		// which is 1 for a freshly inflated view. Each cycle grows the image to 160% while alpha
		// runs from opaque to transparent.
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(mLoadingView, "scaleX", 1.6f);
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(mLoadingView, "scaleY", 1.6f);
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(mLoadingView, "alpha", 1f, 0f);
		oa1.setDuration(LOADING_ANIMATION_DURATION);
		oa2.setDuration(LOADING_ANIMATION_DURATION);
		oa3.setDuration(LOADING_ANIMATION_DURATION);
		oa1.setRepeatCount(LOADING_ANIMATION_REPEAT_COUNT);
		oa2.setRepeatCount(LOADING_ANIMATION_REPEAT_COUNT);
		oa3.setRepeatCount(LOADING_ANIMATION_REPEAT_COUNT);
		// With RESTART and infinite repeats, each 2500 ms pulse jumps back to its start values and
		// plays again, never ending on its own.
		oa1.setRepeatMode(LOADING_ANIMATION_REPEAT_MODE);
		oa2.setRepeatMode(LOADING_ANIMATION_REPEAT_MODE);
		oa3.setRepeatMode(LOADING_ANIMATION_REPEAT_MODE);
		
		mScaleUpAnimation = new AnimatorSet();
		mScaleUpAnimation.play(oa1).with(oa2).with(oa3);
		mScaleUpAnimation.start();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// cancel() on detach clears the started state, so a view added back to a window begins
		// pulsing again. The check skips the first attach, since the constructor has already
		// started the set.
		if (!mScaleUpAnimation.isStarted())
			mScaleUpAnimation.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mScaleUpAnimation.cancel();
	}
	

}
