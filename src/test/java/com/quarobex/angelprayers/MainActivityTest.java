package com.quarobex.angelprayers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startButtonOpensTheList() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    activity.findViewById(R.id.start_button).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
  }
}
