/*
 * Shows the saved word bank in a dialog as a list, and lets the user add, edit, delete, import,
 * speak, look up and email words. The whole bank lives in one shared preference string under
 * "MyWordBank" as repeated word●desc●type● triples, with the newest entry first. Every change
 * reads that string, rewrites it, commits it, then calls updateWordBank and notifyDataSetChanged
 * so the list matches storage. Pronunciations are stored apart through CommonOperation, keyed by
 * word+desc+type, so any code that renames or removes an entry must also move or delete that key.
 * Import starts a file browser, and its result comes back through onActivityResult.
 */
package com.sellato.recite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.Toast;

import com.sellato.recite.common.CommonOperation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

/**
 * All dialogs, listeners and the adapter below are inner classes, so they share wordnodelist,
 * adapter, tts and the flags on this instance.
 */
public class MyWordBankFragment extends DialogFragment  {
	LayoutInflater minflater;
	/**
	 * The parsed copy of the stored bank, rebuilt from scratch by updateWordBank; the adapter and
	 * the row listeners index into it by position, so it must be rebuilt before
	 * notifyDataSetChanged.
	 */
	ArrayList<WordInfo> wordnodelist = new ArrayList<WordInfo>();	
	View mview;
	ListView listview;
	ContentViewAdapter adapter;
	/**
	 * Set to true only when the speech engine starts and accepts Locale.US; until then
	 * ConvertTextToSpeech does nothing.
	 */
	boolean bttsinited = false;
	
	
	private final int REQUEST_CODE_PICK_DIR = 1;
	/**
	 * The only request code this fragment launches with; it pairs the file browser started from
	 * the import dialog with the import branch of onActivityResult.
	 */
	private final int REQUEST_CODE_PICK_FILE = 2;
	int REQUEST_CODE_PICK_FILE_TO_SAVE_INTERNAL = 634;
	
	public AdView mAdView;
	/**
	 * Static, so other classes can tell whether an instance exists; it is set in onCreate and
	 * cleared in onDestroy.
	 */
	static boolean bCreated;
	/**
	 * When true, the description, type and pronunciation of every row are faded to 10% opacity,
	 * leaving the word itself in full view.
	 */
	boolean bpainted = false;
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		MyWordBankFragment.bCreated = true;		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy ()
	{
		MyWordBankFragment.bCreated = false;
		
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// requestFeature has to run before the dialog window gets its content, which is why it
		// comes at the start of onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		minflater = inflater;
		mview = inflater.inflate(R.layout.mywordbankfragment,container, false);
				
		// SetupAD looks up its container in mview, so it can only run after the layout is
		// inflated.
		SetupAD();
		
		Button btn_cancel = (Button)mview.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the fragment with a transaction; onDestroyView then stops the speech
				// engine.
				getActivity().getSupportFragmentManager().beginTransaction().remove(MyWordBankFragment.this).commit();
				
			}
		});
				
		Button btn_email = (Button)mview.findViewById(R.id.btn_email);
		btn_email.setOnClickListener(new ClickListener_sendbackupemail());
		
		Button btn_paint = (Button)mview.findViewById(R.id.btn_paint);
		btn_paint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the fade mode; getView reads bpainted on every bind, so a refresh is
				// enough to apply it to all visible rows.
				if ( bpainted)
				{
					bpainted = false;					
				}
				else
				{
					bpainted = true;
				}
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}		
				
			}
		});
		
		
		
		SetupAddWordDialog();
		
						
		// Fills wordnodelist before the adapter is created below, so the first layout pass already
		// has the rows.
		updateWordBank();

		// Speech init runs asynchronously; the speak buttons stay silent until onInit sets
		// bttsinited.
		tts = new TextToSpeech(getActivity(), new OnInitListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {

					// A rate below 1.0 speaks slower than normal.
					tts.setSpeechRate(0.8f);
					int result = tts.setLanguage(Locale.US);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Log.e("error", "This Language is not supported");
						bttsinited = false;
					} else {
						bttsinited = true;
					}

				} else
					Log.e("error", "Initilization Failed!");

			}});		
		
		listview = (ListView)mview.findViewById(R.id.listview);			
		adapter = new ContentViewAdapter();		
		// The adapter reads wordnodelist directly, so there is no separate data set to keep in
		// sync.
		listview.setAdapter(adapter);
		
		return mview;
	}

	TextToSpeech tts;

	@SuppressWarnings("deprecation")
	void SetupAddWordDialog()
	{
		Button btn_add = (Button)mview.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				View dialoglayout=minflater.inflate(R.layout.addworddialog, null);        						
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());        						
                builder.setView(dialoglayout);
				builder.setTitle("新增自訂單字");
				builder.setIcon(R.drawable.ic_launcher);
				final EditText et_name = (EditText)dialoglayout.findViewById(R.id.et_name);
				final EditText et_desc = (EditText)dialoglayout.findViewById(R.id.et_desc);
				final EditText et_pronounce = (EditText)dialoglayout.findViewById(R.id.et_pronounce);					   						        						
		        builder.setPositiveButton("新增", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialogInterface, int i) {
						String name = et_name.getText().toString();		
						// ● is the field separator in the stored string, so any ● the user types
						// is swapped for ◎ to keep the triples aligned.
						name = name.replace("●", "◎");
						String desc = et_desc.getText().toString();
						desc = desc.replace("●", "◎");
						String pronounce = et_pronounce.getText().toString();
						pronounce = pronounce.replace("●", "◎");
						 
						// A name and a description are both required; pronunciation may be empty,
						// and an empty one just hides that row's pronunciation line.
						if (name.equals("") || desc.equals(""))
						{
							Toast.makeText(getActivity(), "請輸入單字名稱與單字說明", Toast.LENGTH_SHORT).show();
							return;
						}
						String mywordbank = MainActivity.settings.getString("MyWordBank", "");
						// An empty store splits into one empty token, so the tokens.length > 1
						// guard skips the scan when there are no entries yet.
						String[] tokens = mywordbank.split("●");
    					boolean bfound = false;
    					for (int k =0;k<tokens.length && tokens.length > 1;k+=3)
    					{    							
							// A duplicate means the same name and description at an entry start;
							// the type is not compared, so a word already in the bank under
							// another type also blocks the add.
							if (name.equals(tokens[k]) && desc.equals(tokens[k+1]))
							{
								bfound = true;
								break;
							}    								
    					}
    					if (!bfound)
    					{
    						// Prepends, so the new word shows first; for example adding cat/貓 to
    						// "dog●狗●自訂單字●" gives "cat●貓●自訂單字●dog●狗●自訂單字●".
    						mywordbank = name+"●"+desc+"●"+"自訂單字"+"●"+mywordbank; 
    						MainActivity.settings.edit().putString("MyWordBank", mywordbank).commit();
    						// The pronunciation key is the plain concatenation name+desc+type, the
    						// same key that updateWordBank, edit and delete use.
    						CommonOperation.AddPronunciation(getActivity(), name+desc+"自訂單字", pronounce);
    						Toast.makeText(getActivity(), "已將單字"+name+"存入我的單字庫", Toast.LENGTH_SHORT).show();
    						

    						updateWordBank();
    						adapter.notifyDataSetChanged();
    					}
    					else
    					{
    						Toast.makeText(getActivity(), "單字"+name+"已存在我的單字庫", Toast.LENGTH_SHORT).show();
    					}
    										        					
		            }
		        });
		        // Import goes through a confirmation dialog, then a format explanation dialog, and
		        // only then opens the file browser.
		        builder.setNeutralButton("從檔案匯入", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder warningBuilder = new AlertDialog.Builder(getActivity());
						warningBuilder.setIcon(R.drawable.ic_launcher);
						warningBuilder.setTitle("單字卡檔案匯入功能");
						warningBuilder.setMessage("單字卡檔案匯入功能 是一項進階功能，建議使用前請先備份單字庫。請確定是否仍要使用該功能?");
						warningBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {							
								
								AlertDialog.Builder formatBuilder = new AlertDialog.Builder(getActivity());																								
						        formatBuilder.setTitle("匯入格式說明");
						        formatBuilder.setMessage("要匯入的單字卡檔案，其編碼格式需使用utf-8編碼格式，檔案內容格式範例為每個單字一行，每行的格式為：\n單字名稱●單字說明●單字音標●\n\n "
														+"用戶可從電子郵件備份信內取得您所製作的單字檔案供匯入使用。\n\n"
														+"範例檔案內容如下：\n"
														+"單字名稱●單字說明●單字音標●\n"
														+"單字名稱2●單字說明2●單字音標2●\n"
														+"單字名稱3●單字說明3●單字音標3●\n"
														+"單字名稱4●單字說明4●單字音標4●"														
														);
						        formatBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						            @Override
						            public void onClick(DialogInterface dialogInterface, int i) {						            	
						            	Toast.makeText(getActivity(), "請選擇要匯入的單字卡檔案", Toast.LENGTH_SHORT).show();
						            	
										Intent fileExploreIntent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION",
												null,
												getActivity(),
												FileBrowserActivity.class
												);
										// Started from the fragment rather than the activity, so
										// the chosen path comes back to this fragment's
										// onActivityResult under REQUEST_CODE_PICK_FILE.
										startActivityForResult(
												fileExploreIntent,
												REQUEST_CODE_PICK_FILE
												);
										
						            }
						        });
						        formatBuilder.show();						        	
								
							}});
						warningBuilder.setNegativeButton("取消", null);							
						warningBuilder.show();						
		            }
		        });                        
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialogInterface, int i) {
		            }
		        });                        
		        builder.show();

				 
				
			}
		});
	}
	
	/**
	 * Parses the stored string three tokens at a time into WordInfo nodes and looks up each
	 * pronunciation; it also toasts when the bank is empty.
	 */
	void updateWordBank()
	{
		String mywordbank = MainActivity.settings.getString("MyWordBank", "");
		// split drops trailing empty strings, so the final ● of the last entry yields no extra
		// token; for example "cat●貓●自訂單字●" becomes three tokens and one node.
		String[] tokens = mywordbank.split("●");
		wordnodelist.clear();
		for (int k =0;k<(tokens.length) && tokens.length > 1;k+=3)
		{
			WordInfo node = new WordInfo();
			node.word = tokens[k];
			node.desc = tokens[k+1];
			node.type = tokens[k+2];
			node.pronunciation = CommonOperation.GetPronunciation(getActivity(), node.word+node.desc+node.type);
			wordnodelist.add(node);
		}
		// Shows a toast every time an empty bank is loaded, including after the last word is
		// deleted.
		if (wordnodelist.size() == 0 )
		{
			Toast.makeText(getActivity(), "我的單字庫目前沒有單字", Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	public void onDestroyView() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroyView();
	}	
	
	/**
	 * Ignores the request when the engine is not ready or the text is empty, so a tap before init
	 * completes does nothing.
	 */
	private void ConvertTextToSpeech(String text) {
		if (bttsinited == true)
		{
			if (text == null || "".equals(text)) {
				return;
			}		
	
			// QUEUE_FLUSH drops anything still being spoken, so rapid taps speak only the last
			// word.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}	
	

	/**
	 * Presents wordnodelist one row per entry; getItem and getItemId both return the position
	 * itself.
	 */
	public class ContentViewAdapter extends BaseAdapter  {
		String iconType;

		@Override
		public int getCount() {
			return wordnodelist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mywordbankitem, null);	

				
				holder.tv_word = (TextView)convertView.findViewById(R.id.tv_word);
				holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
				holder.tv_pronunciation = (TextView)convertView.findViewById(R.id.tv_pronunication);
				holder.btn_speak = (Button)convertView.findViewById(R.id.btn_speak);
				holder.btn_translate = (Button)convertView.findViewById(R.id.btn_translate);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Both branches set alpha, because a recycled row may still carry the fade from its
			// previous bind.
			if (bpainted)
			{
				holder.tv_desc.setAlpha(0.1f);
				holder.tv_type.setAlpha(0.1f);
				holder.tv_pronunciation.setAlpha(0.1f);
			}
			else
			{
				holder.tv_desc.setAlpha(1.0f);
				holder.tv_type.setAlpha(1.0f);
				holder.tv_pronunciation.setAlpha(1.0f);
			}
				
				holder.tv_word.setText(wordnodelist.get(position).word);
				holder.tv_desc.setText(wordnodelist.get(position).desc);
				holder.tv_type.setText(wordnodelist.get(position).type);
			// Words with no stored pronunciation collapse that line with GONE instead of showing
			// it empty.
			if (wordnodelist.get(position).pronunciation.equals(""))
			{
				holder.tv_pronunciation.setVisibility(View.GONE);
			}
			else
			{
				holder.tv_pronunciation.setVisibility(View.VISIBLE);
				holder.tv_pronunciation.setText(wordnodelist.get(position).pronunciation);
			}	
			
			
			// New listeners are set on every bind, because a recycled view would otherwise keep
			// the position of the row it showed before.
			holder.btn_translate.setOnClickListener(new OnClickListener_translate(position));
			holder.btn_speak.setOnClickListener(new OnClickListener_speak(position));	
			final WordInfo wordInfo = wordnodelist.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only words typed 自訂單字 can be edited, and deleting them also clears their
					// pronunciation; other types get a delete-only dialog.
					if (wordInfo.type.equals("自訂單字"))
					{
						AlertDialog.Builder warningBuilder = new AlertDialog.Builder(
								getActivity())
								.setIcon(R.drawable.ic_launcher)
								.setTitle("瘋狂背單字")
								.setMessage("已記住單字\"" + wordInfo.word + "\"，進行刪除？");
						warningBuilder
						.setPositiveButton(
								"刪除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,	int which) {										

										String mywordbank = MainActivity.settings.getString("MyWordBank", "");
										// Every occurrence of this triple that starts an entry is
										// removed, so identical entries are deleted together.
										String deletetoken = wordInfo.word+"●"+wordInfo.desc+"●"+wordInfo.type+"●";
										mywordbank = CommonOperation.RemoveEntry(mywordbank, deletetoken);
										MainActivity.settings.edit().putString("MyWordBank", mywordbank).commit();
										
										// The pronunciation key is built from the old triple, so
										// it must be deleted here or it would remain orphaned.
										CommonOperation.DeletePronunciation(getActivity(), wordInfo.word+wordInfo.desc+wordInfo.type);
										Toast.makeText(
												getActivity(),
												"已刪除",
												Toast.LENGTH_SHORT).show();
										updateWordBank();
    									adapter.notifyDataSetChanged();
									}
								});
						// Edit reuses the add layout, filled with the current values.
						warningBuilder.setNeutralButton("修改", new DialogInterface.OnClickListener() {									
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								View dialoglayout=minflater.inflate(R.layout.addworddialog, null);        						
				                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());        						
				                builder.setView(dialoglayout);
								builder.setTitle("修改自訂單字");
								builder.setIcon(R.drawable.ic_launcher);
								final EditText et_name = (EditText)dialoglayout.findViewById(R.id.et_name);
								final EditText et_desc = (EditText)dialoglayout.findViewById(R.id.et_desc);	
								final EditText et_pronounce = (EditText)dialoglayout.findViewById(R.id.et_pronounce);
								et_name.setText(wordInfo.word);
								et_desc.setText(wordInfo.desc);
								// The pronunciation is read again from storage rather than from
								// wordInfo.pronunciation, using the same word+desc+type key.
								String pronounce = CommonOperation.GetPronunciation(getActivity(), wordInfo.word+wordInfo.desc+wordInfo.type);
								et_pronounce.setText(pronounce);
								
						        builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {
						            @Override
						            public void onClick(DialogInterface dialogInterface, int i) {
										String name = et_name.getText().toString();	
										// The same ● to ◎ swap as in add, so edited text cannot
										// break the triple format.
										name = name.replace("●", "◎");	
										String desc = et_desc.getText().toString();
										desc = desc.replace("●", "◎");
										String pronounce = et_pronounce.getText().toString();
										pronounce = pronounce.replace("●", "◎");
										 
										if (name.equals("") || desc.equals(""))
										{
											Toast.makeText(getActivity(), "請輸入單字名稱與單字說明", Toast.LENGTH_SHORT).show();
											return;
										}
										
										String mywordbank = MainActivity.settings.getString("MyWordBank", "");

										String before_str =wordInfo.word+"●"+wordInfo.desc+"●"+wordInfo.type+"●";
										
										// The old entry and its pronunciation are removed before
										// the new one is written, so a changed name or description
										// cannot leave the old key behind.
										mywordbank = CommonOperation.RemoveEntry(mywordbank, before_str);	
										
										CommonOperation.DeletePronunciation(getActivity(), wordInfo.word+wordInfo.desc+wordInfo.type);
										
			    						// The edited word is prepended as a fresh entry, so it
			    						// moves to the top; unlike add, no duplicate check runs
			    						// here.
			    						mywordbank = name+"●"+desc+"●"+"自訂單字"+"●"+mywordbank; 
			    						MainActivity.settings.edit().putString("MyWordBank", mywordbank).commit();
			    						CommonOperation.AddPronunciation(getActivity(), name+desc+"自訂單字", pronounce);
			    						Toast.makeText(getActivity(), "已將單字"+name+"存入我的單字庫", Toast.LENGTH_SHORT).show();			    						

			    						updateWordBank();
			    						adapter.notifyDataSetChanged();			    						
										 
						            }
						        });	
						        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						            @Override
						            public void onClick(DialogInterface dialogInterface, int i) {}
						        });
								
								builder.show();
							
							}									
						});
						warningBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();									
						
					}
					else
					{
						// For other types only the bank entry is removed; no DeletePronunciation
						// call is made on this path.
						AlertDialog.Builder warningBuilder = new AlertDialog.Builder(
								getActivity())
								.setIcon(R.drawable.ic_launcher)
								.setTitle("瘋狂背單字")
								.setMessage("已記住單字\"" + wordInfo.word + "\"，進行刪除？");
						warningBuilder
						.setPositiveButton(
								"刪除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,	int which) {
										
										String mywordbank = MainActivity.settings.getString("MyWordBank", "");
										String deletetoken = wordInfo.word+"●"+wordInfo.desc+"●"+wordInfo.type+"●";
										mywordbank = CommonOperation.RemoveEntry(mywordbank, deletetoken);
										MainActivity.settings.edit().putString("MyWordBank", mywordbank).commit();
										Toast.makeText(
												getActivity(),
												"已刪除",
												Toast.LENGTH_SHORT).show();
										updateWordBank();
    									adapter.notifyDataSetChanged();
									}
								});
						warningBuilder
						.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,	int which) {
									}
								}).show();	
					}
				}
			});            
			
			return convertView;
		}

		class ViewHolder {
			TextView tv_section;
			ImageView posterA,posterB;
			TextView tv_word;
			TextView tv_desc;
			TextView tv_type;
			TextView tv_pronunciation;
			Button btn_speak;
			Button btn_translate;
			RelativeLayout relativelayoutA,relativelayoutB;
		}
	}	
	

	/**
	 * Keeps the row position from bind time and speaks that node's word when tapped.
	 */
	class OnClickListener_speak implements OnClickListener {
		int pos;

		public OnClickListener_speak(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			ConvertTextToSpeech(wordnodelist.get(pos).word);
		}
	}
	
	/**
	 * Opens the tapped word in a WebViewDialogFragment, using Yahoo search or Google Translate
	 * depending on a setting.
	 */
	class OnClickListener_translate implements OnClickListener {
		int pos;

		public OnClickListener_translate(int pos) {
			this.pos = pos;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {			
			// Skips the tap while a web dialog already exists, so quick taps cannot stack several
			// of them.
			if ( WebViewDialogFragment.bCreated )
			{
				return;
			}

			WebViewDialogFragment fragment = new WebViewDialogFragment();					
			
	        // Defaults to "g"; any stored value other than "y" falls through to Google Translate.
	        String saved_webdict = MainActivity.settings.getString("saved_webdict", "g");

	        if ( saved_webdict.equals("y"))
	        {
				// Uri.encode escapes the word so spaces or non-ASCII characters form a valid query
				// in the URL.
				fragment.setData(wordnodelist.get(pos).word, "https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p="+Uri.encode(wordnodelist.get(pos).word));
	            fragment.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
	        }
	        else
	        {
				fragment.setData(wordnodelist.get(pos).word, "https://translate.google.com.tw/?hl=zh-TW#en/zh-TW/"+Uri.encode(wordnodelist.get(pos).word));
	            fragment.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
	        }
		}
	}		
	@SuppressWarnings("deprecation")
	void SetupAD()
	{
		// Builds a banner ad in code and adds it to the adviewcontainer in the inflated layout, so
		// it needs mview.
		mAdView = new AdView(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mAdView.setLayoutParams(layoutParams);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		
		RelativeLayout adviewcontainer = (RelativeLayout)mview.findViewById(R.id.adviewcontainer);
		adviewcontainer.addView(mAdView);       
		
		AdRequest adRequest = new AdRequest.Builder().build();		
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);        
	}
	
	/**
	 * Builds one HTML block for the readable export: word, pronunciation, description, type and
	 * two lookup links, with the word placed in the URLs as is.
	 */
	String buildWordInfoString(WordInfo info)
	{
		
		String res="";
		res += "單字： <b>"+info.word+"</b><br>";
		res += "音標： "+CommonOperation.GetPronunciation(getActivity(), info.word+info.desc+info.type)+"<br>";
		res += "說明： "+info.desc+"<br>";
		res += "類別： "+info.type+"<br>";
		res += "Google翻譯： "+"<a href='https://translate.google.com.tw/?hl=zh-TW#en/zh-TW/"+info.word+"'>"+"https://translate.google.com.tw/?hl=zh-TW#en/zh-TW/"+info.word+"</a>"+"<br>";
		res += "Yahoo!字典： "+"<a href='https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p="+info.word+"'>"+"https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p="+info.word+"</a>"+"<br>";
		return res;
	}
	
	/**
	 * Produces one line in exactly the word●desc●pronunciation● format that the import parser
	 * reads back, with CRLF line ends that readLine strips on import.
	 */
	String buildCustomWordInfoString(WordInfo info)
	{
		String res="";
		res += info.word+"●"+info.desc+"●"+CommonOperation.GetPronunciation(getActivity(), info.word+info.desc+info.type)+"●\r\n";
		return res;
	}
	

	/**
	 * Puts the whole bank into the email body: a readable HTML list, then the import-format lines
	 * between slash rulers for copying.
	 */
	void DoWriteEMAIL()
	{
		

		
		String body = "<html><meta charset=\"UTF-8\"><body>";		
		// The count comes from wordnodelist, so it matches the list last parsed by updateWordBank.
		body += "<b>我的單字庫資訊如下，共有 "+Integer.toString(wordnodelist.size())+" 筆單字： </b><br><br><br>";
		
		for (int k =0;k<wordnodelist.size();k++)
		{
			body += buildWordInfoString(wordnodelist.get(k));
			body += "<br><br><br>";
		}
		
		body += "供匯入使用的檔案內容如下，可將以下/////間的內容複製後，以utf-8編碼格式將之儲存到另一個文字檔案，供之後匯入單字卡使用 </b><br>//////////////////////////////////////<br>";

		
		for (int k =0;k<wordnodelist.size();k++)
		{
			body += buildCustomWordInfoString(wordnodelist.get(k));
			body += "<br>";
		}		
		
		body += "//////////////////////////////////////<br><br>";

		body += "-----------------<br>" + "By <a href='"+"https://play.google.com/store/apps/details?id=com.sellato.recite"+"'>"+"瘋狂背單字"+"</a><br>";
		body += "https://play.google.com/store/apps/details?id=com.sellato.recite<br>";
		
		body += "</body></html>";  
		
		File filelocation = new File("/sdcard/mywordfile.html");
		Uri path = Uri.fromFile(filelocation);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "瘋狂背單字 - 我的單字庫");
		// Html.fromHtml turns the markup into styled text, since EXTRA_TEXT carries no HTML of its
		// own.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  Html.fromHtml(body));

		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}
	
	/**
	 * Writes a readable HTML file and an import-format text file to the external storage root,
	 * then emails both as attachments with a short body.
	 */
	void DoWriteEMAIL2()
	{
		
		String content4show = "<html><meta charset=\"UTF-8\"><body>";
		
		for (int k=0;k<wordnodelist.size();k++)
		{
			// Numbers entries from 1 in list order, which puts the newest word first.
			content4show += "("+(k+1)+")<br>";						
			content4show += buildWordInfoString(wordnodelist.get(k));
			content4show += "<br><br>";
		}
		
		content4show += "</body></html>";
		
		// Stops before the email if either file fails to write; writeToFile has already told the
		// user.
		if (!writeToFile(content4show, "WordList.html")) return;
		
		String content4export = "";
		
		for (int k =0;k<wordnodelist.size();k++)
		{
			content4export += buildCustomWordInfoString(wordnodelist.get(k));
		}		
		
		if (!writeToFile(content4export, "FormattedList.txt")) return;
		

		// ACTION_SEND_MULTIPLE with an EXTRA_STREAM list is needed to attach more than one file.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// The paths are rebuilt the same way writeToFile builds them, so they point at the files
		// just written.
		File fileIn = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WordList.html");
		Uri u = Uri.fromFile(fileIn);
		uris.add(u);
		fileIn = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "FormattedList.txt");
		u = Uri.fromFile(fileIn);
		uris.add(u);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);		
		
		String body = "<html><meta charset=\"UTF-8\"><body>";		
		body += "<b>我的單字庫，共有 "+Integer.toString(wordnodelist.size())+" 筆單字，請見下列說明： </b><br><br><br>";
		
		body += "(1) 供閱讀使用的單字庫檔案請見附件："+"<b>WordList.html</b><br><br>";

		body += "(2) 供匯入使用的單字庫檔案請見附件："+ "<b>FormattedList.txt</b><br><br>";

		body += "-----------------<br>" + "By <a href='"+"https://play.google.com/store/apps/details?id=com.sellato.recite"+"'>"+"瘋狂背單字"+"</a><br>";
		body += "https://play.google.com/store/apps/details?id=com.sellato.recite<br>";
		
		body += "</body></html>";  

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "瘋狂背單字 - 我的單字庫");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  Html.fromHtml(body));

		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}		

	
	/**
	 * The backup button asks for confirmation and then runs DoWriteEMAIL2.
	 */
	public class ClickListener_sendbackupemail implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks the in-memory list, so an empty bank never reaches the file writing.
			if (wordnodelist.size() == 0)
			{
				Toast.makeText(getActivity(), "目前沒有單字收藏", Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		    dialog.setTitle("瘋狂背單字");
		    dialog.setMessage("將我的單字庫以電子郵件寄送？ \n\n(可用於備份單字庫資料，以免因非預期因素導致單字庫資料遺失)");
		    dialog.setIcon(R.drawable.ic_launcher);

		    dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialogInterface, int i) {
						DoWriteEMAIL2();											
						
		            }
		    });
		    
		    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialogInterface, int i) {
		            }
		    });	    

		    dialog.show();		    	
									
		}
	}
	
	/**
	 * Overwrites the named file at the external storage root in UTF-8. A failed write is told to
	 * the user and returns false, so no email is sent with a missing attachment.
	 */
	private boolean writeToFile(String data, String filename) {
		  try {
			    File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+filename);
			    // createNewFile does nothing when the file exists; the stream opened next
			    // truncates it, so old content is replaced.
			    myFile.createNewFile();
			    FileOutputStream fOut = new FileOutputStream(myFile);
			    OutputStreamWriter myOutWriter = 
			                            new OutputStreamWriter(fOut, "UTF-8");			    
			    myOutWriter.append(data);
			 
			    myOutWriter.close();
			 
			    fOut.close();
			    return true;
			  } catch (Exception e) {
				Toast.makeText(getActivity(), "備份檔案寫入失敗", Toast.LENGTH_SHORT).show();
				return false;
			}}	
	/**
	 * Handles results from the file browser; only the file branch changes data, and the directory
	 * branch just reports the path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// We have to check request code to determine what action should be performed
		switch(requestCode) {
			// No code shown launches the browser with this request code; this branch only toasts
			// the path it gets back.
			case REQUEST_CODE_PICK_DIR:
				// Directory picker finished
				if(resultCode == getActivity().RESULT_OK) {
					String newDir = data.getStringExtra(
							"ua.com.vassiliev.androidfilebrowser.directoryPathRet"
							);
					Toast.makeText(
							getActivity(), 
							"Received DIRECTORY path from file browser:\n"+newDir, 
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(),"Received NO result from file browser",
							Toast.LENGTH_LONG).show();
				}

				break;

			// Import: read the file, check the separator count, then add every triple not already
			// in the bank as a 自訂單字 word with its pronunciation.
			case REQUEST_CODE_PICK_FILE:
				// File picker finished
				if(resultCode == getActivity().RESULT_OK) {
					// The returned extra contains the full path to the chosen file
					String newFile = data.getStringExtra(
							"ua.com.vassiliev.androidfilebrowser.filePathRet"
							);
					
					
					// The extra is read only when resultCode is RESULT_OK, so a cancelled pick
					// skips the import entirely.
					File file = new File(newFile);
					StringBuilder text = new StringBuilder();

					// A file that cannot be read leaves the bank unchanged and is told to the user.
					try {
						BufferedReader br = new BufferedReader(new FileReader(file));
						String line;

						// Lines are joined with no separator, which works because each valid line
						// ends with ●; for example "a●b●c●" and "d●e●f●" join into six fields.
						while ((line = br.readLine()) != null) {
						    text.append(line);
						}
						br.close();
					
						Character c = '●';
						int counter = 0;
						for (int i = 0; i < text.toString().length(); i++) {
						    if (text.toString().charAt(i) == c) {
						        counter++;
						    }
						}
						
						// Every entry has three separators, so a count of zero or one not
						// divisible by 3 is rejected before anything is written; for example 6
						// passes and 5 fails.
						if ( counter == 0 || counter % 3 != 0)
						{
							Toast.makeText(getActivity(), "匯入格式錯誤", Toast.LENGTH_SHORT).show();
							return;
						}
						String [] tokens = text.toString().split("●");
						String mywordbank = MainActivity.settings.getString("MyWordBank", "");

						// Each entry is word●desc●pronunciation●; only entries not yet in the word bank are added
						for (int k =0;k+2<tokens.length && tokens.length > 1;k+=3)
						{    							
							// Adding ● in front of the bank and around the match makes it hit only
							// whole fields at an entry start, so a word that appears inside
							// another description does not count.
							if ( ("●"+mywordbank).contains("●"+tokens[k]+"●"+tokens[k+1]+"●"+"自訂單字"+"●") == false)
							{
								boolean bfound = false;
								// A second check against the loaded list matches name and
								// description under any type, so imported words never duplicate
								// existing ones of other categories.
								for (int t =0;t<wordnodelist.size();t++)
								{
									if ( wordnodelist.get(t).word.equals(tokens[k]) && wordnodelist.get(t).desc.equals(tokens[k+1]) )
									{
										bfound = true;
										break;
									}
								}
								if (bfound == false)
								{
									// The third field becomes the pronunciation under the new
									// entry's key, and the type is always 自訂單字 whatever the file
									// held.
									mywordbank = tokens[k]+"●"+tokens[k+1]+"●"+"自訂單字"+"●"+mywordbank;
									CommonOperation.AddPronunciation(getActivity(), tokens[k]+tokens[k+1]+"自訂單字", tokens[k+2]);
								}
							}			
						}
						
						// All imported entries are committed in one write after the loop, so a
						// failed read before this point leaves storage unchanged.
						MainActivity.settings.edit().putString("MyWordBank", mywordbank).commit();		
						
						updateWordBank();
	    				adapter.notifyDataSetChanged();
	    				
	    				Toast.makeText(getActivity(), "匯入作業完成", Toast.LENGTH_SHORT).show();
					}
					catch (IOException e) {
						Toast.makeText(getActivity(), "檔案讀取失敗", Toast.LENGTH_SHORT).show();
					}
				}
				break;

		}
		// The parent is called after handling, including for request codes this switch does not
		// match.
		super.onActivityResult(requestCode, resultCode, data);
	}    
	
	
}
