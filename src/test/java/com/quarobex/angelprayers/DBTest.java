/*
 * Checks DB on Robolectric's SQLite: the first open fills the table from the app's raw data, rows
 * come in name order with favourites first, and getABC lists the letters in use. column drains and
 * closes a cursor and is shared with BookActivityTest.
 */
package com.quarobex.angelprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTest extends WithDatabase {

  /**
   * The getDBData order when nothing is a favourite.
   */
  static final List<String> NAMES = Arrays.asList("Angel Guardian at Night", "Angel of the Morning",
      "Blessing Before a Journey", "For Peace in the Home", "Gratitude at Day's End", "Prayer for the Sick");

  @Test
  public void firstOpenFillsTheTableFromTheRawSource() {
    assertEquals(NAMES, column(db.getDBData(), DB.COLUMN_AUTHOR));
    Cursor c = db.getDBData();
    c.moveToFirst();
    assertTrue(c.getString(c.getColumnIndex(DB.COLUMN_TXT)).startsWith("Guardian angel, the day is done"));
    c.close();
    // One row per distinct first letter.
    assertEquals(Arrays.asList("A", "B", "F", "G", "P"), column(db.getABC(), "letter"));
    assertFalse(db.hasFavs());
  }

  @Test
  public void favouritesComeFirstUntilCleared() {
    db.setFav(1, 6);
    db.setFav(1, 3);
    assertTrue(db.hasFavs());
    List<String> favsFirst = new ArrayList<String>(NAMES);
    favsFirst.removeAll(Arrays.asList("Blessing Before a Journey", "Prayer for the Sick"));
    // Both favourites move to the top, in the same order whichever setFav call came first.
    favsFirst.addAll(0, Arrays.asList("Blessing Before a Journey", "Prayer for the Sick"));
    assertEquals(favsFirst, column(db.getDBData(), DB.COLUMN_AUTHOR));
    db.ClearFavs();
    assertFalse(db.hasFavs());
    assertEquals(NAMES, column(db.getDBData(), DB.COLUMN_AUTHOR));
  }

  /**
   * Reads from the cursor's current position onward, so it needs a fresh cursor, and closes it, so
   * callers must not use it afterwards.
   */
  static List<String> column(Cursor c, String name) {
    List<String> values = new ArrayList<String>();
    while (c.moveToNext()) {
      values.add(c.getString(c.getColumnIndex(name)));
    }
    c.close();
    return values;
  }
}
