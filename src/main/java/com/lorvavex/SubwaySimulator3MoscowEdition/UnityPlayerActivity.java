/*
 * Hosts a Unity player as the activity's whole content view and relays Android callbacks both to
 * it and to the static ActivityLifecycle hooks of an ad wrapper. onCreate builds the player and
 * gives it focus. It then registers the wrapper with a JSON settings string and the module classes
 * before forwarding onCreate itself. Later lifecycle, configuration and focus callbacks reach the
 * player and the wrapper in a fixed order, and input not consumed by views is injected into the
 * player.
 */
package com.lorvavex.SubwaySimulator3MoscowEdition;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.ad.weltelio_adapter.WeltelioAdapter;
import com.ad.crosspromo.CacheCrossPromo;
import com.ad.flurry.Flurry;
import com.ad.hardpromo.HardPromo;
import com.ad.innerinapp.InnerInapp;
import com.ad.mobfox.Mobfox;
import com.ad.vungle.Vungle;
import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.Wrapper;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
	/**
	 * Created in onCreate; every other callback uses it without a null check, so none of them may
	 * run before onCreate.
	 */
	protected UnityPlayer mUnityPlayer;

	// Multiple-key events (ACTION_MULTIPLE) are injected into Unity directly.
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(keyEvent);
		return super.dispatchKeyEvent(keyEvent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed()
	{
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	// Pause Unity
	protected void onPause()
	{
		// The wrapper hears of the pause before the activity and the player stop, while onResume
		// restarts the player first and notifies the wrapper last.
		ActivityLifecycle.onPause(this);
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
        protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		ActivityLifecycle.onResume(this);
        }

	// Start Unity
        protected void onStart()
	{
		super.onStart();
		ActivityLifecycle.onStart(this);
        }

	// onDestroy Unity
	protected void onDestroy() 
	{
		// The wrapper is torn down first, and the player quits before the superclass destroys the
		// activity.
		ActivityLifecycle.onDestroy(this);
		mUnityPlayer.quit();
		super.onDestroy();
	}
	
	// onStop Unity
	protected void onStop() 
	{
		ActivityLifecycle.onStop(this);
		super.onStop();
	}

	// Configuration change
	public void onConfigurationChanged(Configuration newConfig)
	{
	        super.onConfigurationChanged(newConfig);
        	mUnityPlayer.configurationChanged(newConfig);
		ActivityLifecycle.onConfigurationChanged(this, newConfig);
    	}

	// Notify Unity of the focus change.
	public void onWindowFocusChanged(boolean hasFocus) 
	{
    		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
  	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
 	public boolean onKeyDown(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
	public boolean onKeyUp(int keyCode, KeyEvent event)       { return mUnityPlayer.injectEvent(event); }
	public boolean onTouchEvent(MotionEvent event)            { return mUnityPlayer.injectEvent(event); }
	public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

	protected void onCreate(Bundle bundle) {
		// Window features must be requested before any content view is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// Wrapper.create gets the settings (ids, cross-promotion flags, module versions) and the
		// module classes after the player is the content view, so ActivityLifecycle.onCreate is
		// forwarded only after the wrapper has its settings.
		Wrapper.create (this,
		"{\"MobFoxInventoryHash\":\"MOBFOX_INVENTORY_HASH\",\"MobFoxInventoryID\":\"MOBFOX_INVENTORY_ID\",\"AutoInappID\":\"no_ads\",\"AutoInappApiKey\":\"AUTO_INAPP_API_KEY\"," +
		"\"VungleApplicationID\":\"VUNGLE_APPLICATION_ID\"," +
		"\"FlurryID\":\"FLURRY_API_KEY\"," +
		"\"crosspromo_parameters\":{\"url\":\"https://promo.example/go/5\",\"standard\":true,\"video\":true,\"interstitial\":true}," +
		"\"build_tech_version\":11," +
		"\"versions\":{\"vungle\":\"2.2.2\",\"mobfox\":\"1.0.1\",\"flurry\":\"1.2.1\",\"crosspromo\":\"1.2.2\",\"hardpromo\":\"1.3.0\",\"analytiall-adapter\":\"1.4.1\",\"innerinapp\":\"1.1.1\"}}",
		Vungle.class, Mobfox.class, Flurry.class, CacheCrossPromo.class, HardPromo.class, WeltelioAdapter.class, InnerInapp.class);
		ActivityLifecycle.onCreate (this, bundle);
	}
}
