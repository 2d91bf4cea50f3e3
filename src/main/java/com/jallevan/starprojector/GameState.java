package com.jallevan.starprojector;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Moves the menu out of view for a show and back in for the menu. Each transition ends with the
 * matching callback, so the caller accepts clicks again. The context must be an Activity whose
 * layout contains menu.
 */
public class GameState {

	private Activity activity;
	private GameStateCallback callback = null;

	public interface GameStateCallback {
		void onRepeatGameEnd();
		void onStartGameEnd();
		void onFinishGameEnd();
	}

	public GameState(Context context){
		activity = (Activity) context;
	}

	public void setCallback(GameStateCallback call){
		callback = call;
	}

	/**
	 * The menu fades out and ends INVISIBLE, which MainActivity takes to mean that a show is on.
	 */
	public void startGame(){
		final View menu = activity.findViewById(R.id.menu);
		YoYo.with(Techniques.FadeOut)
			.duration(500)
			.withListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					menu.setVisibility(View.INVISIBLE);
					callback.onStartGameEnd();
				}
			})
			.playOn(menu);
	}

	/**
	 * The caller has made the menu VISIBLE; it fades back in from the transparency that
	 * startGame left.
	 */
	public void repeatGame(){
		YoYo.with(Techniques.FadeIn)
			.duration(500)
			.withListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					callback.onRepeatGameEnd();
				}
			})
			.playOn(activity.findViewById(R.id.menu));
	}
}
