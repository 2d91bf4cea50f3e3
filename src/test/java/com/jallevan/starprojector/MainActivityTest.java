/*
 * Robolectric tests that drive MainActivity through a full session: the launch wait before the
 * menu appears, starting a show, spawning and fading stars, returning to the menu, the store link,
 * interstitial timing and stored values. Each test builds a fresh activity with a paused
 * choreographer, and idle() advances the main looper in 10 ms steps so timed animations run. The
 * ad classes log each action under the tags SendStat and InterstitialAd, so counting those logs
 * tells how often an ad was requested or shown.
 */
package com.jallevan.starprojector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The controller is kept so tests can drive lifecycle steps such as pause and destroy.
	 */
	private ActivityController<MainActivity> ctrl;
	private MainActivity a;
	private RelativeLayout stars;

	@Before
	public void launch() {
		// Frames follow the clock instead of each pushing it on. The animation library keeps its
		// running animations in statics, which would outlive the looper that drives them.
		ShadowChoreographer.setPaused(true);
		ValueAnimator.clearAllAnimations();
		ctrl = Robolectric.buildActivity(MainActivity.class).setup();
		a = ctrl.get();
		stars = a.findViewById(R.id.star_layout);
	}

	/** Lets the clock run in frame-sized steps, so that animations advance as on a device. */
	private void idle(long ms) {
		// The clock moves in 10 ms steps, so a time that is not a multiple of 10 rounds up;
		// idle(5) still advances 10 ms.
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private int logs(String tag) {
		// Counts the entries logged under the tag during the current test.
		return ShadowLog.getLogsForTag(tag).size();
	}

	/** Starts a show and waits until its menu transition has ended and the first star is in. */
	private void startShow() {
		a.findViewById(R.id.button1_start).performClick();
		// 600 ms covers the 500 ms menu fade plus the spawn of the first star.
		idle(600);
	}

	private void back() {
		((ViewGroup) a.findViewById(R.id.topbar)).getChildAt(0).performClick();
		// The wait covers the 500 ms fade-in of the menu.
		idle(600);
	}

	@Test
	public void launchSizesViewsAndRevealsMenuAfterAdWait() {
		int shh = a.getResources().getDisplayMetrics().heightPixels;
		// Sizes follow the screen height: the digits get 5.5% of it, and the start button is 40%
		// wide. With a height of 800, start is 320 wide and (int)(320*80/240) = 106 high, and more
		// is 128 high.
		assertEquals(shh * 0.055f, ((TextView) a.findViewById(R.id.digits)).getTextSize(), 0.01f);
		ViewGroup.LayoutParams start = a.findViewById(R.id.button1_start).getLayoutParams();
		ViewGroup.LayoutParams more = a.findViewById(R.id.button2_more).getLayoutParams();
		assertEquals((int) (shh * 0.4), start.width);
		assertEquals((int) (shh * 0.4 * 80 / 240), start.height);
		assertEquals((int) (shh * 0.4 * 96 / 240), more.height);
		// Launch logs exactly one SendStat call.
		assertEquals(1, logs("SendStat"));
		assertTrue(a.adV.interstitial.isLoaded());

		// The menu stays hidden behind the loading view until some point between 4900 and 5100 ms.
		idle(4900);
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button1_start).getVisibility());
		idle(200);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1_start).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button2_more).getVisibility());
	}

	@Test
	public void startShowsStarsOnScreenAboveTheAdBar() {
		idle(5100);
		a.findViewById(R.id.button1_start).performClick();
		// At 400 ms the 500 ms fade has not ended, so no star is in yet. By 600 ms one star adds
		// two children.
		idle(400);
		assertEquals(0, stars.getChildCount());
		idle(200);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.menu).getVisibility());
		assertEquals(2, stars.getChildCount());
		assertTrue(stars.getChildAt(0) instanceof ImageView);
		Camera camera = ReflectionHelpers.getField(a.findViewById(R.id.camera), "mCam");
		assertTrue(shadowOf(camera).isPreviewing());
		int w = a.getResources().getDisplayMetrics().widthPixels;
		// The usable height excludes the ad bar, and every star's margins plus its size must fit
		// inside that area.
		int h = a.getResources().getDisplayMetrics().heightPixels - a.findViewById(R.id.adLayout).getHeight();
		for (int i = 0; i < 6; i++) {
			for (int c = 0; c < stars.getChildCount(); c++) {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) stars.getChildAt(c).getLayoutParams();
				assertTrue(p.leftMargin + p.width <= w && p.topMargin + p.height <= h);
			}
			// Each 1800 ms round must still leave at least two children, so new stars keep coming
			// while old ones fade.
			idle(1800);
			assertTrue(stars.getChildCount() >= 2);
		}
		ctrl.pause().stop().destroy();
		// Once the activity is destroyed, no star spawn may stay queued.
		assertFalse(a.newStarHdl.hasCallbacks(a.newStarRun));
	}

	@Test
	public void starFadesAwayUnlessTappedDuringFadeIn() {
		startShow();
		View star2 = stars.getChildAt(0), star1 = stars.getChildAt(1);
		// A star that is not tapped has both its views removed within 1800 ms.
		idle(1800);
		assertNull(star1.getParent());
		assertNull(star2.getParent());

		View tapped2 = stars.getChildAt(0), tapped1 = stars.getChildAt(1);
		// Tapping child 0 while the star fades in starts a scale animation on its partner, which
		// is still attached after 1000 ms.
		tapped2.performClick();
		assertTrue(tapped1.getAnimation() instanceof ScaleAnimation);
		idle(1000);
		assertSame(stars, tapped1.getParent());
	}

	@Test
	public void tapOnOneFadingStarLeavesTheOtherToFadeAway() {
		// Runs the spawn directly twice, without a show, which gives four children.
		a.newStarRun.run();
		a.newStarRun.run();
		View tapped = stars.getChildAt(0), other = stars.getChildAt(3);
		idle(1200);
		// The tap comes at 1200 ms, late in child 0's life, and it must not keep child 3 on
		// screen.
		tapped.performClick();
		idle(550);
		assertNull(other.getParent());
	}

	@Test
	public void backReturnsToMenuAndShowsAds() {
		idle(5100);
		startShow();
		back();
		// Back from the top bar brings the menu back, clears the stars, stops spawning and shows
		// one interstitial.
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		assertEquals(0, stars.getChildCount());
		idle(3000);
		assertEquals(0, stars.getChildCount());
		assertEquals(1, logs("InterstitialAd"));

		startShow();
		assertEquals(2, stars.getChildCount());
		// The system back key during a show also returns to the menu and adds a second SendStat
		// call.
		a.onBackPressed();
		idle(2600);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		assertEquals(2, logs("SendStat"));

		startShow();
		back();
		startShow();
		back();
		idle(1000);
		// Two more rounds with the top-bar back add no SendStat calls, but each one shows one
		// interstitial, for 3 in all.
		assertEquals(2, logs("SendStat"));
		assertEquals(3, logs("InterstitialAd"));
		a.onBackPressed();
		// Back pressed on the menu finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreOpensStoreOrElseWeb() {
		idle(5100);
		a.findViewById(R.id.button2_more).performClick();
		// With no activity checking, the market link is started directly.
		assertEquals(Uri.parse("market://search?q=pub:Sample+Studio"), shadowOf(a).getNextStartedActivity().getData());

		Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// Once activities are checked, only the browser resolves, so the market link fails and the
		// web link is opened instead.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.button2_more).performClick();
		assertEquals(web, shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void myfinishShowsAdAndBlocksClicks() {
		idle(5100);
		startShow();
		// myfinish shows an ad after a delay between 500 and 700 ms. Afterwards the top-bar back
		// no longer brings the menu back.
		a.myfinish();
		idle(500);
		assertEquals(0, logs("InterstitialAd"));
		idle(200);
		assertEquals(1, logs("InterstitialAd"));
		back();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void interstitialShownAfterDelayOnlyWhenLoaded() {
		// The ad appears only once the 600 ms delay has passed.
		a.adV.showAD(600);
		idle(500);
		assertEquals(0, logs("InterstitialAd"));
		idle(200);
		assertEquals(1, logs("InterstitialAd"));
		// show() clears the loaded flag and only loadAd sets it again, so a true result means a
		// new ad was requested after the close.
		assertTrue(a.adV.interstitial.isLoaded());

		// A fresh InterstitialAd is not loaded, so showAD(0) shows nothing.
		a.adV.interstitial = new InterstitialAd(a);
		a.adV.showAD(0);
		idle(100);
		assertEquals(1, logs("InterstitialAd"));
	}

	@Test
	public void sFunKeepsValuesAndTellsTablets() {
		a.sFun.setVar("best", "42");
		// A value written through one SFun instance is read back by a new one, and a key that was
		// never set reads as an empty string.
		assertEquals("42", new SFun(a).getVar("best"));
		assertEquals("", a.sFun.getVar("missing"));
		// The default screen is not a tablet, while the "large" qualifier below makes isTablet
		// true.
		assertFalse(a.sFun.isTablet());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenIsTablet() {
		assertTrue(a.sFun.isTablet());
	}
}
