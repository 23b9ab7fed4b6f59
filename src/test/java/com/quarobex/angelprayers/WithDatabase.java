package com.quarobex.angelprayers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's database for a test, with ads off and unused. */
public abstract class WithDatabase {

  DB db;

  @Before
  public void openDatabase() {
    ShowAdsTest.resetAds();
    db = new DB(RuntimeEnvironment.getApplication());
    db.open();
  }

  @After
  public void closeDatabase() {
    db.close();
  }
}
