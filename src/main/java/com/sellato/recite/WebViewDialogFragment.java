package com.sellato.recite;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dictionary dialog: shows the word and loads the dictionary page given by setData.
 */
public class WebViewDialogFragment extends DialogFragment {
	/**
	 * True from onCreate until onDestroy, so that only one dictionary dialog is open at a time.
	 */
	public static boolean bCreated = false;
	String word = "";
	String url = "";

	public void setData(String word, String url) {
		this.word = word;
		this.url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		bCreated = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		bCreated = false;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View mview = inflater.inflate(R.layout.webviewdialogfragment, container, false);

		TextView tv_word = (TextView) mview.findViewById(R.id.tv_word);
		tv_word.setText(word);

		WebView webview = (WebView) mview.findViewById(R.id.webview);
		// The dictionary pages need JavaScript, and links stay inside the dialog.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);

		Button btn_back = (Button) mview.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(WebViewDialogFragment.this).commit();
			}
		});
		return mview;
	}
}
