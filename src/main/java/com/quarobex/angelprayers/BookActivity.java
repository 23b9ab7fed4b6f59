/*
 * Shows the stored prayers one per page in a swipeable pager and lets the reader mark a page as
 * favorite, share its text or close the screen. onCreate loads every row from DB into bookPages,
 * keyed by page index, and labels each row the same way ListActivity does, so the label passed in
 * the start intent can be turned back into a page index. The pager's adapter reads bookPages, and
 * onPageSelected records currentPage for the click handlers. Any favorite toggle sets HasChanged,
 * which onBackPressed returns to the caller as were_changes.
 */
package com.quarobex.angelprayers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

public class BookActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
  
  /**
   * Prefix of the intent extra key; ListActivity uses the same prefix when it sends the start
   * label.
   */
  private static final String PACKAGE = "com.quarobex.angelprayers";
  DB db;
  /**
   * Label of the page to open first, made of a letter or FAV plus a number, such as B2 or FAV1.
   */
  String strStartPosition = "";
  /**
   * Page index that PrepareBook matches to strStartPosition; it stays 0 when no label matches.
   */
  Integer intStartPosition;
  Integer currentPage;
  HashMap<Integer,ListItemData> bookPages;
  ImageView imgFavStar,CloseIcon,ShareIcon;
  /**
   * Set on any favorite toggle, even one that is later undone, and reported back by onBackPressed.
   */
  Boolean HasChanged = false;
  
  ShowAds showAds;
  
  ViewPager pager;
  PagerAdapter pagerAdapter;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.book_main);
    
    strStartPosition = getIntent().getExtras().getString(PACKAGE+".startposition");
    db = new DB(this);
    db.open();
    imgFavStar = (ImageView) findViewById(R.id.FavIndicator);
    CloseIcon = (ImageView) findViewById(R.id.CloseIcon);
    ShareIcon = (ImageView) findViewById(R.id.ShareIcon);
    CloseIcon.setOnClickListener(this);
    ShareIcon.setOnClickListener(this);
    imgFavStar.setOnClickListener(this);
    bookPages = new HashMap<Integer,ListItemData>();
    // Must be 0 before PrepareBook runs, because PrepareBook only records a match while the value
    // is still 0.
    intStartPosition = 0;
    // Runs before the adapter is created because getCount and getItem read bookPages.
    PrepareBook();
    
    pager = (ViewPager) findViewById(R.id.pager);
    pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(this);
    pager.setCurrentItem(intStartPosition);
    
    // The pager starts on page 0, so setCurrentItem(0) reports no change, and without this direct
    // call the star icon would not be set.
    if(intStartPosition==0)
    {
      onPageSelected(0);
    }
    
    showAds = ShowAds.getInstance();
    if (showAds.CanShow()) {
      showAds.showBannerAds(this);
    } else {
      showAds.hideBannerAds(this);
    }
  }
  
  /**
   * Walks the rows in getDBData order, favorites first and then authors A to Z ignoring case, and
   * gives each row a label. The favorites block at the start is numbered FAV1, FAV2 and so on, and
   * each later run of non-favorite rows whose author starts with the same upper-cased letter is
   * numbered from 1. Example: a favorite by Gabriel, then Basil and Bede, give FAV1, B1 and B2,
   * and a start label of B2 sets intStartPosition to 2.
   */
  public void PrepareBook() {
    Cursor c = db.getDBData();
    if (c.moveToFirst()) {
      int idColTxt = c.getColumnIndex(db.COLUMN_TXT);
      int idColAuthor = c.getColumnIndex(db.COLUMN_AUTHOR);
      int idColFav = c.getColumnIndex(db.COLUMN_FAV);
      int id_ID = c.getColumnIndex(db.COLUMN_ID);
      Integer pos = 0;
      Integer posLetterNumber = 1;
      String currentLetter = "";
      do {
        String author = c.getString(idColAuthor);
        String txt = c.getString(idColTxt);
        String letter = author.substring(0, 1).toUpperCase();
        Integer fav = c.getInt(idColFav);
        Integer _id = c.getInt(id_ID);
        // Favorites sort first, so a favorite at index 0 opens the FAV block, and later favorites
        // keep FAV and just count on.
        if(fav==1 && pos==0) {
          currentLetter = "FAV";
          posLetterNumber = 1;
        }
        else if (fav==0 && !currentLetter.equals(letter)) {
          currentLetter = letter;
          posLetterNumber = 1;
        }
        
        ListItemData currentData = new ListItemData(txt,author,fav,currentLetter+posLetterNumber,_id);
        bookPages.put(pos,currentData);
        
        // The guard keeps the first match found after index 0; a match at index 0 leaves the value
        // at 0, which is already the right page.
        if((currentLetter+posLetterNumber).equals(strStartPosition) && intStartPosition==0)
        {
          intStartPosition = pos; 
        }
        
        pos++;
        posLetterNumber++;
      } while (c.moveToNext());
    }
    c.close();
  }
  
  protected void onDestroy() {
    super.onDestroy();
    db.close();
  }
  
  /**
   * Builds each page on demand from the bookPages entry at the same index.
   */
  private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    public MyFragmentPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    
    @Override
    public Fragment getItem(int position) {
      return PageFragment.newInstance(position,bookPages.get(position));
    }
    
    @Override
    public int getCount() {
      return bookPages.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
      ListItemData tmpPageData = bookPages.get(position);
      return tmpPageData.LetterNumber;
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
    
  }

  @Override
  public void onPageSelected(int position) {
    // Kept for onClick, which acts on the page the reader is viewing.
    currentPage = position;
    ListItemData pageData = bookPages.get(currentPage);
    if(pageData.fav==0)
    {
      imgFavStar.setImageResource(R.drawable.star32_off);
    }
    else
    {
      imgFavStar.setImageResource(R.drawable.star32_on);
    }
  }

  @Override
  public void onClick(View v) {
    switch(v.getId())
    {
      case R.id.FavIndicator:
      {
        HasChanged = true;
        ListItemData pageData = bookPages.get(currentPage);
        // Any non-zero value counts as favorite and becomes 0, and 0 becomes 1.
        Integer ValToSet = (pageData.fav!=0)?0:1;
        // The database is written first and then the cached page data, so returning to the page
        // shows the same star.
        db.setFav(ValToSet,pageData._id);
        pageData.fav = ValToSet;
        bookPages.put(currentPage, pageData);
        if(ValToSet==0)
        {
          imgFavStar.setImageResource(R.drawable.star32_off);
        }
        else
        {
          imgFavStar.setImageResource(R.drawable.star32_on);
        }
      }
      break;
        
      case R.id.CloseIcon:
        // Closing goes through onBackPressed, so the were_changes result is set just as it is on
        // the back key.
        CloseIcon.setBackgroundColor(getResources().getColor(R.color.pressed_color));
        onBackPressed();
      break;
      
      case R.id.ShareIcon:
        ShareIcon.setBackgroundColor(getResources().getColor(R.color.pressed_color));
        // Restores the header color after 500 ms, which gives the icon a short press highlight.
        final Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             @Override 
             public void run() { 
                  ShareIcon.setBackgroundColor(getResources().getColor(R.color.page_header_color));
             } 
        }, 500);
        
        try {
          ListItemData pageData = bookPages.get(currentPage);
          // split with a limit of 9 leaves the rest of the text in the last piece, which strJoin
          // drops, so the chooser title is the first eight words plus an ellipsis. For example,
          // the text a b c gives a b...
          String share_title = strJoin(pageData.txt.split(" ", 9)," ") + "...";
          Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
          String share_txt = pageData.txt;
          // The author is put above the text, separated by a blank line, unless the author is
          // empty.
          if(!pageData.author.equals("")) {
            share_txt = pageData.author + "\n\n" + share_txt;
          }
          shareIntent.setType("text/plain");
          shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
          shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, share_txt);
          startActivity(Intent.createChooser(shareIntent, share_title));
        }
        catch(Exception e)
        {
          // Any failure while building or starting the share chooser ends in a long toast instead
          // of a crash.
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_share), 
            Toast.LENGTH_LONG).show();
        }
      break;
    }
  }
  
  @Override
  public void onBackPressed() {
    Intent intent = new Intent();
    // ListActivity reads this string and rebuilds its list only when it is 1.
    intent.putExtra("were_changes",(HasChanged)?"1":"0");
    setResult(RESULT_OK, intent);
    finish();
  }
  
  /**
   * Joins every element except the last with sSep; an array of one element or none gives an empty
   * string.
   */
  public String strJoin(String[] aArr, String sSep) {
    StringBuilder sbStr = new StringBuilder();
    for (int i = 0, il = aArr.length; i < il-1; i++) {
      if (i > 0)
        sbStr.append(sSep);
      sbStr.append(aArr[i]);
    }
    return sbStr.toString();
  }
}
