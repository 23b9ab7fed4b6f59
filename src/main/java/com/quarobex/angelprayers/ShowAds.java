package com.quarobex.angelprayers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;

public class ShowAds {
	
	private static ShowAds instance = null;
	
	String semaforURL = "http://semafor.example/android-show-ads/angelprayers.txt";
	int minInterval = 30000;
	boolean hostFirstActivityIsVisible;
	boolean DoShow = false;
	long lastShow = 0;
	Activity hostFirstActivity;
	Activity hostBannerActivity;
	InterstitialAd FirstActivityAd;
	
	protected ShowAds(){};
	/**
	 * The same instance is shared by every activity that asks for it.
	 */
	public static ShowAds getInstance(){
		if (instance == null){
			instance = new ShowAds();
		}
		return instance;
	}
	
	//Делает запрос в рекламную компанию
	private AdRequest MakeAdRequest (){
		AdRequest adRequest = new AdRequest.Builder()
		  .build();
		return adRequest;
	}

	//Вызываем метод при первонаальной загрузке активити, который сходит в файл симафор
	public void InitAdv(Activity hostActivity) {
        ConnectivityManager cm = (ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        	// DoShow starts false on every init; only the background check below can turn it true,
        	// when the URL answers 200.
        	DoShow = false; //!!!!Откл рекламы
        	checkIfSemaforExists();
        	
        } else {
        	DoShow = false;
        }                        
	}
	
	//можно ли показывать рекламу??
	public boolean CanShow (){
		return DoShow;
	}	
	//проверка общих условий для показа на первой активити 
	private boolean canShowOnFirstActivity (){
		// Ads show only while the host is marked visible and more than minInterval (30000 ms, 30
		// s) has passed since the last close.
		return (hostFirstActivityIsVisible && ((System.currentTimeMillis() - lastShow) > minInterval)  );
	}
	
	//Показ межстраничный реклама при первоначальной активити
	public void showFirstAds(Activity hostActivity){
		
		this.hostFirstActivity = hostActivity;
		hostFirstActivityIsVisible = true;
		
		// A new ad object is created on every call, so isLoaded is false here and the else branch
		// starts a load.
		FirstActivityAd = new InterstitialAd(hostFirstActivity);		
		FirstActivityAd.setAdUnitId(hostFirstActivity.getResources().getString(R.string.window_ad_unit_id));
		
		//Загрузка рекламы
		if(FirstActivityAd.isLoaded() && canShowOnFirstActivity() ){
			FirstActivityAd.show();
		} else {
			FirstActivityAd.loadAd(MakeAdRequest());
		}
		
		//Показ рекламы
		FirstActivityAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
		         //показываем рекламу (если можно)
				if (canShowOnFirstActivity() ){
					FirstActivityAd.show();}
			}
			@Override
			public void onAdClosed() {
				//Грузим и запоминаем время закрытия
				lastShow = System.currentTimeMillis();
				FirstActivityAd.loadAd(MakeAdRequest());
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				//Если не загрузилось - попробуем еще раз
				FirstActivityAd.loadAd(MakeAdRequest());
			}
		  });		

	}

	public void blockFirstAds () {
		hostFirstActivityIsVisible = false;
	}
	

	
	//Показ на последней активити выхода из прграммы если не смогли показать межстрочную
	//либо закрываем активити
	public void showLastAds (final Activity hostActivity) {
		  hostFirstActivityIsVisible = true;
		  // The leaving activity may be a recreated one that never called showFirstAds.
		  hostFirstActivity = hostActivity;
		  try {
			  // FirstActivityAd is null if showFirstAds never ran; the catch then finishes the
			  // passed activity.
			  if (FirstActivityAd.isLoaded() && canShowOnFirstActivity()) {
				  FirstActivityAd.show();
				  FirstActivityAd.setAdListener(new AdListener(){
					  //Засекаем время и закрываем хост активити
					@Override
					public void onAdClosed() {
						lastShow = System.currentTimeMillis(); 
						hostFirstActivity.finish();
					}
				  });
			  } else {
				hostFirstActivity.finish();
			  }
		  } catch (Exception e) {
			  //если не было вызова межстрочной рекламы 
			  hostActivity.finish();
		  }    	  
	}

	
	//показ баннера на выбранной активити
	public void showBannerAds (Activity hostActivity){
		hostBannerActivity = hostActivity;
		AdView mAdView = (AdView) hostBannerActivity.findViewById(R.id.adView);
		mAdView.loadAd(MakeAdRequest());
	}
	
	//скрываем баннер на выбранной активити
	public void hideBannerAds (Activity hostActivity){
		hostBannerActivity = hostActivity;
		AdView mAdView = (AdView) hostBannerActivity.findViewById(R.id.adView);
		mAdView.setVisibility(View.GONE);
	}
	
	
	//отдельный тред Проверяем состояние симафора
	public void checkIfSemaforExists(){
		Thread thread = new Thread() {
			@Override
			public void run(){
				try
				{
				    // Redirects are not followed, so only a direct 200 enables ads and any error
				    // disables them; this setting is static and applies to every
				    // HttpURLConnection.
				    HttpURLConnection.setFollowRedirects(false);
				    final HttpURLConnection con =   (HttpURLConnection) new URL(semaforURL).openConnection();
				    DoShow = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
				    con.disconnect();
				}
				catch (Exception e)
				{
					DoShow = false;
				}
			}
		};
		thread.start();
	}	
}
