/*
 * Tests MainActivity's launch counter, kept as a string under run_count in the MainActivity
 * preferences, along with title sizing, the start and store links with their fallbacks, and the
 * rate dialog shown on exit. setUp resets the ShowAds singleton, whose fields outlive each test,
 * and answerRateDialog drives one exit through the dialog and presses a button.
 */
package com.quarobex.angelprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private SharedPreferences prefs;

  @Before
  public void setUp() {
    ShowAdsTest.resetAds();
    prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
  }

  @Test
  public void freshLaunchesAreCountedAndEarlyExitsFinish() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // A first launch stores "1"; recreating for a configuration change keeps the count, while a
    // new launch raises it to "2".
    assertEquals("1", prefs.getString("run_count", null));
    controller.recreate();
    assertEquals("1", prefs.getString("run_count", null));
    MainActivity second = Robolectric.setupActivity(MainActivity.class);
    assertEquals("2", prefs.getString("run_count", null));
    // At the default screen size the title text is 30 px.
    assertEquals(30f, ((TextView) second.findViewById(R.id.title_text)).getTextSize(), 0.1f);
    // Below three runs, exit finishes without asking for a rating.
    second.findViewById(R.id.exit_button).performClick();
    assertTrue(second.isFinishing());
  }

  @Test
  @Config(qualifiers = "w240dp-h400dp-mdpi")
  public void smallScreensGetASmallerTitle() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    ImageView image = activity.findViewById(R.id.title_image);
    // On a 240 by 400 dp screen at mdpi, where a dp is one pixel, the title image shrinks to 100
    // by 100 and the text to 22 px.
    assertEquals(100, image.getLayoutParams().width);
    assertEquals(100, image.getLayoutParams().height);
    assertEquals(22f, ((TextView) activity.findViewById(R.id.title_text)).getTextSize(), 0.1f);
  }

  @Test
  public void startButtonOpensTheList() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    activity.findViewById(R.id.start_button).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void storeLinksFallBackToTheWebPageThenToAToast() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    activity.findViewById(R.id.more_apps_text).performClick();
    // With no activity checking, both links go out as market: links.
    assertEquals("market://search?q=pub:Sample+Publisher", shadowOf(activity).getNextStartedActivity().getDataString());
    activity.findViewById(R.id.rate_app).performClick();
    assertEquals("market://details?id=com.quarobex.angelprayers", shadowOf(activity).getNextStartedActivity().getDataString());

    // From here an intent nothing resolves fails to start: rate falls back to the web page, for
    // which a browser is registered, and more apps, whose fallback resolves nothing either, shows
    // the cant_more_apps toast.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quarobex.angelprayers"));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new android.content.pm.ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
    activity.findViewById(R.id.rate_app).performClick();
    assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

    activity.findViewById(R.id.more_apps_button).performClick();
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.cant_more_apps), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void rateDialogChoices() {
    // Launching from "2" makes this the third run, so exit asks for a rating.
    prefs.edit().putString("run_count", "2").commit();
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    answerRateDialog(activity, AlertDialog.BUTTON_POSITIVE);
    // Rating now stores "100" and opens the store page; the activity stays, and with the count at
    // 100 the next back finishes without a dialog.
    assertEquals("100", prefs.getString("run_count", null));
    assertEquals("market://details?id=com.quarobex.angelprayers", shadowOf(activity).getNextStartedActivity().getDataString());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());

    prefs.edit().putString("run_count", "97").commit();
    activity = Robolectric.setupActivity(MainActivity.class);
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.isFinishing());
    assertEquals("98", prefs.getString("run_count", null));

    prefs.edit().putString("run_count", "5").commit();
    activity = Robolectric.setupActivity(MainActivity.class);
    answerRateDialog(activity, AlertDialog.BUTTON_NEUTRAL);
    assertTrue(activity.isFinishing());
    // Later finishes and keeps this run's count.
    assertEquals("6", prefs.getString("run_count", null));

    activity = Robolectric.setupActivity(MainActivity.class);
    answerRateDialog(activity, AlertDialog.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
    // This launch counts from 6 to 7, and never then stores "100" and finishes.
    assertEquals("100", prefs.getString("run_count", null));
  }

  private void answerRateDialog(MainActivity activity, int button) {
    activity.onBackPressed();
    // Idle so the dialog fragment's transaction commits and findFragmentByTag can see it.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    // Idle again so the choice reaches MainActivity and any finish it calls has run.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
