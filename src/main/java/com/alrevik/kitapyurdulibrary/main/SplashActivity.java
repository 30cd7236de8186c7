/*
 * Shows a splash GIF and then decides whether a forced update blocks the app. After a connectivity
 * check it starts a remote-config fetch and a 5-second timer together. Two flags, isFinishedSplash
 * and isRemoteConfigFetched, hold back checkRemoteConfig until both the timer has finished and the
 * ConfigObserver has called update, whichever comes last. An enabled ForceUpdateModel shows an
 * update dialog, and onResume shows it again when the user comes back. Otherwise the GIF is hidden
 * and getCartCount is called.
 */
package com.alrevik.kitapyurdulibrary.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.model.ForceUpdateModel;
import com.alrevik.kitapyurdulibrary.utils.ConfigObserver;
import com.alrevik.kitapyurdulibrary.utils.ConfigUtils;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

import java.util.Observable;
import java.util.Observer;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends BaseActivity implements Observer {

  private GifImageView introGifView;
  private boolean isFinishedSplash;
  private boolean isRemoteConfigFetched;
  private boolean isDisplayAlert;
  private CountDownTimer introTimer;
  ForceUpdateModel forceUpdateModel;

  int milliseconds = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Registering before setRemoteConfig starts means the activity is already listening when the
    // fetch reports back.
    ConfigObserver.getInstance().addObserver(this);
    introGifView = (GifImageView) findViewById(R.id.intro);
    TextView bottomText = (TextView) findViewById(R.id.bottom_text);
    bottomText.setTypeface(App.MUSEO_300);
    introGifView.setVisibility(View.VISIBLE);
    introGifView.animate();
    // With no connection neither the fetch nor the timer starts, so the splash waits on the dialog
    // loop.
    if (!MylibraryUtils.checkInternetConnection(getApplicationContext())) {
      noInternetConnectionDialog();
    } else {
      ConfigUtils.setRemoteConfig();
      playIntro();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering keeps the singleton from calling update on a destroyed activity. Cancelling
    // the timer stops onFinish from running after destruction.
    ConfigObserver.getInstance().deleteObserver(this);
    if (introTimer != null) {
      introTimer.cancel();
    }
  }

  private void noInternetConnectionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.no_internet_connection);
    // Each failed retry opens a fresh dialog. A successful one starts the same fetch-and-timer
    // pair as onCreate.
    builder.setPositiveButton(R.string.try_again, (dialog, which) -> {
      dialog.dismiss();
      if (!MylibraryUtils.checkInternetConnection(getApplicationContext())) {
        noInternetConnectionDialog();
      } else {
        ConfigUtils.setRemoteConfig();
        playIntro();
      }
    });

    builder.show();
  }

  private void playIntro() {
    // 5000 ms with 1000 ms ticks; the counter is 0 on the first tick and reaches 3000 on the
    // fourth, when the text animation starts.
    introTimer = new CountDownTimer(5000, 1000) {
      public void onTick(long millisUntilFinished) {
        // Fade in the bottom text three seconds into the intro
        if (milliseconds == 3000) {
          Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_bottom_text_in);
          // Resetting the animation and clearing the view's old one makes the fade start from its
          // first frame.
          anim.reset();
          TextView tv = (TextView) findViewById(R.id.bottom_text);
          tv.clearAnimation();
          tv.setVisibility(View.VISIBLE);
          tv.startAnimation(anim);
        }
        milliseconds = milliseconds + 1000;
      }

      public void onFinish() {
        // The flag is set before the other flag is checked. If the config already arrived, the
        // check runs now; otherwise update runs it later.
        isFinishedSplash = true;
        if (isRemoteConfigFetched) {
          checkRemoteConfig();
        }
      }
    }.start();
  }

  private void showForceUpdate() {
    String[] btnArr = new String[1];
    btnArr[0] = getString(R.string.update_application);
    // While true, onResume will not stack a second copy of the dialog; tapping the button clears
    // it.
    isDisplayAlert = true;
    showMessage("", forceUpdateModel.getMessage(), btnArr, false, NO_ICON, (dialog, which) -> {
      isDisplayAlert = false;
      // The store URL is an empty string when the config has none. Any exception from the first
      // launch falls back to a market URL built from this app's package name.
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forceUpdateModel.getStoreUrl())));
      } catch (Exception anfe) {
        String applicationID = App.getAppContext().getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationID)));
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On first start both flags are still false here, so nothing happens. After the user leaves
    // for the store and returns, the dialog reappears using the already-fetched model, without a
    // new fetch.
    if (isRemoteConfigFetched && isFinishedSplash && !isDisplayAlert) {
      if (forceUpdateModel != null && forceUpdateModel.getEnabled()) {
        showForceUpdate();
      }
    }
  }

  private void checkRemoteConfig() {
    // A null model and a disabled one both let the app continue past the splash.
    forceUpdateModel = ConfigUtils.getForceUpdateModel();
    if (forceUpdateModel != null && forceUpdateModel.getEnabled()) {
      showForceUpdate();
    } else {
      introGifView.setVisibility(View.GONE);
      getCartCount();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (beforeDialog != null) {
      beforeDialog.dismiss();
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    isRemoteConfigFetched = true;
    if (isFinishedSplash) {
      checkRemoteConfig();
    }
  }
}
