/*
 * Shows all prayers in one list grouped under header rows, Favorites first and then each initial
 * letter, with an alphabet index beside it that scrolls the list to a group. PrepareABC builds the
 * index buttons and puts 0 into filterABCtoListPosition for each key. PrepareList then builds
 * listItems, keyed by list row, and overwrites those entries with the rows of the real headers, so
 * the two must run in that order. Tapping a prayer opens BookActivity at that prayer's label, and
 * a reported favorite change makes RefreshThisActivity rebuild both the index and the list.
 */
package com.quarobex.angelprayers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
  
  ListView lvMainList;
  LVAdapter lvAdapter;
  DB db;
  ShowAds showAds;
  /**
   * True when index taps animate the list; read from the preference smooth_scroll, which is stored
   * as 1 or 0 and defaults to 1.
   */
  boolean smooth_scroll;
  
  /**
   * Two index panes that hold the same buttons; onCreate shows only the one that fits the
   * orientation.
   */
  LinearLayout abcVertical,abcHorizontal;
  
  /**
   * Rows of the list by row index, headers included, so row numbers differ from BookActivity page
   * numbers.
   */
  HashMap<Integer,ListItemData> listItems;
  ArrayList<String> filterABC;
  /**
   * Maps an index key, fav or an upper-case letter, to the row of its header; fav stays 0, where
   * the Favorites header sits.
   */
  HashMap<String,Integer> filterABCtoListPosition;
  
  public static final String FAVORITES = "Favorites";
  private static final String PACKAGE = "com.quarobex.angelprayers";
  
  SharedPreferences sPref;
  
  /**
   * Compared in mySmoothScroll to choose between a second smooth scroll and a direct jump.
   */
  int sdk = android.os.Build.VERSION.SDK_INT;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list);
    
    db = new DB(this);
    db.open();
    
    listItems = new HashMap<Integer,ListItemData> ();
    filterABC = new ArrayList<String>();
    filterABCtoListPosition = new HashMap<String,Integer>();
    
    abcVertical = (LinearLayout) findViewById(R.id.abcVertical);
    abcHorizontal = (LinearLayout) findViewById(R.id.abcHorizontal);
    lvMainList = (ListView) findViewById(R.id.lvMainList);
    
    ScrollView scrollVertical = (ScrollView) findViewById(R.id.scrollVertical);
    LinearLayout paneHorizontal = (LinearLayout) findViewById(R.id.paneHorizontal);
    
    // PrepareABC must come first, because it puts 0 for each letter and PrepareList then
    // overwrites that with the header row.
    PrepareABC();
    PrepareList();
    
    lvAdapter = new LVAdapter(this);
    lvMainList.setAdapter(lvAdapter);
    lvMainList.setOnItemClickListener(this);
    
    // Landscape shows the horizontal pane and every other orientation shows the vertical scroll.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      scrollVertical.setVisibility(LinearLayout.GONE);
      paneHorizontal.setVisibility(LinearLayout.VISIBLE);
    } else {
      scrollVertical.setVisibility(LinearLayout.VISIBLE);
      paneHorizontal.setVisibility(LinearLayout.GONE);
    }
    
    sPref = getPreferences(MODE_PRIVATE);
    smooth_scroll = sPref.getString("smooth_scroll", "1").equals("1");
    showAds = ShowAds.getInstance();
    // A null bundle means a fresh start rather than a re-creation after rotation, so the first ad
    // is offered only then.
    if(savedInstanceState == null && showAds.CanShow()) {
        showAds.showFirstAds(this);
    }
    
  }
  
  @Override
  public void onBackPressed() {
    // This method finishes the activity itself only when ads cannot show; otherwise the call goes
    // to showLastAds.
    if (showAds.CanShow()) {
      showAds = ShowAds.getInstance();
      showAds.showLastAds(this);
    } else {
     finish();
    }
  }
  
  protected void onDestroy() {
    super.onDestroy();
    db.close();
    if(showAds.CanShow()) {
      showAds.blockFirstAds();
    }
    
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent subActivity = new Intent(this,BookActivity.class);
    ListItemData tmpData = listItems.get(position);
    // Header rows open nothing. A prayer passes its label, which BookActivity maps back to a page
    // index; in the PrepareList example, label A2 is row 4 here but page 2 there.
    if(!tmpData.isHeader) {
      subActivity.putExtra(PACKAGE+".startposition",tmpData.LetterNumber);
      startActivityForResult(subActivity, 1); 
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // data is null when BookActivity ends without setting a result; when there is a result, only 1
    // triggers a rebuild.
    if(data!=null)
    {
      if(data.getStringExtra("were_changes").equals("1"))
        RefreshThisActivity();
    }
  }
  
  @SuppressWarnings("deprecation")
  public void PrepareABC() {
    LayoutInflater ltInflater = getLayoutInflater();
    
    View item;
    // The star appears in both panes only when some row is a favorite, and its tag abc_fav maps to
    // the key fav.
    if(db.hasFavs()) {
      filterABC.add("fav");
      filterABCtoListPosition.put("fav", 0);
      
      item = ltInflater.inflate(R.layout.abc_fav_star, abcVertical, false);
      item.setTag("abc_fav");
      item.setOnClickListener(this);
      abcVertical.addView(item);
      
      
      item = ltInflater.inflate(R.layout.abc_fav_star, abcVertical, false);
      item.setTag("abc_fav");
      item.setOnClickListener(this);
      abcHorizontal.addView(item);
    }
    
    Cursor c = db.getABC();
    if (c.moveToFirst()) {
      int idColAuthor = c.getColumnIndex("letter");
      do {
        // Upper-cased here so the key matches the letters that PrepareList upper-cases from
        // authors.
        String letter = c.getString(idColAuthor).toUpperCase();
        filterABC.add(letter);
        filterABCtoListPosition.put(letter, 0);
        
        item = ltInflater.inflate(R.layout.abc_text_item_vertical, abcVertical, false);
        TextView curTxtItem = (TextView) item.findViewById(R.id.abcVerticalText);
        curTxtItem.setText(letter);
        curTxtItem.setTag("abc_"+letter);
        curTxtItem.setOnClickListener(this);
        abcVertical.addView(item);
        
        item = ltInflater.inflate(R.layout.abc_text_item_vertical, abcHorizontal, false);
        curTxtItem = (TextView) item.findViewById(R.id.abcVerticalText);
        curTxtItem.setText(letter);
        curTxtItem.setTag("abc_"+letter);
        curTxtItem.setOnClickListener(this);
        abcHorizontal.addView(item);
      } while (c.moveToNext());
    }
    c.close();
  }
  
  /**
   * Walks the getDBData rows and adds a header row before the first favorite and before each run
   * of non-favorite rows with a new initial, then adds the row itself with the same label
   * BookActivity gives it. Example: a favorite by Gabriel, then Abel, Adam and Basil, give rows 0
   * Favorites header, 1 Gabriel FAV1, 2 header A, 3 Abel A1, 4 Adam A2, 5 header B and 6 Basil B1,
   * and the index map gets A at 2 and B at 5.
   */
  public void PrepareList() {
    Cursor c = db.getDBData();
    if (c.moveToFirst()) {
      int idColTxt = c.getColumnIndex(db.COLUMN_TXT);
      int idColAuthor = c.getColumnIndex(db.COLUMN_AUTHOR);
      int idColFav = c.getColumnIndex(db.COLUMN_FAV);
      Integer pos = 0;
      Integer posLetterNumber = 1;
      String currentLetter = "";
      do {
        String txt = c.getString(idColTxt);
        String author = c.getString(idColAuthor);
        String letter = author.substring(0, 1).toUpperCase();
        Integer fav = c.getInt(idColFav);
        
        // Favorites sort first, so only index 0 can start the favorites block; pos moves past the
        // header before the row is stored.
        if(fav==1 && pos==0) {
          currentLetter = "FAV";
          posLetterNumber = 1;
          ListItemData currentData = new ListItemData(FAVORITES,"",true);
          listItems.put(pos, currentData);
          pos++;
        }
        
        else if (fav==0 && !currentLetter.equals(letter)) {
          currentLetter = letter;
          posLetterNumber = 1;
          ListItemData currentData = new ListItemData(currentLetter,"",true);
          listItems.put(pos, currentData);
          try {
            filterABCtoListPosition.put(currentLetter, pos);
          }catch(Exception e){}
          
          pos++;
        }
        
        // Item rows carry the author for display and the label for BookActivity.
        ListItemData currentData = new ListItemData(txt,author,false,currentLetter+posLetterNumber);
        listItems.put(pos, currentData);
        
        pos++;
        posLetterNumber++;
      } while (c.moveToNext());
    }
    c.close();
  }
  
  @Override
  public void onClick(View v) {
    String[] tmpArr;
    Integer position;
    try {
      // A tag such as abc_B splits into abc and B, and the second part is the key into
      // filterABCtoListPosition.
      tmpArr = v.getTag().toString().split("_");
      if(tmpArr[0].equals("abc")) {
        position = filterABCtoListPosition.get(tmpArr[1]);
        final View curView = v;
        // Highlights the pressed button and restores its color after 200 ms.
        curView.setBackgroundColor(getResources().getColor(R.color.pressed_color));
        final Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             @Override 
             public void run() { 
                  curView.setBackgroundColor(getResources().getColor(R.color.default_color));
             } 
        }, 200);
        
        
        // A key missing from the map gives null, and unboxing it throws, so the catch below
        // swallows that and any other failure here and the tap does nothing.
        if(smooth_scroll) {
          mySmoothScroll(lvMainList,position, 0, 300);
        } else {
          lvMainList.setSelection(position);
        }
      }
      
    } catch(Exception e){}
  }
  
  /**
   * Starts a smooth scroll that places the row offset pixels from the top, then installs a
   * one-shot listener that finishes the move once scrolling stops.
   */
  public void mySmoothScroll(final AbsListView listView, final int position, final int offset, final int duration) {
    listView.smoothScrollToPositionFromTop(position, offset, duration);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that moves nothing reports no state, so the user's own scroll, which starts
        // with a touch, drops the listener and is not pulled back to this letter.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          listView.setOnScrollListener(null);
        }
        // When the first animation settles, the listener removes itself and moves to the same row
        // again, smoothly on API 16 and up and by a direct jump on older versions.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          listView.setOnScrollListener(null);
          if(sdk>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            listView.smoothScrollToPositionFromTop(position, offset, duration);
          }
          else {
            listView.setSelection(position);
          }
        }
      }
      
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {}
    });
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_list, menu);
    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      sPref = getPreferences(MODE_PRIVATE);
      // Reads the stored value each time the menu opens, so the check mark matches the preference.
      menu.findItem(R.id.smooth_scroll).setChecked(sPref.getString("smooth_scroll", "1").equals("1"));
      return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue;
    
    if (item.getItemId() == R.id.action_clear_fav) {
      ClearFavs();
      returnValue = true;
    }
    else if (item.getItemId() == R.id.smooth_scroll) {
      boolean is_checked;
      // The new state is the opposite of the shown check mark; it is saved first, and then the
      // check mark and the field are set from the saved value.
      if (!item.isChecked()) {
        is_checked = true;
      } else {
        is_checked = false;
      }
      sPref = getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor ed = sPref.edit();
      ed.putString("smooth_scroll", (is_checked)?"1":"0");
      ed.commit();
      item.setChecked(sPref.getString("smooth_scroll", "1").equals("1"));
      smooth_scroll = item.isChecked();
      returnValue = super.onOptionsItemSelected(item);
    }
    else {
      returnValue = super.onOptionsItemSelected(item);
    }
    
    return returnValue;
  }
  
  /**
   * Clears the flags in the database and rebuilds, which also removes the Favorites header and the
   * star.
   */
  private void ClearFavs() {
    db.ClearFavs();
    RefreshThisActivity();
  }
  
  /**
   * Replaces all three collections and empties both panes before rebuilding, since PrepareABC and
   * PrepareList only add. The adapter reads the listItems field, so the new map takes effect on
   * notifyDataSetChanged, and the list then returns to the top.
   */
  private void RefreshThisActivity() {
    filterABC = null;
    filterABCtoListPosition = null;
    listItems =  null;
    
    listItems = new HashMap<Integer,ListItemData> ();
    filterABC = new ArrayList<String>();
    filterABCtoListPosition = new HashMap<String,Integer>();
    
    abcVertical.removeAllViews();
    abcHorizontal.removeAllViews();
    
    PrepareABC();
    PrepareList();
    lvAdapter.notifyDataSetChanged();
    lvMainList.setSelection(0);
  }      
  
  /**
   * Serves listItems to the ListView with three row layouts: an item, a letter header and the
   * Favorites header.
   */
  public class LVAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_HEADER_FAV = 2;
    
    private LayoutInflater inflater;
    private Context mContext;
    
    public LVAdapter(Context c) {
      inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mContext = c;
    }
    
    @Override
    public int getCount() {
      return listItems.size();
    }
    
    @Override
    public Object getItem(int position) {
      return null;
    }
    
    @Override
    public long getItemId(int position) {
      return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
      ListItemData currentData = listItems.get(position);
      // The Favorites layout is used only for a header at row 0 whose text is Favorites; every
      // other header uses the letter layout.
      if(currentData.isHeader && position==0 && currentData.txt.equals(FAVORITES)) {
        return TYPE_HEADER_FAV;
      }
      else {
        return (currentData.isHeader)?TYPE_HEADER:TYPE_ITEM;
      }
    }
    
    @Override
    public int getViewTypeCount() {
      // Must match the number of types above, so that the ListView only hands back a recycled view
      // of the same type.
      return 3;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      int type = getItemViewType(position);
      
      View retView = convertView;
      
      ListItemData currentData;
      
      TextView tvText;
      
      // A recycled view is reused as is, and only its text is replaced.
      if(convertView==null) {
        switch(type) {
          case TYPE_ITEM:
            retView = inflater.inflate(R.layout.list_item, parent, false);
            break;
            
          case TYPE_HEADER:
            retView = inflater.inflate(R.layout.list_header_item, parent, false);
            break;
            
          case TYPE_HEADER_FAV:
            retView = inflater.inflate(R.layout.list_header_fav, parent, false);
            break;
        }
      }
      
      currentData = listItems.get(position);
      
      tvText = (TextView) retView.findViewById(R.id.tvText);
      // Headers are built with the literal empty author and show txt, which is the letter or
      // Favorites; item rows show the author.
      tvText.setText((currentData.author=="")?currentData.txt:currentData.author);
      return retView;
    }
  }
}
