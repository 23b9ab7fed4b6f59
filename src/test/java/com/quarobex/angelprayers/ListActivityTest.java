/*
 * Exercises ListActivity over the database WithDatabase opens: the rows it builds, with a header
 * before each letter and a Favorites section when favourites exist, the index bar that suits the
 * orientation, jumps from the index with and without smooth scrolling, the options menu, opening a
 * prayer and rebuilding after BookActivity returns. The helpers read the adapter, list data and
 * menu directly, so the tests see what the list holds rather than what is drawn.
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
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends WithDatabase {

  @Test
  public void rowsHaveALetterHeaderBeforeEachLetterAndPortraitAVerticalIndex() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    // Eleven rows: five letter headers, each followed by its prayers.
    assertEquals(Arrays.asList("A", "A1", "A2", "B", "B1", "F", "F1", "G", "G1", "P", "P1"), rows(activity));
    assertEquals("A", shownText(activity, 0));
    assertEquals("Angel of the Morning", shownText(activity, 2));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollVertical).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.paneHorizontal).getVisibility());
    // One index entry per letter A, B, F, G and P.
    assertEquals(5, activity.abcVertical.getChildCount());
  }

  @Test
  public void favouritesOpenTheListUnderTheirOwnHeader() {
    db.setFav(1, 3);
    db.setFav(1, 6);
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    // The two favourites leave their letters, so B and P have no rows left and their headers go
    // too.
    assertEquals(Arrays.asList("Favorites", "FAV1", "FAV2", "A", "A1", "A2", "F", "F1", "G", "G1"), rows(activity));
    assertEquals("Favorites", shownText(activity, 0));
    assertEquals("Prayer for the Sick", shownText(activity, 2));
    // Six index entries: the favourites entry first, then all five letters, B and P included.
    assertEquals(6, activity.abcVertical.getChildCount());
    assertEquals("abc_fav", activity.abcVertical.getChildAt(0).getTag());
    // Every row of B is a favourite, so its index entry points at the top.
    assertEquals(Integer.valueOf(0), activity.filterABCtoListPosition.get("B"));
    // F is row 6, since Favorites, FAV1, FAV2, A, A1 and A2 take rows 0 to 5.
    assertEquals(Integer.valueOf(6), activity.filterABCtoListPosition.get("F"));
  }

  @Test
  @Config(qualifiers = "land")
  public void landscapeShowsTheHorizontalIndexBar() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    assertEquals(View.GONE, activity.findViewById(R.id.scrollVertical).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.paneHorizontal).getVisibility());
    assertEquals(5, activity.abcHorizontal.getChildCount());
  }

  @Test
  public void indexTapFlashesAndMovesTheListToTheLetter() {
    // Committed before the activity starts, so it starts with smooth scrolling off and the jump is
    // immediate.
    getActivityPrefs().edit().putString("smooth_scroll", "0").commit();
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    View letterP = activity.abcVertical.findViewWithTag("abc_P");
    letterP.performClick();
    assertEquals(activity.getResources().getColor(R.color.pressed_color), ((ColorDrawable) letterP.getBackground()).getColor());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals(activity.getResources().getColor(R.color.default_color), ((ColorDrawable) letterP.getBackground()).getColor());
    // P's header is row 9: A, A1, A2, B, B1, F, F1, G and G1 fill rows 0 to 8.
    assertEquals(9, activity.lvMainList.getSelectedItemPosition());
  }

  @Test
  public void smoothScrollReachesTheLetter() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    activity.abcVertical.findViewWithTag("abc_B").performClick();
    // Two seconds of main-looper time let the smooth scroll finish with B's header, row 3, at the
    // top.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(3, activity.lvMainList.getFirstVisiblePosition());
  }

  @Test
  public void aManualScrollAfterTappingTheLetterAlreadyAtTheTopStaysPut() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    activity.abcVertical.findViewWithTag("abc_A").performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    long time = SystemClock.uptimeMillis();
    // An 80-pixel upward drag after the jump to A, which was already on top, is expected to keep
    // its effect and leave row 4 first instead of being pulled back to A.
    activity.lvMainList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 300, 0));
    activity.lvMainList.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 260, 0));
    activity.lvMainList.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 10, 220, 0));
    activity.lvMainList.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 10, 220, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(4, activity.lvMainList.getFirstVisiblePosition());
  }

  @Test
  public void smoothScrollOptionIsStoredAndShownNextTime() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    Menu menu = optionsMenu(activity);
    // Smooth scrolling is checked when nothing is stored.
    assertTrue(menu.findItem(R.id.smooth_scroll).isChecked());
    activity.onOptionsItemSelected(menu.findItem(R.id.smooth_scroll));
    // Toggling stores "0" and clears the field, and a freshly started activity reads it back as
    // unchecked.
    assertEquals("0", getActivityPrefs().getString("smooth_scroll", null));
    assertFalse(activity.smooth_scroll);
    assertFalse(optionsMenu(Robolectric.setupActivity(ListActivity.class)).findItem(R.id.smooth_scroll).isChecked());
  }

  @Test
  public void clearFavouritesRebuildsRowsAndBars() {
    db.setFav(1, 1);
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    assertEquals("Favorites", rows(activity).get(0));
    activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.action_clear_fav));
    assertFalse(db.hasFavs());
    // Back to the plain eleven rows and five index entries, with no Favorites header.
    assertEquals(11, rows(activity).size());
    assertEquals(5, activity.abcVertical.getChildCount());
    assertEquals("A", shownText(activity, 0));
  }

  @Test
  public void prayerRowOpensTheBookAtItsCode() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    shadowOf(activity.lvMainList).performItemClick(3);
    // Row 3 is B's header, so clicking it starts nothing; row 4 is B1 and opens the book at that
    // code.
    assertNull(shadowOf(activity).getNextStartedActivity());
    shadowOf(activity.lvMainList).performItemClick(4);
    Intent book = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
    assertEquals("B1", book.getStringExtra("com.quarobex.angelprayers.startposition"));
  }

  @Test
  public void changesInTheBookRebuildTheList() {
    ListActivity activity = Robolectric.setupActivity(ListActivity.class);
    shadowOf(activity.lvMainList).performItemClick(1);
    Intent book = shadowOf(activity).getNextStartedActivity();
    db.setFav(1, 2);
    // The favourite is set behind the activity's back; "0" keeps the old rows, and only "1"
    // rebuilds them from the database.
    shadowOf(activity).receiveResult(book, Activity.RESULT_OK, new Intent().putExtra("were_changes", "0"));
    assertEquals("A", rows(activity).get(0));
    shadowOf(activity).receiveResult(book, Activity.RESULT_OK, new Intent().putExtra("were_changes", "1"));
    assertEquals("Favorites", rows(activity).get(0));
    assertEquals("Angel Guardian at Night", shownText(activity, 1));
  }

  /**
   * Calls create then prepare, as the framework does before showing a menu, so item states such as
   * the smooth_scroll check are those the user would see.
   */
  private static Menu optionsMenu(ListActivity activity) {
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    return menu;
  }

  private static android.content.SharedPreferences getActivityPrefs() {
    // The preferences file named after ListActivity, where the tests expect the smooth_scroll
    // setting as a string.
    return RuntimeEnvironment.getApplication().getSharedPreferences("ListActivity", 0);
  }

  /** Each row's letter code, or the header's own text. */
  private static List<String> rows(ListActivity activity) {
    // Loops over the adapter's count but reads listItems, so the two are taken to be the same
    // length.
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < activity.lvAdapter.getCount(); i++) {
      ListItemData row = activity.listItems.get(i);
      rows.add(row.isHeader ? row.txt : row.LetterNumber);
    }
    return rows;
  }

  private static String shownText(ListActivity activity, int position) {
    // A null convertView makes the adapter inflate and bind a new row for the position.
    View row = activity.lvAdapter.getView(position, null, activity.lvMainList);
    return ((TextView) row.findViewById(R.id.tvText)).getText().toString();
  }
}
