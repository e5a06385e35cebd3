/*
 * Inflates a progress layout and adds it, centred, to the given container as soon as it is
 * constructed. Setting it visible starts an endless one-second linear spin of its image, and any
 * other visibility cancels that spin.
 */
package com.lanveria.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.lanveria.coreLib.R;

public class LoadingView {
	
	private View rootView;
	private View imgRotate;
	private final Context mContext;
	private final ViewGroup mContainer;
	private Animation rotateAnimation;
	
	public LoadingView(Context context, ViewGroup container){
		mContext = context;
		mContainer = container;
		init();
	}
	
	/**
	 * The constructor already calls this, so a second call adds another copy, and the fields then
	 * point to the newest one.
	 */
	public void init(){
		rootView = LayoutInflater.from(mContext).inflate(R.layout.progress,
				null);
		imgRotate = rootView.findViewById(R.id.imgAnim);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		
		rootView.setLayoutParams(lParams);
		mContainer.addView(rootView);
	}
	
	public void setVisibility(int vis){
		rootView.setVisibility(vis);
		if(vis==View.VISIBLE){
			showRotate();
		}else if(rotateAnimation!=null){
			rotateAnimation.cancel();
		}
	}
	
	public void showRotate(){
		// Built once and reused; it spins around the image's own centre (0.5 of its size).
		if(rotateAnimation==null){
			rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		imgRotate.startAnimation(rotateAnimation);
	}

}
