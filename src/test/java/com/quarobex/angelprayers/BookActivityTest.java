/*
 * Drives BookActivity on the database WithDatabase opens for each test, checking which page a
 * start code opens, page colours, when a page scrolls, the favourite star, the result handed back
 * and sharing. openBook starts the activity with the code as an intent extra and idles the main
 * looper so posted setup has run. currentPage then finds the fragment for the pager's current
 * item, and what the activity changed is read back from the database through DBTest.column.
 */
package com.quarobex.angelprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest extends WithDatabase {

  static BookActivity openBook(String code) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
        .putExtra("com.quarobex.angelprayers.startposition", code);
    BookActivity activity = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void opensOnThePageOfTheCodeInTheListsOrder() {
    // One favourite puts a FAV1 page first and shifts the letter pages one place along, so A2 is
    // expected at item 2 and P1, the last of six pages, at item 5.
    db.setFav(1, 5);
    BookActivity activity = openBook("A2");
    assertEquals(2, activity.pager.getCurrentItem());
    assertEquals("FAV1", activity.pagerAdapter.getPageTitle(0));
    assertEquals("P1", activity.pagerAdapter.getPageTitle(5));
    View current = currentPage(activity);
    assertEquals("Angel of the Morning", ((TextView) current.findViewById(R.id.TextAuthor)).getText().toString());
    assertEquals(View.VISIBLE, current.findViewById(R.id.TextAuthor).getVisibility());
    assertTrue(((TextView) current.findViewById(R.id.mainText)).getText().toString().startsWith("Angel of the morning, you"));
    // Backgrounds are expected to alternate by position: item 2 shows the white colour, item 1 the
    // odd-page colour.
    assertEquals(activity.getResources().getColor(R.color.white_color), ((ColorDrawable) current.getBackground()).getColor());
    activity.pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getResources().getColor(R.color.odd_page_color), ((ColorDrawable) currentPage(activity).getBackground()).getColor());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void pageDoesNotScrollWhenItsTextFits() {
    // Native graphics mode lets text be measured for real; on the default screen A1's text fits,
    // so its scroll view is expected to refuse the touch.
    assertFalse(takesTouches(currentPage(openBook("A1")).findViewById(R.id.myScroll)));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w320dp-h240dp")
  public void pageScrollsWhenItsTextIsTallerThanThePage() {
    // On a 320 by 240 dp screen the same text is expected not to fit, so scrolling is on.
    assertTrue(takesTouches(currentPage(openBook("A1")).findViewById(R.id.myScroll)));
  }

  @Test
  public void starTogglesTheFavouriteAndBackReportsTheChange() {
    BookActivity activity = openBook("G1");
    ImageView star = activity.findViewById(R.id.FavIndicator);
    // G1 starts unmarked; each click flips both the database flag and the star drawable, and while
    // marked its name comes first from getDBData.
    assertEquals(R.drawable.star32_off, shadowOf(star.getDrawable()).getCreatedFromResId());
    star.performClick();
    assertTrue(db.hasFavs());
    assertEquals(R.drawable.star32_on, shadowOf(star.getDrawable()).getCreatedFromResId());
    assertEquals("Gratitude at Day's End", DBTest.column(db.getDBData(), DB.COLUMN_AUTHOR).get(0));
    star.performClick();
    assertFalse(db.hasFavs());
    assertEquals(R.drawable.star32_off, shadowOf(star.getDrawable()).getCreatedFromResId());
    // The two clicks leave the data as it was, yet back is expected to report were_changes as "1":
    // a toggle that is undone still counts.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("were_changes"));
  }

  @Test
  public void closeIconReturnsToTheListUnchanged() {
    BookActivity activity = openBook("A1");
    activity.findViewById(R.id.CloseIcon).performClick();
    assertTrue(activity.isFinishing());
    // With nothing toggled the close icon finishes with RESULT_OK and were_changes "0", which
    // ListActivity takes as no rebuild.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("were_changes"));
  }

  @Test
  public void shareSendsTheNameAndTextThroughAChooser() {
    BookActivity activity = openBook("B1");
    View share = activity.findViewById(R.id.ShareIcon);
    share.performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser title is expected to be the opening words of the text ended with "...", while
    // the shared text is the name, a blank line and then the text.
    assertEquals("Angel of the road, go before me and...", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Blessing Before a Journey\n\nAngel of the road,"));
    // The icon flashes the pressed colour and is back to the header colour within 500 ms of
    // main-looper time.
    assertEquals(activity.getResources().getColor(R.color.pressed_color), ((ColorDrawable) share.getBackground()).getColor());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(activity.getResources().getColor(R.color.page_header_color), ((ColorDrawable) share.getBackground()).getColor());

    // With activity checking on, Robolectric makes starting an intent that nothing resolves fail,
    // so the second share starts nothing and shows the cant_share toast instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    share.performClick();
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.cant_share), ShadowToast.getTextOfLatestToast());
  }

  /**
   * Casts every fragment to PageFragment, so any other fragment in the manager would throw;
   * returns null when no page's number matches the current item.
   */
  private static View currentPage(BookActivity activity) {
    for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      PageFragment page = (PageFragment) fragment;
      if (page.pageNumber == activity.pager.getCurrentItem()) {
        return page.getView();
      }
    }
    return null;
  }

  /**
   * Hands one ACTION_DOWN at (10, 10) straight to onTouchEvent; CustomScrollView returns false
   * whenever scrolling is switched off, so the result shows whether BookActivity enabled scrolling
   * for the page.
   */
  private static boolean takesTouches(View scroll) {
    long now = SystemClock.uptimeMillis();
    return scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
  }
}
