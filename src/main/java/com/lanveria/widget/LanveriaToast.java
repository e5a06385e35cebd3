/*
 * Shows a toast with a custom inflated layout whose container slides down into place, holds, then
 * slides back up over the toast's on-screen time. The JSON overload turns fractional x/y positions
 * into a Gravity mask and hands off to the int overload. Both use the activity held by
 * ContextManager.
 */
package com.lanveria.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.context.ContextManager;
import com.lanveria.coreLib.R;

import org.json.JSONObject;

public class LanveriaToast extends Toast {

	public LanveriaToast(Context context) {
		super(context);
	}

	public static void showToast(String msg, int duration, int gravity) {
		Toast toast = new LanveriaToast(ContextManager.getInstance().getActivity());
		// A blank or whitespace-only message shows nothing; the toast already built is simply
		// never shown.
		if (msg.trim().length() < 1) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(ContextManager.getInstance().getActivity());
		View view = inflater.inflate(R.layout.lanveria_toast, null);
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		toast.setView(view);
		TextView textView = view.findViewById(R.id.text);
		View container = view.findViewById(R.id.container);
		textView.setTextColor(Color.WHITE);
		int showTime = 2000;

		int toastDuration = Toast.LENGTH_SHORT;

		// Only durations above 2000 ms pick LENGTH_LONG with a 3500 ms timeline; anything else,
		// zero and negatives included, stays short at 2000 ms.
		if (duration > 2000) {
			toastDuration = Toast.LENGTH_LONG;
			showTime = 3500;
		}

		textView.setText(msg);

		TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-1, Animation.RELATIVE_TO_SELF, 0);
		// Integer division: 2000 gives 500, so slide-in runs 504 ms, and slide-out starts at 1504
		// and runs 504 ms, ending at 2008.
		long quarter = showTime / 4;
		slideIn.setDuration(4 + quarter);

		TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, -1);

		slideOut.setStartOffset(showTime * 3 / 4 + 4);
		slideOut.setDuration(quarter + 4);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(slideIn);
		animationSet.addAnimation(slideOut);

		if (container != null) {
			container.startAnimation(animationSet);
		}
		
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(toastDuration);
		toast.show();

	}

	public static void showToast(String msg, int duration, JSONObject gravity) {
		int vertical = Gravity.TOP;
		int horizontal;

		if (gravity != null) {
			double x = gravity.optDouble("x");
			double y = gravity.optDouble("y");
			// Only exactly 0 and 0.5 pick left or centre; any other x, including a missing key
			// (optDouble gives NaN), means right. The same applies to y, which otherwise keeps
			// TOP.
			if (x == 0) {
				horizontal = Gravity.LEFT;
			} else if (x == 0.5) {
				horizontal = Gravity.CENTER_HORIZONTAL;
			} else {
				horizontal = Gravity.RIGHT;
			}

			if (y == 0) {
				vertical = Gravity.BOTTOM;
			} else if (y == 0.5) {
				vertical = Gravity.CENTER_VERTICAL;
			}
		} else {
			horizontal = Gravity.CENTER;
		}
		// A null gravity gives CENTER combined with TOP; FILL_HORIZONTAL is always added.
		showToast(msg, duration, horizontal | vertical | Gravity.FILL_HORIZONTAL);
	}
}
