/*
 * Shows a dialog that lists the rows of the word_eng table, filtered by a category tab bar and a
 * search box, with buttons on each row to look a word up on the web, speak it, or toggle it as a
 * favourite. onCreateView loads favourites from shared preferences and caches all words and
 * categories from the SQLite file, then runs doSearch. After that, each keystroke or tab click
 * re-runs doSearch over the cached AllWordList into resultlist, which ContentViewAdapter draws.
 * Favourites live as a ●-separated string under MyWordBank and are mirrored in mywordlist, which
 * the favourite toggle rewrites and reloads.
 */
package com.sellato.recite;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellato.recite.common.CommonOperation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Locale;

public class AllWordBankFragment extends DialogFragment {
	
	/**
	 * Static, so it spans instances: it is true from onCreate until onDestroy.
	 */
	public static boolean bCreated = false; 
	/**
	 * Current search text. It starts empty, and an empty key matches every row in doSearch.
	 */
	String SearchKey = "";
	EditText et_search;
	Button btn_back;
	TextView tv_summary;
	TextToSpeech tts;
	View m_view;
	ContentViewAdapter contentadapter = new ContentViewAdapter();
	/**
	 * Rows currently shown by ContentViewAdapter, rebuilt on each doSearch call.
	 */
	ArrayList<WordInfo> resultlist = new ArrayList<WordInfo>();
	/**
	 * Every word_eng row, loaded by FetchAllDataFromDB when the view is created; searches filter
	 * this list without going back to the database.
	 */
	ArrayList<WordInfo> AllWordList = new ArrayList<WordInfo>();
	ArrayList<CoutyAreaInfo> allcoutyarealist = new ArrayList<CoutyAreaInfo>();
	ListView listview;
	AsyncTask asynctask = null;
	MenuAdapter menuadapter;
	HListView menubar = null;
	/**
	 * Tab labels. InitCategoryInfo puts the all-words label at index 0, ahead of the word_category
	 * rows.
	 */
	ArrayList<String> categorylist = new ArrayList<String>();
	/**
	 * Index into categorylist of the selected tab; 0 is the all-words label.
	 */
	int ChosenMenuIndex = 0;
	int ChosenSubMenuIndex = 0;
	AdView mAdView;
	Button btn_del;
	/**
	 * Becomes true only after the speech engine initialises with US English available; speaking is
	 * skipped until then.
	 */
	boolean bttsinited = false;
	/**
	 * Favourites parsed from the MyWordBank preference; rows are compared against it by word, type
	 * and desc.
	 */
	ArrayList<WordInfo> mywordlist = new ArrayList<WordInfo>();
	boolean bspinnerfirst = true;

	public void onCreate(Bundle savedInstanceState) {
		bCreated = true;
		super.onCreate(savedInstanceState);
	
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
	{
	    // The title feature has to be requested before the dialog's content is set, which happens
	    // after this method returns the view.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    // A transparent background lets only the inflated layout show.
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
        m_view = inflater.inflate(R.layout.allwordbankfragment, container, false);
    	mLayoutInflater = inflater;
        
    /*ref to UI objects*/
		btn_back = (Button)m_view.findViewById(R.id.btn_back);
		et_search = (EditText)m_view.findViewById(R.id.et_search);
		tv_summary = (TextView) m_view.findViewById(R.id.tv_summary);
		listview = (ListView) m_view.findViewById(R.id.listview_result);
		menubar = (HListView) m_view.findViewById(R.id.listview_menu);
		btn_del = (Button) m_view.findViewById(R.id.btn_del);
	
		btn_back.setOnClickListener(new ClickListener_back());

		tv_summary.setText("共 "+ 0 +" "+" 筆搜尋結果");
    
    
   //text to speech
		tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
	            
					// 0.8 makes speech slower than the normal rate of 1.0.
					tts.setSpeechRate(0.8f);
					int result = tts.setLanguage(Locale.US);
	           
					if (result == TextToSpeech.LANG_MISSING_DATA
	                       || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Log.e("error", "This Language is not supported");	
						bttsinited = false;
	               
					}
					else
					{
						bttsinited = true;
					}
				} else {
					Log.e("error", "Initilization Failed!");	
					
	           
				}			
			}
	});
				
        // SetupAD looks up the ad container inside m_view, so it must run after inflation.
        SetupAD();
        
        // Order matters. Favourites must be loaded before rows are drawn, and doSearch indexes
        // categorylist, so both loads must come before it.
        updateMyWordBank();
        FetchAllDataFromDB();
        InitCategoryInfo();
        doSearch(SearchKey);
        // The watcher is attached after the initial doSearch, so only later edits trigger searches
        // through it.
        et_search.addTextChangedListener(new TextWatcher_search());

   //hide delete button first
        btn_del.setVisibility(View.GONE);
        btn_del.setOnClickListener(new android.view.View.OnClickListener() {         
			@Override
			public void onClick(View v) {
				//clear search text
				et_search.setText("");
			}
      });
        
	//init menu bar
	menuadapter = new MenuAdapter();
	// categorylist has already been filled by InitCategoryInfo, so the tab bar draws one button
	// per category right away.
	menubar.setAdapter(menuadapter);
       
		return m_view;
	}
	
	//update saved mywordbank from shared preference
		void updateMyWordBank()
		{
			//parsing all the words
			String mywordbank = MainActivity.settings.getString("MyWordBank", "");
			// Entries are stored as word●desc●type● repeated. split drops the trailing empty
			// piece, so "a●b●c●" yields three items, which is one entry. An empty preference
			// splits to a single empty item, which the length > 1 test skips, leaving the list
			// empty.
			String[] mystringarray = mywordbank.split("●");
			mywordlist.clear();
			for(int k=0 ; k<mystringarray.length && mystringarray.length > 1; k=k+3)
			{
				WordInfo node = new WordInfo();
				node.word = mystringarray[k];
				node.desc = mystringarray[k+1];
				node.type = mystringarray[k+2];
				// Pronunciation is kept apart from MyWordBank and is keyed by word, desc and type
				// joined with no separator.
				node.pronunciation = CommonOperation.GetPronunciation(getActivity(), node.word+node.desc+node.type);
				mywordlist.add(node);
			}
		}
	
	
	 @Override
	  public void onPause() {
	    // mAdView is created by SetupAD in onCreateView; the banner is paused and resumed along
	    // with the fragment.
	    mAdView.pause();
	    super.onPause();
	  }

	  /** Called when returning to the activity */
	  @Override
	  public void onResume() {
	    mAdView.resume();
	    super.onResume();
	  }


	
	
 	void InitCategoryInfo()
 	{
 		String sqlstring = "select * from word_category";
 		// Each loader opens and closes its own connection to the file at MainActivity.DB_PATH plus
 		// DB_NAME_DST.
 		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(MainActivity.DB_PATH+MainActivity.DB_NAME_DST, null);
 		Cursor cursor = database.rawQuery(sqlstring, null);
 		
 		// With no category rows, categorylist keeps its previous contents.
 		if( cursor.getCount()> 0 )
 		{
 			categorylist.clear();
 			categorylist.add("全部單字");
 			try {
 				while( cursor.moveToNext() )
				{
 				  // Only the first column of each word_category row is used as a label.
 				  String category = cursor.getString(0);
 					categorylist.add(category);
 				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 			
 		}

 		cursor.close();
 		database.close();
 	}
	
	
	void doSearch(String qstr)
	{
		// The adapter is detached while resultlist is cleared and refilled, then set again at the
		// end so the list redraws from the new rows.
		listview.setAdapter(null);
		resultlist.clear();
		
		
		
		// Under the all-words tab the query is matched case-insensitively against word, type and
		// desc, so "AP" matches "apple". An empty query matches every row, since every string
		// contains "".
		if(categorylist.get(ChosenMenuIndex).equals("全部單字"))
		{
			for(int i=0 ; i<AllWordList.size() ; i++)
			{
				if( AllWordList.get(i).word.toLowerCase().contains(qstr.toLowerCase()) || 
					AllWordList.get(i).type.toLowerCase().contains(qstr.toLowerCase()) ||
					AllWordList.get(i).desc.toLowerCase().contains(qstr.toLowerCase())
				  )
				{
					resultlist.add(AllWordList.get(i));
				}
		  }
		}
		else
		{
			for(int i=0 ; i<AllWordList.size() ; i++)
			{
				// Other tabs need an exact, case-sensitive match between the row's type and the
				// tab label, and the query is checked against word and desc only.
				if( AllWordList.get(i).type.equals(categorylist.get(ChosenMenuIndex) )
						&&
					( AllWordList.get(i).word.toLowerCase().contains(qstr.toLowerCase()) || 
					AllWordList.get(i).desc.toLowerCase().contains(qstr.toLowerCase())	
				  ))
				{
					resultlist.add(AllWordList.get(i));
				}
		  }
		}
		
	
		// The count shown is the size of the filtered result, not of AllWordList.
		String totalmessage = "共 "+resultlist.size()+" 筆搜尋結果." ;
		tv_summary.setText(totalmessage);
		
		listview.setAdapter(contentadapter);
	
	}

	void FetchAllDataFromDB()
	{

		AllWordList.clear();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(MainActivity.DB_PATH+MainActivity.DB_NAME_DST, null);
		String sqlstring = "select * from word_eng ";
 		Cursor cursor = database.rawQuery(sqlstring, null);
 		if( cursor.getCount()> 0 )
 		{
 			// Steps exactly getCount rows, turning each into a WordInfo. An empty table leaves
 			// AllWordList empty.
 			for( int k=0 ; k<cursor.getCount() ; k++)
 			{
				cursor.moveToNext();
				// GetWordInfo reads the cursor's current row, so moveToNext must come first.
				WordInfo wordinfo = CommonOperation.GetWordInfo(cursor);
				
				AllWordList.add(wordinfo);
 			}
 		}

 		cursor.close();
 		database.close();
	}
	
	
	
	
	
	/**
	 * Draws the rows of resultlist. Recycled rows come back through convertView, so each text,
	 * visibility and listener is reset on every call.
	 */
	public class ContentViewAdapter extends BaseAdapter {
		
		String iconType;

	    @Override
	    public int getCount() {
	      return resultlist.size();
	    }

	    @Override
	    public Object getItem(int position) {
	      return position;
	    }

	    @Override
	    public long getItemId(int position) {
	      return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if (convertView == null)
	    	{
	    		holder = new ViewHolder();
	    		LayoutInflater inflateLayout = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		    

	    		convertView = inflateLayout.inflate(R.layout.allwordbank_item, null);
	
	        holder.tvWord = (TextView) convertView.findViewById(R.id.tv_word);
	        holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
	        holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
	        holder.tvPronunciation = (TextView) convertView.findViewById(R.id.tv_pronunication);
	        holder.btnTranslate = (Button)convertView.findViewById(R.id.btn_translate); 
	        holder.btnSpeak = (Button)convertView.findViewById(R.id.btn_speak);
	        holder.btnFav = (Button)convertView.findViewById(R.id.btn_fav);
		     
	        // The holder is stored on the row so a reused row skips the findViewById lookups.
	        convertView.setTag(holder);
	       
	        
	    	} else
	    	{
	        holder = (ViewHolder) convertView.getTag();
	    	}
	       
	    	holder.tvWord.setText(resultlist.get(position).word);
	    	holder.tvType.setText(resultlist.get(position).type);
	    	holder.tvDesc.setText(resultlist.get(position).desc);
	    	// Visibility is set both ways because a recycled row may have been hidden for an
	    	// earlier word.
	    	if(resultlist.get(position).pronunciation.equals(""))
	    	{
	    		//hide pronunciation
	    		holder.tvPronunciation.setVisibility(View.GONE);
	    	}
	    	else
	    	{
	    		//show pronunciation
	    		holder.tvPronunciation.setVisibility(View.VISIBLE);
	    		holder.tvPronunciation.setText(resultlist.get(position).pronunciation);
	    	}
	    	
	    	// Listeners are rebuilt on each bind so a recycled row acts on its current word, not
	    	// the one it last showed.
	    	holder.btnTranslate.setOnClickListener(new OnClickListener_translate(resultlist.get(position).word));
	    	holder.btnSpeak.setOnClickListener(new OnClickListener_speak(resultlist.get(position).word));
	    	holder.btnFav.setOnClickListener(new OnClickListener_fav(resultlist.get(position)));
	    	
	    	//show favour button
	    	boolean bfound = false;
	    	// Linear scan of mywordlist. A row counts as a favourite only when word, type and desc
	    	// all match.
	    	for(int i =0;i<mywordlist.size();i++)
	    	{
	    		if(
    				mywordlist.get(i).word.equals(resultlist.get(position).word) && 
    				mywordlist.get(i).type.equals(resultlist.get(position).type) && 
    				mywordlist.get(i).desc.equals(resultlist.get(position).desc)
    			)
	    		{
	    			bfound = true;
	    		}
	    	}
	    	
	    	if(bfound)
	    	{
	    		//show favour
	    		holder.btnFav.setBackgroundResource(R.drawable.ic_love);
	    		
	    	}
	    	else
	    	{
	    		//show not favour
	    		holder.btnFav.setBackgroundResource(R.drawable.ic_nolove);
	    		
	    	}
	    	
	    	
	
	    	
	    	return convertView;
	    }

	    class ViewHolder {
	      TextView tvWord;
	      TextView tvType;
	      TextView tvDesc;
	      TextView tvLeftExtra;
	      TextView tvPronunciation;
	      TextView tv_section;
	      RelativeLayout relativeLayoutLeft;
	      ImageView posterLeft;
	      
		RelativeLayout relativeLayoutRight;
		TextView tvRightWord;
		TextView tvRightType;
		TextView tvRightDesc;
		TextView tvRightPronunciation;
		TextView tvRightExtra;
	      
		Button btnTranslate;
		Button btnSpeak;
		Button btnFav;
	      
	      
		 ImageView posterRight;
	    }
	}
	  
	  
	  
	  
	  	  

	  
		
	@Override
	public void onDestroyView() {
		// Detaching the adapters drops their hold on the old rows before the view goes away. The
		// speech engine is stopped and shut down to release its resources.
		menubar.setAdapter(null);
		listview.setAdapter(null);
		m_view = null;
		
		if(tts != null){
	         tts.stop();
	         tts.shutdown();
	    }
		super.onDestroyView();
	}



	@Override
	public void onDestroy() {
		// Cleared here rather than in onDestroyView, so it stays true while the fragment exists
		// without a view.
		bCreated = false;
		super.onDestroy();
	}


	/**
	 * Converts dp to pixels, rounding to the nearest value. At density 1.5, 3 dp gives 4.5 + 0.5 =
	 * 5.0, which is 5 pixels.
	 */
	public int DPPixels(int dp)
	{
		float scale = getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

	
	/**
	 * Supplies one button per categorylist entry for the horizontal tab bar.
	 */
	public class MenuAdapter extends BaseAdapter {

	    LayoutInflater	inflater ;
	    
	    public MenuAdapter() 
	    {
			super();
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() {
	      return categorylist.size();
	    }

	    @Override
	    public Object getItem(int position) {
	      return position;
	    }

		@Override
		public int getViewTypeCount() 
		{
			// Two view types stop the selected layout from being recycled into an unselected slot,
			// and the reverse.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Only the tab at ChosenMenuIndex is type 1 and gets menu_item_selected.
			if(ChosenMenuIndex==position)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	    @Override
	    public long getItemId(int position) {
	      return position;
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if (convertView == null)
	    	{
	    		holder = new ViewHolder();
	    		
	    		if(getItemViewType(position)==1)
	    		{
	    			convertView = inflater.inflate(R.layout.menu_item_selected, null);
	    			 
	    		}
	    		else
	    		{
	    			convertView = inflater.inflate(R.layout.menu_item, null);
	    		}
	    		
	    		holder.btn = (Button)convertView.findViewById(R.id.button);
	     
	        convertView.setTag(holder);
	    	} else
	    	{
	        holder = (ViewHolder) convertView.getTag();
	    	}
	    	
	    	// Rebinding the listener on every call keeps a recycled button pointing at its current
	    	// position.
	    	holder.btn.setOnClickListener(new OnClickListener_menu(position));
	    	holder.btn.setText(categorylist.get(position));
	    	return convertView;
	    }

	    class ViewHolder {
	      Button btn;
	    }
	}
	
	class OnClickListener_menu implements View.OnClickListener
	{
		int index;
		public OnClickListener_menu(int index)
		{
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already active does nothing.
			if(ChosenMenuIndex!= index)
			{
				ChosenMenuIndex = index;
	  		 	ChosenSubMenuIndex = 0;
	  		 	// notifyDataSetChanged makes getItemViewType run again, so the highlighted layout
	  		 	// moves to the new tab. The text already in the box is kept as the filter.
	  		 	menuadapter.notifyDataSetChanged();
	  		 	SearchKey = et_search.getText().toString();
	  		 	doSearch(SearchKey);
			}
			
		}
		
	}
	
	
	class OnClickListener_translate implements View.OnClickListener
	{
		String word;
		public OnClickListener_translate(String word)
		{
			this.word = word;
		}
		
		@Override
		public void onClick(View v) {
			// Skipped while a WebViewDialogFragment is already created, so repeated taps don't
			// stack dialogs.
			if(WebViewDialogFragment.bCreated==false)
			{
				WebViewDialogFragment webdlg;
				webdlg = new WebViewDialogFragment();
				
				// Only a saved_webdict of "y" picks the first lookup URL; the default "g" or any
				// other value picks the second. Uri.encode escapes the word, so "ice cream"
				// becomes "ice%20cream".
				if( MainActivity.settings.getString("saved_webdict", "g").equals("y") )
				{
					String querystr = "https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p="+Uri.encode(word);
					webdlg.setData( word	,	querystr	);
					webdlg.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
				}
				else
				{
					String querystr = "https://translate.google.com.tw/?hl=zh-TW#en/zh-TW/"+Uri.encode(word);
					webdlg.setData( word	,	querystr	);
					webdlg.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
				}
			}
		}
		
	}
	class OnClickListener_speak implements View.OnClickListener
	{
		String word;
		public OnClickListener_speak(String word)
		{
			this.word = word;
		}
		
		@Override
		public void onClick(View v) {
			ConvertTextToSpeech(word);
		}
		
	}
	
	/**
	 * Toggles the row's word in the MyWordBank favourites, updates the separate pronunciation
	 * store, and redraws the list.
	 */
	class OnClickListener_fav implements View.OnClickListener
	{
		WordInfo wordinfo;
		public OnClickListener_fav(WordInfo wordinfo)
		{
			this.wordinfo = wordinfo;
		}
		
		@Override
		public void onClick(View v) {
			boolean bfound = false;
			for(int i=0;i<mywordlist.size();i++)
			{
				if(mywordlist.get(i).word.equals(wordinfo.word) && 
				   mywordlist.get(i).type.equals(wordinfo.type) && 
				   mywordlist.get(i).desc.equals(wordinfo.desc))
				{
					bfound = true;
				}
			}
			
			if(bfound)
			{
				//remove this word from word back list
				String mywordbank = MainActivity.settings.getString("MyWordBank", "");
				
				// The pattern must match the stored triple exactly, including its trailing ●.
				// Every occurrence that starts an entry is removed.
				String stringtobereplaced = wordinfo.word +"●"+ wordinfo.desc +"●"+ wordinfo.type +"●";
				String mywordbank_tosave = CommonOperation.RemoveEntry(mywordbank, stringtobereplaced);
				MainActivity.settings.edit().putString("MyWordBank", mywordbank_tosave).commit();
				
				//update our dictionary
				CommonOperation.DeletePronunciation(getActivity(), wordinfo.word+wordinfo.desc+wordinfo.type);
				// Reparsing MyWordBank refreshes mywordlist, which getView checks when
				// notifyDataSetChanged redraws the hearts.
				updateMyWordBank();
				
				//refresh to display word already remvoed
				contentadapter.notifyDataSetChanged();
			}
			else
			{
				//add this word to word back list
				String mywordbank = MainActivity.settings.getString("MyWordBank", "");
				
				// New entries are put in front, in the word●desc●type● order that updateMyWordBank
				// reads back. For example, word run, desc to move fast and type verb become
				// "run●to move fast●verb●" ahead of the old string.
				mywordbank = wordinfo.word +"●"+ wordinfo.desc +"●"+ wordinfo.type +"●"+ mywordbank;
				MainActivity.settings.edit().putString("MyWordBank", mywordbank).commit();
				
				//update our dictionary
				CommonOperation.AddPronunciation(getActivity(), wordinfo.word+wordinfo.desc+wordinfo.type, wordinfo.pronunciation);
				updateMyWordBank();
				
				//refresh
				contentadapter.notifyDataSetChanged();
			}
			
		
			
		}
		
	}
	
	/**
	 * Re-runs doSearch over the full cached list on every text change, and shows the clear button
	 * only while the box has text.
	 */
	public class TextWatcher_search implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing through btn_del sets the text to empty, which arrives here, hides the
			// button and lists every row of the current tab.
			SearchKey = et_search.getText().toString();
			if(!SearchKey.equals(""))
			{
				btn_del.setVisibility(View.VISIBLE);
			}
			else
			{
				btn_del.setVisibility(View.GONE);
			}
			
			doSearch(SearchKey);
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**
	 * Closes the fragment by removing it in a fragment transaction, after detaching both adapters.
	 */
	public class ClickListener_back implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			menubar.setAdapter(null);
			listview.setAdapter(null);
			getActivity().getSupportFragmentManager().beginTransaction().remove(AllWordBankFragment.this).commit();
		}
		
	}
	
	
	
	
	class CoutyAreaInfo
	{
		String CoutyName;
		ArrayList<String> CoutyAreas;
	}
	
	LayoutInflater mLayoutInflater;
    /**
     * SetupAD creates a new AdView on each call, so the current one is detached from its parent
     * before a replacement is built.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//re-adjust adview
		View contentFrame = m_view.findViewById(R.id.adviewcontainer);
		RelativeLayout parent = (RelativeLayout) mAdView.getParent();
		parent.removeView(mAdView);
		parent.removeView(contentFrame);
		SetupAD();

    }
    
	  /**
	   * Builds a full-width banner AdView centred in the adviewcontainer layout of m_view, then
	   * requests an ad for it.
	   */
	  void SetupAD(){

			// Create an ad.
		    mAdView = new AdView(getActivity());
		    
		    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    lp.gravity = Gravity.CENTER;
		    mAdView.setLayoutParams(lp);
			
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			
			RelativeLayout al = (RelativeLayout)m_view.findViewById(R.id.adviewcontainer);
			al.addView(mAdView);
			
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}


	  private void ConvertTextToSpeech(String text)
	    {
	    	// Speaks nothing until bttsinited is true, and ignores null or empty text.
	    	if((bttsinited==true))
	    	{
	   	    if((text!=null)&&(!"".equals(text))) {
	   	    	// QUEUE_FLUSH drops whatever is being spoken, so tapping another word interrupts
	   	    	// the previous one.
	   	    	tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	   	    }
	    	}

	    }
	

}
