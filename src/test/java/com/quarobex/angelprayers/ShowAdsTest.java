/*
 * Tests the ShowAds singleton: the semafor check that switches ads on, the opening ad ListActivity
 * shows at most once in 30 seconds and may show again on back, the guard for a list already
 * destroyed, and BookActivity's banner. A local HttpServer plays the semafor, and becomes polls
 * CanShow because the check answers after InitAdv returns. resetAds is also run by the other
 * activity tests, since the singleton's fields outlive each test.
 */
package com.quarobex.angelprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowAdsTest {

  private ShowAds ads;

  /** ShowAds is a singleton that outlives each test: start every test with ads off and unused. */
  static void resetAds() {
    ShowAds ads = ShowAds.getInstance();
    // Loopback port 1 gets no 200 answer, so a check started during a test leaves ads off.
    ads.semaforURL = "http://127.0.0.1:1/";
    ads.DoShow = false;
    ads.lastShow = 0;
    ads.hostFirstActivityIsVisible = false;
    ads.FirstActivityAd = null;
  }

  @Before
  public void setUp() {
    resetAds();
    ads = ShowAds.getInstance();
  }

  @Test
  public void semaforTurnsAdsOnOnlyWhenItAnswers200() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    AtomicInteger requests = new AtomicInteger();
    server.createContext("/", exchange -> {
      // The path names the status to answer; 302 redirects to /200, and the test expects even a
      // redirect to /200 not to turn ads on.
      int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
      if (status == 302) {
        exchange.getResponseHeaders().add("Location", "/200");
      }
      // A length of -1 sends the headers with no body.
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
      requests.incrementAndGet();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    try {
      ads.semaforURL = base + "200";
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      assertTrue(becomes(true));
      for (String answer : new String[] {"404", "302"}) {
        ads.semaforURL = base + answer;
        int before = requests.get();
        ads.InitAdv(activity);
        // InitAdv switches ads off at once; the request still reaches the server, but neither
        // answer turns them back on.
        assertFalse(ads.CanShow());
        assertFalse(becomes(true));
        assertTrue(requests.get() > before);
      }
      ads.semaforURL = "http://127.0.0.1:1/";
      ads.DoShow = true;
      ads.InitAdv(activity);
      // With ads on before, an address that gives no 200 answer is expected to leave them off.
      assertFalse(becomes(true));

      ads.semaforURL = base + "200";
      shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
      int before = requests.get();
      ads.InitAdv(activity);
      assertFalse(becomes(true));
      // Without an active network InitAdv sends no request at all.
      assertEquals(before, requests.get());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void openingAdShowsOnceIn30SecondsAndBackFinishes() {
    ads.DoShow = true;
    ActivityController<ListActivity> first = Robolectric.buildActivity(ListActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    long shown = ads.lastShow;
    assertNotEquals(0, shown);

    ActivityController<ListActivity> second = Robolectric.buildActivity(ListActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // A second list within 30 seconds shows no opening ad, so lastShow is unchanged.
    assertEquals(shown, ads.lastShow);
    // A rotated list shows no new opening ad, and back still leaves it.
    second.recreate();
    second.get().onBackPressed();
    assertTrue(second.get().isFinishing());
    assertEquals(shown, ads.lastShow);

    // Moving lastShow 31 seconds back opens the window again; it is moved back once more after the
    // new list starts so that back itself may show an ad.
    ads.lastShow = shown - 31000;
    ListActivity third = Robolectric.setupActivity(ListActivity.class);
    shadowOf(Looper.getMainLooper()).idle();
    ads.lastShow = shown - 31000;
    third.onBackPressed();
    // Back shows the ad first, and the list is finishing only after the main looper has been
    // idled.
    assertFalse(third.isFinishing());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(third.isFinishing());
    assertNotEquals(shown - 31000, ads.lastShow);
  }

  @Test
  public void closedListBlocksTheOpeningAd() {
    ads.DoShow = true;
    ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
    list.destroy();
    ads.lastShow = 0;
    // An ad that finishes loading after the list is gone stays unshown.
    ads.FirstActivityAd.loadAd(new AdRequest.Builder().build());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, ads.lastShow);
  }

  @Test
  public void bookLoadsTheBannerOnlyWithAdsOn() {
    ads.DoShow = true;
    BookActivity book = BookActivityTest.openBook("A1");
    assertEquals(View.VISIBLE, book.findViewById(R.id.adView).getVisibility());
    // The "Ad" text shows that the banner's load went through once openBook idled the looper.
    assertEquals("Ad", ((TextView) book.findViewById(R.id.adView)).getText().toString());

    ads.DoShow = false;
    book = BookActivityTest.openBook("A1");
    assertEquals(View.GONE, book.findViewById(R.id.adView).getVisibility());
    ListActivity list = Robolectric.setupActivity(ListActivity.class);
    list.onBackPressed();
    assertTrue(list.isFinishing());
  }

  /** Waits up to a second for the semafor check to set DoShow to the given value. */
  private boolean becomes(boolean value) throws InterruptedException {
    // Twenty checks 50 ms apart; the comparison is made once more after the loop so a change
    // during the final sleep still counts.
    for (int i = 0; i < 20 && ads.CanShow() != value; i++) {
      Thread.sleep(50);
    }
    return ads.CanShow() == value;
  }
}
