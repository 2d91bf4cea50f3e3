/*
 * Runs a game screen in which stars appear at random spots over a live camera preview. onCreate
 * builds the ad, stats, SFun and GameState helpers, records the display size and sizes the text
 * and buttons. startGame starts GameState, reopens the camera and begins a star timer. Each star
 * is a pair of overlapping ImageViews that fade in and out and react to taps. mainRepeat returns
 * to the menu, stops the timers and clears the stars. yesClick blocks input while a GameState
 * transition runs, and GameState's callbacks clear the block.
 */
package com.jallevan.starprojector;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.YoYo.YoYoString;
import com.nineoldandroids.animation.Animator;
import com.wazzapps.sendstat.SendStat;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements GameState.GameStateCallback, CameraView.CameraViewCallback {

	private static final String TAG = "MainActivity";
	public SFun sFun;
	public GameState gameState;
	public SendStat WAStat;
	public GAdv adV;

	/**
	 * Cleared when a start, finish or repeat begins and set again by the matching GameState
	 * callback, which stops double taps from running a step twice.
	 */
	private boolean yesClick = true;
	private boolean startGame = false;
	/**
	 * Once true, SendStat is never chosen again in this activity instance. From then on mainRepeat
	 * always uses GAdv, and myfinish shows nothing on even counts.
	 */
	private boolean showAdv = false;

	private CameraView camera;
	
	private int shw,shh;
	private boolean endGame = false;
	private boolean mainScreen = true;
	/**
	 * Incremented by each startGame. Its parity picks the ad source in myfinish and mainRepeat.
	 */
	private int countGames = 0;



	// ---- repeat timer

	final Handler newStarHdl = new Handler();
	final Runnable newStarRun = new Runnable() {
		@Override
		public void run() {

			Random rx = new Random();
			Random ry = new Random();
			Random rs = new Random();

			// Between 5% and 10% of the display height, e.g. shh 1920 gives 96 to 191 px.
			int starSize = (int) (shh*(0.05+rs.nextFloat()*0.05));

			// The bounds keep the star inside the width, and the vertical range also shrinks by
			// the adLayout height. For example, shh 1920, star 150 and ad 150 give a bound of
			// 1620. nextInt throws if a bound is not positive.
			int rxf = rx.nextInt(shw-starSize);
			int ryf = ry.nextInt(shh-starSize-findViewById(R.id.adLayout).getHeight());

			// Both views share one LayoutParams so that they sit exactly on top of each other.
			RelativeLayout.LayoutParams star_layout = new RelativeLayout.LayoutParams(starSize, starSize);
			star_layout.topMargin = ryf;
			star_layout.leftMargin = rxf;

			ImageView star1 = new ImageView(MainActivity.this);
			star1.setImageResource(R.mipmap.star_01);
			star1.setLayoutParams(star_layout);

			ImageView star2 = new ImageView(MainActivity.this);
			star2.setImageResource(R.mipmap.star_02);
			star2.setLayoutParams(star_layout);

			((RelativeLayout)findViewById(R.id.star_layout)).addView(star2);
			((RelativeLayout)findViewById(R.id.star_layout)).addView(star1);

			// hdl true marks a star's first appearance, which skips the random scale and tint.
			startAnim(star1, star2, true);

			Random rRun = new Random();
			// Reschedules itself every 1000 to 1799 ms until mainRepeat or onDestroy removes it.
			newStarHdl.postDelayed(newStarRun, rRun.nextInt(800)+1000);
		}
	};

	final Handler timerHdl = new Handler();
	final Runnable timerRun = new Runnable() {
		@Override
		public void run() {
			myfinish();
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {


		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		// Created after setContentView because GAdv looks up adVi, loading and the menu buttons.
		adV = new GAdv(this);
        camera = findViewById(R.id.camera);

		 camera.open();

		WAStat = new SendStat(this);
		WAStat.requestData();

        sFun = new SFun(this);
		gameState = new GameState(this);
		gameState.setCallback(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int displayH, displayW;
		displayH = displaymetrics.heightPixels;
		displayW = displaymetrics.widthPixels;
		Log.d(TAG,"display: "+displayW+" "+displayH);
		shw = displayW;
		shh = displayH;


		TextView	txt = findViewById(R.id.digits);
		// The text size is 5.5% of the display height, e.g. 1920 gives 105.6 px.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (displayH*0.055));



		//calculation and change sizes of the buttons

		BitmapDrawable bd;
		bd = (BitmapDrawable)this.getResources().getDrawable(R.mipmap.button1);
		// Height-to-width ratio of the bitmap. Each button is 0.4*shh wide, and its height keeps
		// this ratio: shh 1920 and a 400x200 bitmap give 768x384.
		float ar1 = (float)bd.getBitmap().getHeight() / (float)bd.getBitmap().getWidth();
		bd = (BitmapDrawable)this.getResources().getDrawable(R.mipmap.button2);
		float ar2 = (float)bd.getBitmap().getHeight() / (float)bd.getBitmap().getWidth();

		findViewById(R.id.button1_start).getLayoutParams().width = (int) (shh*0.4);
		findViewById(R.id.button1_start).getLayoutParams().height = (int) (shh*0.4*ar1);
		findViewById(R.id.button2_more).getLayoutParams().width = (int) (shh*0.4);
		findViewById(R.id.button2_more).getLayoutParams().height = (int) (shh*0.4*ar2);


		//block border
		findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		findViewById(R.id.topbar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});



	}

	//onStart button click
	public void onStartClick(View v){
		if(yesClick){
			startGame();
		}
	}

	public void onMoreClick(View v){
		if(yesClick){
			try{
				// The market scheme throws ActivityNotFoundException when no store app can handle
				// it, so the web address is tried instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
			}catch(ActivityNotFoundException e){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
			}
		}
	}

	public void onBackClick(View v){
		mainRepeat();
	}

	/**
	 * The first star is posted 500 ms later, and newStarRun keeps rescheduling itself after that.
	 */
	public void startGame(){
		yesClick = false;
		mainScreen = false;
		startGame = true;
		gameState.startGame();
		camera.resumeCamera();
		newStarHdl.postDelayed(newStarRun, 500);

		countGames++;

	}

	/**
	 * Fades star1 in over 500 ms and star2 over 800 ms. If star2's fade-in completes, both fade
	 * out (500 and 900 ms) and are removed. A cancelled animation instead reruns this method with
	 * hdl false, which scales both stars by 1.5 or 0.3 about their centre, keeps that scale, and
	 * tints them half of the time.
	 */
	private void startAnim(final ImageView star1, final ImageView star2, boolean hdl){
			star1.getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.MULTIPLY);
			star2.getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.MULTIPLY);



		if(!hdl){
			Random rb = new Random();
			star1.clearAnimation();
			star2.clearAnimation();

			ScaleAnimation sa = null;
			if(rb.nextBoolean()){
				sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			}else{
				sa = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			}
			sa.setDuration(400);
			sa.setFillAfter(true);
			star1.startAnimation(sa);
			star2.startAnimation(sa);

			Random rb2 = new Random();
			if(rb2.nextBoolean()){
				star1.getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
				star2.getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
				Log.d(TAG,"setfilter");
			}

		}


		final YoYoString anim1 = YoYo.with(Techniques.FadeIn)
				.duration(500)
				.playOn(star1);


		final YoYoString anim2 = YoYo.with(Techniques.FadeIn)
				.duration(800)
				.withListener(new Animator.AnimatorListener() {
					private boolean startAn0;

					@Override
					public void onAnimationStart(Animator animation) {
						startAn0 = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// startAn0 is cleared by onAnimationCancel, so here it tells a completed
						// fade-in from a cancelled one.
						if(startAn0){
							final YoYoString anim3 = YoYo.with(Techniques.FadeOut)
									.duration(500)
									.playOn(star1);


							final YoYoString anim4 = YoYo.with(Techniques.FadeOut)
									.duration(900)
									.withListener(new Animator.AnimatorListener() {
										private boolean startAn;

										@Override
										public void onAnimationStart(Animator animation) {
											startAn = true;
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											// startAn belongs to this star's fade-out. A
											// completed fade-out removes both views; a cancelled
											// one restarts the cycle.
											if(startAn){
												((RelativeLayout)findViewById(R.id.star_layout)).removeView(star1);
												((RelativeLayout)findViewById(R.id.star_layout)).removeView(star2);
											}else{
												startAnim(star1, star2, false);
											}
										}

										@Override
										public void onAnimationCancel(Animator animation) {
											startAn = false;
										}

										@Override
										public void onAnimationRepeat(Animator animation) {

										}
									}).playOn(star2);

							// Replaces the fade-in tap handler so that a tap during fade-out stops
							// anim3 and anim4.
							star2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.d(TAG, "click");
									if (anim3.isRunning()) {
										Log.d(TAG, "anim3");
										anim3.stop(true);
									}

									if (anim4.isRunning()) {
										Log.d(TAG, "anim4");
										anim4.stop(true);
									}
								}
							});

						}else{
							startAnim(star1, star2, false);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						startAn0 = false;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				})
				.playOn(star2);

		// Set after the fade-ins start. A tap stops whichever fade-in is still running.
		star2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"click");
				if(anim1.isRunning()){
					Log.d(TAG,"anim1");
					anim1.stop(true);
				}

				if(anim2.isRunning()){
					Log.d(TAG,"anim2");
					anim2.stop(true);
				}
			}
		});


	}


	/**
	 * Ignored while another transition holds yesClick. On the first even count, a SendStat ad is
	 * shown after 1800 ms; on odd counts, an interstitial after 600 ms.
	 */
	public void myfinish() {
		if(yesClick){
			if(countGames % 2==0 && !showAdv){
				showAdv = true;
				WAStat.showAD(1800);
			}else if(countGames % 2 !=0){
				adV.showAD(600);
			}

			yesClick = false;
			endGame = true;
		}
	}

	public void mainRepeat(){
		if(yesClick){
			yesClick = false;
			endGame = false;
			// On the first even count SendStat is used; otherwise the interstitial is shown after
			// 1000 ms.
			if(countGames % 2==0 && !showAdv){
				showAdv = true;
				WAStat.showAD(2000);
			}else{
				adV.showAD(1000);
			}

			findViewById(R.id.menu).setVisibility(View.VISIBLE);
			// Both pending runnables are removed before the stars are cleared, so no new star is
			// added afterwards.
			timerHdl.removeCallbacks(timerRun);
			newStarHdl.removeCallbacks(newStarRun);
			((RelativeLayout)findViewById(R.id.star_layout)).removeAllViews();
			gameState.repeatGame();
		}
	}



	
	/**
	 * Maps a count to a plural category 1, 2 or 5 from its last two digits. For example, 21 gives
	 * 1, 23 gives 2, and both 12 and 111 give 5, because 11 to 19 always map to 5.
	 */
	private Integer plurals(int n) {
		n = Math.abs(n) % 100;
		int n1 = n % 10;
		if (n > 10 && n < 20)
			return 5;
		if (n1 > 1 && n1 < 5)
			return 2;
		if (n1 == 1)
			return 1;
		return 5;
	}
	
    
    /**
     * While the menu is hidden, back returns to the menu instead of leaving the activity.
     */
    @Override
	public void onBackPressed() {
		if(findViewById(R.id.menu).getVisibility() == View.INVISIBLE){
			mainRepeat();
		}else{
			super.onBackPressed();
		}
	}
    
    @Override
	public void OnShot(Bitmap b) {
	}
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
    }

	/**
	 * Only opens the camera; the preview starts when CameraView's surface setup runs.
	 */
	@Override
	public void onResume() {
    	super.onResume();
        if (camera != null) {
            camera.onResume();
        } 
    }
    
    /**
     * Stops the self-rescheduling star runnable so that it does not touch views after destroy.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();    	
    	newStarHdl.removeCallbacks(newStarRun);
    }
    
    /**
     * Releases the camera while the activity is in the background.
     */
    @Override
    public void onPause() {
    	super.onPause();
        if (camera != null) {
            camera.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


	/**
	 * The GameState callbacks end a transition and re-enable clicks.
	 */
	@Override
	public void onRepeatGameEnd() {
		yesClick = true;
		mainScreen = true;
	}

	@Override
	public void onStartGameEnd() {
		yesClick = true;
	}

	@Override
	public void onFinishGameEnd() {
		yesClick = true;
	}
}
