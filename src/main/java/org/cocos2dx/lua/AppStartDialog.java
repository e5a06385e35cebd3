/*
 * Shows the start_screen layout as the startup dialog. Its animation is a two-second timer whose
 * end calls onAnimComplete. Window focus changes are forwarded to the current BaseActivity.
 */
package org.cocos2dx.lua;

import air.com.coalaa.itexasvn.R;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lanveria.activity.BaseActivity;
import com.lanveria.widget.StartDialog;

public class AppStartDialog extends StartDialog{
	
	private FrameLayout layout;
	
	public AppStartDialog(Context context) {
		super(context);
	}
	
	/**
	 * show() creates the dialog before starting the animation, so layout is set before showAnim
	 * uses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStartScreen();
	}

	@Override
	public void showAnim() {
		// Alpha from 1 to 1 leaves the view unchanged; it only times 2000 ms.
		AlphaAnimation timerAnimation= new AlphaAnimation(1f,1f);
		timerAnimation.setDuration(2000);
		timerAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				onAnimComplete();
				
			}
		});
		layout.startAnimation(timerAnimation);
		
	}

	@Override
	public void releaseAnim() {
		// Called from dismiss, so this cancels the timer if the engine was ready first.
		layout.clearAnimation();
		
	}
	
    private void initStartScreen(){
 	   setContentView(R.layout.start_screen);
 	   layout = findViewById(R.id.start_layout);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		BaseActivity.getActivity().onWindowFocusChanged(hasFocus);
	}
	
}
