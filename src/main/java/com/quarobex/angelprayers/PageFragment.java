/*
 * Shows one page of text with an optional author line. newInstance copies a page number and a
 * ListItemData's fav, _id, txt and author into the argument bundle. onCreate reads them back into
 * fields, and onCreateView builds the view from those fields. Because the data lives in the
 * arguments, a fragment rebuilt by the framework shows the same content.
 */
package com.quarobex.angelprayers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class PageFragment extends Fragment{
	
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    static final String ARGUMENT_PAGE_FAV = "arg_page_fav";
    static final String ARGUMENT_PAGE_ID = "arg_page_id";
    static final String ARGUMENT_PAGE_TXT = "arg_page_txt";
    static final String ARGUMENT_PAGE_AUTHOR = "arg_page_author";
    
    int pageNumber;
    Integer fav;
    Integer _id;
    String txt;
    String author;


	/**
	 * PageData.fav and PageData._id must be non-null, since putInt unboxes them.
	 */
	static PageFragment newInstance(int page, ListItemData PageData) {
		PageFragment pageFragment = new PageFragment();
	    Bundle arguments = new Bundle();
	    arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
	    arguments.putInt(ARGUMENT_PAGE_FAV, PageData.fav);
	    arguments.putInt(ARGUMENT_PAGE_ID, PageData._id);	    
	    arguments.putString(ARGUMENT_PAGE_TXT, PageData.txt);	    
	    arguments.putString(ARGUMENT_PAGE_AUTHOR, PageData.author);	    
	    pageFragment.setArguments(arguments);
	    return pageFragment;		
	}	

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        fav = getArguments().getInt(ARGUMENT_PAGE_FAV);
        _id = getArguments().getInt(ARGUMENT_PAGE_ID);
        txt = getArguments().getString(ARGUMENT_PAGE_TXT);
        author = getArguments().getString(ARGUMENT_PAGE_AUTHOR);
}

    
    
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) { 
		//получаем layout во фрагмент из файла book_page
		View view = inflater.inflate(R.layout.book_page, null); 	
		//фоновый цвет
	    if (pageNumber%2 > 0){
	    	// Page 3 gives 3%2 = 1 and gets the odd color, while page 4 gives 0 and gets white. A
	    	// negative odd number gives -1 and also gets white.
	    	view.setBackgroundColor(getResources().getColor(R.color.odd_page_color));
	    } else {
	    	view.setBackgroundColor(getResources().getColor(R.color.white_color));
	    }
		//Текст
	    final TextView tvMainText = (TextView)view.findViewById(R.id.mainText); 
		tvMainText.setText(this.txt);
		//Автор
		if (!this.author.equals("")) {
			// The author view keeps its layout's default visibility unless the author is
			// non-empty. The author must be non-null for the equals check.
			final TextView tvTextAuthor = (TextView)view.findViewById(R.id.TextAuthor); 
			tvTextAuthor.setVisibility(View.VISIBLE);
			tvTextAuthor.setText(this.author);
		}
		
		//Активация скролинга для совсем маленьких экранов
		final CustomScrollView myScrollView = (CustomScrollView) view.findViewById(R.id.myScroll);
		ViewTreeObserver observer = myScrollView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        // This runs on every global layout pass and needs the scroll view to have a first
		        // child. For example, a 400-pixel view holding 520 pixels of content gives -120,
		        // so scrolling is enabled. A 400-pixel view holding 300 pixels disables it.
		        int viewHeight = myScrollView.getMeasuredHeight();
		        int contentHeight = myScrollView.getChildAt(0).getHeight();
		        if (viewHeight-contentHeight<0) {
		            myScrollView.setEnableScrolling(true);
		        }
		        else {
		            myScrollView.setEnableScrolling(false);
		        }
		    }
		});
		
		
	    return view; 
	    } 

}
