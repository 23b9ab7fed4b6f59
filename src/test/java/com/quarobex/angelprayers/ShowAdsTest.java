package com.quarobex.angelprayers;

public class ShowAdsTest {

  /** ShowAds is a singleton that outlives each test: start every test with ads off and unused. */
  static void resetAds() {
    ShowAds ads = ShowAds.getInstance();
    ads.semaforURL = "http://127.0.0.1:1/";
    ads.DoShow = false;
    ads.lastShow = 0;
    ads.hostFirstActivityIsVisible = false;
    ads.FirstActivityAd = null;
  }
}
