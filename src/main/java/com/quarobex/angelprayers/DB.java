/*
 * Keeps the prayers in one SQLite table of author, text and a 0/1 favorite flag, and offers the
 * queries the two activities use. open must run before any query, since it creates the helper and
 * sets mDB, and close releases the helper. The first time the database file is made, the helper
 * fills the table from the raw text resource named source. Later openings reuse the stored rows,
 * including their favorite flags.
 */
package com.quarobex.angelprayers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class DB {

  private static final String DB_NAME = "myDB";
  private static final int DB_VERSION = 1;
  private static final String DB_TABLE = "mytable";

  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_AUTHOR = "author";
  public static final String COLUMN_FAV = "fav";
  public static final String COLUMN_TXT = "txt";

  /**
   * _id autoincrements, so each inserted prayer gets its own id, and setFav uses that id as its
   * key.
   */
  private static final String DB_CREATE = "create table " + DB_TABLE + " (" + COLUMN_ID + " integer primary key autoincrement,"
    + COLUMN_AUTHOR + " text," + COLUMN_TXT + " text," + COLUMN_FAV + " integer);";

  private final Context mCtx;

  private DBHelper mDBHelper;
  private SQLiteDatabase mDB;
  
  public DB(Context ctx) {
    mCtx = ctx;
  }

  // открыть подключение
  public void open() {
    mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
    mDB = mDBHelper.getWritableDatabase();
  }

  // закрыть подключение
  public void close() {
    if (mDBHelper!=null) mDBHelper.close();
  }
  
  /**
   * Returns one row per first character of author in the column letter. COLLATE NOCASE makes a and
   * A collapse into one row, and the rows are sorted ascending; ListActivity upper-cases each
   * letter.
   */
  public Cursor getABC() {
    String sqlQuery = "select DISTINCT (substr("+COLUMN_AUTHOR+",1,1) COLLATE NOCASE) AS \"letter\" " +
      "from "+DB_TABLE +" ORDER BY \"letter\" ASC";
    
    return mDB.rawQuery(sqlQuery, null);
  }
  
  // получить все данные из таблицы mytable
  public Cursor getDBData() {
    
    // CASE maps favorite 1 to 0 and everything else to 1, so favorites come first, and each group
    // is then ordered by author ignoring case. Both activities number their rows from this order.
    String sqlQuery = "select * from " + DB_TABLE + " ORDER BY "+
    "CASE "+COLUMN_FAV+" WHEN 1 THEN 0 ELSE 1 END, "+COLUMN_AUTHOR+"  COLLATE NOCASE ASC";
    
    return mDB.rawQuery(sqlQuery, null);
  }
  
  // установить избранную текщую молитву
  public void setFav(Integer val, Integer _id) {
    ContentValues cv = new ContentValues();
    cv.put(COLUMN_FAV, val);
    // Only the row with this _id changes; an id with no row changes nothing.
    mDB.update(DB_TABLE, cv, "_id = ?",new String[]{_id.toString()});
  }
  
  public void ClearFavs() {
    ContentValues cv = new ContentValues();
    cv.put(COLUMN_FAV, 0);
    // Resets every row whose flag is 1.
    mDB.update(DB_TABLE, cv, "fav = ?",new String[]{"1"});
  }
  
  public boolean hasFavs() {
    String sqlQuery = "select count("+COLUMN_ID+") from " + DB_TABLE + " WHERE "+ COLUMN_FAV+" = 1";
    Cursor mCount = mDB.rawQuery(sqlQuery, null);
    // A count query returns exactly one row, so the first row is read without a check.
    mCount.moveToFirst();
    int count = mCount.getInt(0);
    mCount.close();
    return (count > 0);
  }

  private class DBHelper extends SQLiteOpenHelper {
    
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
    }
    
    // создаем таблицу mytable
    public void onCreate(SQLiteDatabase db) {
      // SQLiteOpenHelper calls this when the database file does not exist yet. A read failure,
      // including the null that readRawTextFile returns on IOException, lands in the catch, shows
      // a message and returns before the table is made.
      StringTokenizer txtTokens;
      try {
        String text = readRawTextFile(mCtx, mCtx.getResources().getIdentifier("source", "raw", "com.quarobex.angelprayers") );
        txtTokens = new StringTokenizer(text,"|"); 
      } catch(Exception e) {
        Toast.makeText(mCtx, mCtx.getResources().getString(R.string.resource_reading_error), 
          Toast.LENGTH_SHORT).show();
        return;
      }
      
      db.execSQL(DB_CREATE);
      
      // One ContentValues is reused, and every key is put again on each pass, so no value carries
      // over between rows.
      ContentValues cv = new ContentValues();
      String txt,author;
      StringTokenizer tmpToken;
      while(txtTokens.hasMoreTokens()) {
        // Records are cut at | and each record at ~. For example, Gabriel~Prayer text gives the
        // author Gabriel and the text Prayer text.
        tmpToken = new StringTokenizer(txtTokens.nextToken(),"~");
        author = tmpToken.nextToken();
        
        try {
          txt = tmpToken.nextToken();
        }catch(Exception e){
          txt = author;
          author = "[Nameless]: " + txt;
        }
        
        cv.put(COLUMN_AUTHOR, author.trim());
        cv.put(COLUMN_TXT, txt.trim());
        cv.put(COLUMN_FAV, 0);
        db.insert(DB_TABLE, null, cv);
      }
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){}
    
    /**
     * Reads the resource line by line and adds a newline after each line, so the line breaks
     * inside the prayers are kept; the reader is closed in the finally block.
     */
    private String readRawTextFile(Context ctx, int resId)
    {
      InputStream inputStream = ctx.getResources().openRawResource(resId);
      InputStreamReader inputreader = new InputStreamReader(inputStream);
      BufferedReader buffreader = new BufferedReader(inputreader);
      String line;
      StringBuilder text = new StringBuilder();
  
      try {
        while (( line = buffreader.readLine()) != null) {
          text.append(line);
          text.append('\n');
        }
      } catch (IOException e) {
        return null;
      } finally {
        try { buffreader.close(); } catch (IOException e) {}
      }
      return text.toString();
    }
  }
}
