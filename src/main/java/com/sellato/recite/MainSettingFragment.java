/*
 * Builds the app's main settings screen. The fragment's view holds an ad, a row that opens the
 * personal word bank, a row that opens a settings dialog, and a toggle that starts or stops
 * BackgroundService with its alarm. Persistent state lives in the shared preferences at
 * MainActivity.settings: the toggle and its row write AlarmEnabled, and the dialog writes the
 * word-source switches, the two timing values and the display choices. onCreateView must run
 * first, because it inflates the view, builds the overlay-permission dialog and creates the ad
 * view that onPause and onResume use. On each resume, on API 23 and above, the fragment checks the
 * draw-over-other-apps permission and offers the system setting if it is missing; the outcome
 * comes back through onActivityResult.
 */
package com.sellato.recite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sellato.recite.common.CommonOperation;
import com.sellato.recite.common.MyUtility;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Fragment whose inner listener classes read its fields as shared state, so those listeners only
 * work once onCreateView has set the views.
 */
public class MainSettingFragment extends Fragment {
	/**
	 * Inflated view kept as a field so that SetupAD and later lookups can reach it after
	 * onCreateView returns.
	 */
	View mview;
	LayoutInflater minflater;
	/**
	 * The three clickable rows on the main screen, which open the word bank, open the settings
	 * dialog and toggle the service.
	 */
	LinearLayout ll_mywordbank, ll_setting, ll_service;
	/**
	 * Mirrors the saved AlarmEnabled flag; it is set from preferences in onCreateView and read by
	 * both service listeners.
	 */
	ToggleButton tbtn_alarm;
	/**
	 * Fallbacks used when preferences hold no window_frequency or window_duration, so a first open
	 * of the dialog shows 30 and 7.
	 */
	int DEFAULT_FREQUENCY = 30, DEFAULT_DURATION = 7;
	/**
	 * Working copies of the two timing values, overwritten from preferences when the dialog opens
	 * and from the text fields when the user saves.
	 */
	int window_frequency = DEFAULT_FREQUENCY, window_duration = DEFAULT_DURATION;
	/**
	 * Created by SetupAD in onCreateView and then paused and resumed with the fragment.
	 */
	public AdView mAdView;
	/**
	 * Request code that tags the overlay-permission settings screen, so onActivityResult can
	 * recognise its result among others.
	 */
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	/**
	 * Built once per view in onCreateView and reused, so repeated resumes check isShowing on one
	 * instance instead of stacking new dialogs.
	 */
	AlertDialog topalertdialog;

	// ////////初始化word bank level分類參數////////
	boolean blevel1, blevel2, blevel3;

	// ///////////////////////////////////////訂製superactivitytoast///////////////////////////////////////
	/**
	 * Title: My OnClickWrapper.<br/>
	 * Description: A {@link com.github.johnpersano.supertoasts.util.OnClickWrapper} that shows a
	 * short toast when the toast is clicked.<br/>
	 * 
	 */
	private OnClickWrapper onClickWrapper = new OnClickWrapper("onclickwrapper_one",
			new SuperToast.OnClickListener() {
				@Override
				public void onClick(final View view, final Parcelable token) {
					// Runs when a toast from showSuperToast is tapped and shows a second, very
					// short blue toast on top.
					final SuperToast superToast = new SuperToast(view.getContext());
					superToast.setText("onClick!");
					superToast.setDuration(SuperToast.Duration.VERY_SHORT);
					superToast.setBackground(SuperToast.Background.BLUE);
					superToast.setTextColor(Color.WHITE);
					superToast.show();
				}
			});

	/**
	 * Title: My OnDismissWrapper.<br/>
	 * Description: A {@link com.github.johnpersano.supertoasts.util.OnDismissWrapper} that shows a
	 * short toast when the toast is dismissed.<br/>
	 * 
	 */
	private OnDismissWrapper onDismissWrapper = new OnDismissWrapper("ondismisswrapper_one",
			new SuperToast.OnDismissListener() {
				@Override
				public void onDismiss(final View view) {
					final SuperToast superToast = new SuperToast(view.getContext());
					superToast.setText("onDismiss!");
					superToast.setDuration(SuperToast.Duration.VERY_SHORT);
					superToast.setBackground(SuperToast.Background.RED);
					superToast.setTextColor(Color.WHITE);
					superToast.show();
				}
			});

	// ///////////////////////////////////////訂製dialog///////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view must be inflated before SetupAD is called below, because SetupAD finds the ad
		// container through mview.
		minflater = inflater;
		mview = inflater.inflate(R.layout.mainsettingfragment, container, false);
		// The permission dialog is only built here, not shown; onResume, which follows view
		// creation, decides whether to show it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("APP所需權限未開啟");
        builder.setMessage("APP需要開啟'允許在其他應用程式上層繪製內容'的權限，才能顯示單字卡視窗，立即前前往設定？");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		// The package URI opens the overlay setting for this app directly. Starting it
        		// from the fragment routes the result to this fragment's onActivityResult with
        		// OVERLAY_PERMISSION_REQ_CODE.
        		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        				Uri.parse("package:" + getActivity().getPackageName()));
        		startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        	}});
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        	// Declining only warns that word-card windows will not appear; while the permission is
        	// still missing, the dialog is offered again on the next resume.
        	public void onClick(DialogInterface dialog, int id) {
        		Toast.makeText(getActivity(), "單字卡視窗所需權限未開啟，單字卡視窗將無法顯示",
        				Toast.LENGTH_LONG).show();
        	}});
        topalertdialog = builder.create();
        
        SetupAD();

		ll_mywordbank = (LinearLayout) mview.findViewById(R.id.ll_mywordbank);
		ll_setting = (LinearLayout) mview.findViewById(R.id.ll_setting);
		ll_service = (LinearLayout) mview.findViewById(R.id.ll_service);
		ll_mywordbank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static bCreated flag on MyWordBankFragment is checked first, so a tap while
				// that dialog already exists opens no second copy.
				if (!MyWordBankFragment.bCreated) {
					MyWordBankFragment dialog = new MyWordBankFragment();
					dialog.show(getActivity().getSupportFragmentManager(), "MyWordBankFragment");
				}
				
			}
		});

		// Each tap builds a new settings dialog whose controls are filled from the current
		// preferences.
		ll_setting.setOnClickListener(new OnClickListener_settingdialog());

		// ///////////////////////////////////////初始化toggleButton///////////////////////////////////////
		tbtn_alarm = (ToggleButton) mview.findViewById(R.id.tbtn_alarm);
		// Brings the toggle, alarm and service in line with the saved AlarmEnabled flag. Its
		// default is false, so a first run starts with everything stopped.
		boolean bAlarmEnabled = MainActivity.settings.getBoolean("AlarmEnabled", false);
		if (!bAlarmEnabled) {
			tbtn_alarm.setChecked(false);
			CommonOperation.CancelAlarm(getActivity()); 
			try{
				// Any exception from stopping the service is caught and ignored, so building the
				// view carries on either way.
				getActivity().stopService(new Intent(getActivity(), BackgroundService.class));
			} catch (Exception e) {
					
			}
		} else {
			tbtn_alarm.setChecked(true);
			// The saved frequency is loaded into the field, but the alarm below is set with a
			// fixed 5000. The saved frequency only reaches SetAlarm through the dialog's setup
			// button.
			window_frequency = MainActivity.settings.getInt("window_frequency", DEFAULT_FREQUENCY);
			CommonOperation.SetAlarm(getActivity(), 5000); 
			try{
				// Starting is wrapped in the same catch-all as stopping, so a failed start does
				// not stop the view from being returned.
				getActivity().startService(new Intent(getActivity(), BackgroundService.class));
			} catch (Exception e) {
				
			}
		}
	
		// The row inverts the toggle itself, while the toggle's own click arrives after it has
		// already changed state; both paths end in the same start or stop steps.
		ll_service.setOnClickListener(new OnClickListener_service_inverse());
		tbtn_alarm.setOnClickListener(new OnClickListener_service());

		return mview;
	}
	
	/**
	 * Shows the prebuilt dialog only when it is not already on screen, so several resumes while
	 * the permission is missing still show a single copy.
	 */
	private void requestDrawOverlays() {
        if(!topalertdialog.isShowing()) {
            topalertdialog.show();
        }
    }
	
	// ///////////////////////////////////////程式內的訊息備註///////////////////////////////////////
	public void showSuperToast(String strMsg) {
		// Shows a blue, fading, medium-length message tied to the current activity. Tapping it
		// fires onClickWrapper, which adds a very short extra toast.
		final SuperActivityToast superActivityToast = new SuperActivityToast(getActivity(),
				SuperToast.Type.STANDARD);
		superActivityToast.setAnimations(SuperToast.Animations.FADE);
		superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
		superActivityToast.setBackground(SuperToast.Background.BLUE);
		superActivityToast.setTextSize(SuperToast.TextSize.MEDIUM);
		superActivityToast.setOnClickWrapper(onClickWrapper);
		superActivityToast.setText(strMsg);
		superActivityToast.show();
	}
	
	// ///////////////////////////////////////setting dialog///////////////////////////////////////
	class OnClickListener_settingdialog implements View.OnClickListener {
		/**
		 * Builds a fresh dialog on each tap, fills every control from MainActivity.settings and
		 * wires two separate save buttons: the word-level button stores only the checkbox set, and
		 * the setup button stores timing and display choices. Nothing is written until one of them
		 * is pressed, and neither closes the dialog.
		 */
		public void onClick(View v) {
			final Dialog settingDialog = new Dialog(getActivity());
			settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			settingDialog.setContentView(R.layout.settingdialog);
			// With a transparent background only the layout's own background is drawn,
			// without the default dialog frame.
			settingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			// There is one checkbox per word source: the personal bank, three levels, toefl,
			// toeic_1 through toeic_34, festival and frequencyphrase, 41 in all. Each box's id
			// matches the preference key it reads and writes.
			Button btn_wordlevel = (Button) settingDialog.findViewById(R.id.setup_wordlevel);
			CheckBox cb_mywordbank = (CheckBox) settingDialog.findViewById(R.id.cb_mywordbank);
			CheckBox cb_wordlevel1 = (CheckBox) settingDialog.findViewById(R.id.cb_wordlevel1);
			CheckBox cb_wordlevel2 = (CheckBox) settingDialog.findViewById(R.id.cb_wordlevel2);
			CheckBox cb_wordlevel3 = (CheckBox) settingDialog.findViewById(R.id.cb_wordlevel3);
			CheckBox cb_toefl = (CheckBox) settingDialog.findViewById(R.id.cb_toefl);
			CheckBox cb_toeic_1 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_1);
			CheckBox cb_toeic_2 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_2);
			CheckBox cb_toeic_3 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_3);
			CheckBox cb_toeic_4 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_4);
			CheckBox cb_toeic_5 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_5);
			CheckBox cb_toeic_6 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_6);
			CheckBox cb_toeic_7 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_7);
			CheckBox cb_toeic_8 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_8);
			CheckBox cb_toeic_9 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_9);
			CheckBox cb_toeic_10 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_10);
			CheckBox cb_toeic_11 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_11);
			CheckBox cb_toeic_12 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_12);
			CheckBox cb_toeic_13 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_13);
			CheckBox cb_toeic_14 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_14);
			CheckBox cb_toeic_15 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_15);
			CheckBox cb_toeic_16 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_16);
			CheckBox cb_toeic_17 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_17);
			CheckBox cb_toeic_18 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_18);
			CheckBox cb_toeic_19 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_19);
			CheckBox cb_toeic_20 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_20);
			CheckBox cb_toeic_21 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_21);
			CheckBox cb_toeic_22 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_22);
			CheckBox cb_toeic_23 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_23);
			CheckBox cb_toeic_24 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_24);
			CheckBox cb_toeic_25 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_25);
			CheckBox cb_toeic_26 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_26);
			CheckBox cb_toeic_27 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_27);
			CheckBox cb_toeic_28 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_28);
			CheckBox cb_toeic_29 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_29);
			CheckBox cb_toeic_30 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_30);
			CheckBox cb_toeic_31 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_31);
			CheckBox cb_toeic_32 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_32);
			CheckBox cb_toeic_33 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_33);
			CheckBox cb_toeic_34 = (CheckBox) settingDialog.findViewById(R.id.cb_toeic_34);
			CheckBox cb_festival = (CheckBox) settingDialog.findViewById(R.id.cb_festival);
			CheckBox cb_frequencyphrase = (CheckBox) settingDialog.findViewById(R.id.cb_frequencyphrase);
			Button btn_all = (Button) settingDialog.findViewById(R.id.btn_all);
			// The button is set to GONE, so its listener below only runs if the button is made
			// visible.
			btn_all.setVisibility(View.GONE);
			btn_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AllWordBankFragment.bCreated) {
						AllWordBankFragment dialog = new AllWordBankFragment();
						dialog.show(getActivity().getSupportFragmentManager(), "SearchVendorFragment");
					}
				}
			});
			// Declared final because the setup button's listener reads both fields when it runs,
			// after this method has returned.
			final EditText edit_duration = (EditText) settingDialog.findViewById(R.id.edit_duration);
			final EditText edit_frequency = (EditText) settingDialog.findViewById(R.id.edit_frequency);
			
			// ///////////////////////////////////////btn cancel main///////////////////////////////////////
			Button btn_setup = (Button) settingDialog.findViewById(R.id.btn_setup);
			// Cancel only closes the dialog. Changes not saved through either save button are
			// lost, because the next open rebuilds every control from preferences.
			Button btn_cancel = (Button) settingDialog.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (settingDialog != null) {
						settingDialog.dismiss();
					}
				}
			});
			
			// /////////設定checkbox////////////////////////////////////////////////////////////////////////////////////////
			cb_mywordbank.setChecked(MainActivity.settings.getBoolean("mywordbank", true));
			// Every key defaults to true, so on a first open all 41 sources show as ticked.
			cb_wordlevel1.setChecked(MainActivity.settings.getBoolean("wordlevel1", true));
			cb_wordlevel2.setChecked(MainActivity.settings.getBoolean("wordlevel2", true));
			cb_wordlevel3.setChecked(MainActivity.settings.getBoolean("wordlevel3", true));
			cb_toefl.setChecked(MainActivity.settings.getBoolean("toefl", true));
			cb_toeic_1.setChecked(MainActivity.settings.getBoolean("toeic_1", true));
			cb_toeic_2.setChecked(MainActivity.settings.getBoolean("toeic_2", true));
			cb_toeic_3.setChecked(MainActivity.settings.getBoolean("toeic_3", true));
			cb_toeic_4.setChecked(MainActivity.settings.getBoolean("toeic_4", true));
			cb_toeic_5.setChecked(MainActivity.settings.getBoolean("toeic_5", true));
			cb_toeic_6.setChecked(MainActivity.settings.getBoolean("toeic_6", true));
			cb_toeic_7.setChecked(MainActivity.settings.getBoolean("toeic_7", true));
			cb_toeic_8.setChecked(MainActivity.settings.getBoolean("toeic_8", true));
			cb_toeic_9.setChecked(MainActivity.settings.getBoolean("toeic_9", true));
			cb_toeic_10.setChecked(MainActivity.settings.getBoolean("toeic_10", true));
			cb_toeic_11.setChecked(MainActivity.settings.getBoolean("toeic_11", true));
			cb_toeic_12.setChecked(MainActivity.settings.getBoolean("toeic_12", true));
			cb_toeic_13.setChecked(MainActivity.settings.getBoolean("toeic_13", true));
			cb_toeic_14.setChecked(MainActivity.settings.getBoolean("toeic_14", true));
			cb_toeic_15.setChecked(MainActivity.settings.getBoolean("toeic_15", true));
			cb_toeic_16.setChecked(MainActivity.settings.getBoolean("toeic_16", true));
			cb_toeic_17.setChecked(MainActivity.settings.getBoolean("toeic_17", true));
			cb_toeic_18.setChecked(MainActivity.settings.getBoolean("toeic_18", true));
			cb_toeic_19.setChecked(MainActivity.settings.getBoolean("toeic_19", true));
			cb_toeic_20.setChecked(MainActivity.settings.getBoolean("toeic_20", true));
			cb_toeic_21.setChecked(MainActivity.settings.getBoolean("toeic_21", true));
			cb_toeic_22.setChecked(MainActivity.settings.getBoolean("toeic_22", true));
			cb_toeic_23.setChecked(MainActivity.settings.getBoolean("toeic_23", true));
			cb_toeic_24.setChecked(MainActivity.settings.getBoolean("toeic_24", true));
			cb_toeic_25.setChecked(MainActivity.settings.getBoolean("toeic_25", true));
			cb_toeic_26.setChecked(MainActivity.settings.getBoolean("toeic_26", true));
			cb_toeic_27.setChecked(MainActivity.settings.getBoolean("toeic_27", true));
			cb_toeic_28.setChecked(MainActivity.settings.getBoolean("toeic_28", true));
			cb_toeic_29.setChecked(MainActivity.settings.getBoolean("toeic_29", true));
			cb_toeic_30.setChecked(MainActivity.settings.getBoolean("toeic_30", true));
			cb_toeic_31.setChecked(MainActivity.settings.getBoolean("toeic_31", true));
			cb_toeic_32.setChecked(MainActivity.settings.getBoolean("toeic_32", true));
			cb_toeic_33.setChecked(MainActivity.settings.getBoolean("toeic_33", true));
			cb_toeic_34.setChecked(MainActivity.settings.getBoolean("toeic_34", true));
			cb_festival.setChecked(MainActivity.settings.getBoolean("festival", true));
			cb_frequencyphrase.setChecked(MainActivity.settings.getBoolean("frequencyphrase", true));

			btn_wordlevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					// Refuses to save when every box is clear. When at least one box is ticked,
					// all 41 keys are rewritten, so a box that was unticked stores false instead
					// of keeping its old value.
					if (cb_mywordbank.isChecked() || cb_wordlevel1.isChecked()
							|| cb_wordlevel2.isChecked() || cb_wordlevel3.isChecked() || cb_toefl.isChecked()
							|| cb_toeic_1.isChecked() || cb_toeic_2.isChecked() || cb_toeic_3.isChecked()
							|| cb_toeic_4.isChecked() || cb_toeic_5.isChecked() || cb_toeic_6.isChecked()
							|| cb_toeic_7.isChecked() || cb_toeic_8.isChecked() || cb_toeic_9.isChecked()
							|| cb_toeic_10.isChecked() || cb_toeic_11.isChecked() || cb_toeic_12.isChecked()
							|| cb_toeic_13.isChecked() || cb_toeic_14.isChecked() || cb_toeic_15.isChecked()
							|| cb_toeic_16.isChecked() || cb_toeic_17.isChecked() || cb_toeic_18.isChecked()
							|| cb_toeic_19.isChecked() || cb_toeic_20.isChecked() || cb_toeic_21.isChecked()
							|| cb_toeic_22.isChecked() || cb_toeic_23.isChecked() || cb_toeic_24.isChecked()
							|| cb_toeic_25.isChecked() || cb_toeic_26.isChecked() || cb_toeic_27.isChecked()
							|| cb_toeic_28.isChecked() || cb_toeic_29.isChecked() || cb_toeic_30.isChecked()
							|| cb_toeic_31.isChecked() || cb_toeic_32.isChecked() || cb_toeic_33.isChecked()
							|| cb_toeic_34.isChecked() || cb_festival.isChecked() || cb_frequencyphrase.isChecked()) {
						// Each key gets its own edit and synchronous commit, written one after
						// another before the confirmation toast.
						MainActivity.settings.edit().putBoolean("mywordbank", cb_mywordbank.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("wordlevel1", cb_wordlevel1.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("wordlevel2", cb_wordlevel2.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("wordlevel3", cb_wordlevel3.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toefl", cb_toefl.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_1", cb_toeic_1.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_2", cb_toeic_2.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_3", cb_toeic_3.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_4", cb_toeic_4.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_5", cb_toeic_5.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_6", cb_toeic_6.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_7", cb_toeic_7.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_8", cb_toeic_8.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_9", cb_toeic_9.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_10", cb_toeic_10.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_11", cb_toeic_11.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_12", cb_toeic_12.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_13", cb_toeic_13.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_14", cb_toeic_14.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_15", cb_toeic_15.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_16", cb_toeic_16.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_17", cb_toeic_17.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_18", cb_toeic_18.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_19", cb_toeic_19.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_20", cb_toeic_20.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_21", cb_toeic_21.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_22", cb_toeic_22.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_23", cb_toeic_23.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_24", cb_toeic_24.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_25", cb_toeic_25.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_26", cb_toeic_26.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_27", cb_toeic_27.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_28", cb_toeic_28.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_29", cb_toeic_29.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_30", cb_toeic_30.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_31", cb_toeic_31.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_32", cb_toeic_32.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_33", cb_toeic_33.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("toeic_34", cb_toeic_34.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("festival", cb_festival.isChecked()).commit();
						MainActivity.settings.edit().putBoolean("frequencyphrase", cb_frequencyphrase.isChecked()).commit();						
						Toast.makeText(getActivity(), "設定完成", Toast.LENGTH_SHORT).show();
					} else {
						// Nothing is written on this path, so preferences keep the set that was
						// last saved.
						Toast.makeText(getActivity(), "請至少選擇一項", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// ///////////////////////////////////////window duration and frequency///////////////////////////////////////
			window_frequency = MainActivity.settings.getInt("window_frequency", DEFAULT_FREQUENCY);
			// Reading with defaults and writing the values straight back makes both keys exist
			// once the dialog has opened; on a fresh install, 30 and 7 are stored even if the user
			// then cancels.
			window_duration = MainActivity.settings.getInt("window_duration", DEFAULT_DURATION);
			MainActivity.settings.edit().putInt("window_frequency", window_frequency).commit();
			MainActivity.settings.edit().putInt("window_duration", window_duration).commit();
			// The fields show plain decimal numbers, which the setup button parses back with
			// Integer.parseInt.
			edit_duration.setText(Integer.toString(window_duration));
			edit_frequency.setText(Integer.toString(window_frequency));

			// ///////////////////////////////////////word window text size///////////////////////////////////////
			final Spinner sp_txtsize = (Spinner) settingDialog.findViewById(R.id.sp_txtsize);
			// The chosen label itself is stored, so a saved value must match one of these three
			// strings exactly; a missing or unknown value selects the middle item.
			String[] txtsize = new String[] { "小", "中", "大" };
			ArrayAdapter<String> txtListadapter = new ArrayAdapter<String>(getActivity(),
					R.layout.myspinner, txtsize);
			sp_txtsize.setAdapter(txtListadapter);
			// Defaults to the middle label, which the else branch below also selects.
			String saved_windowtxtsize = MainActivity.settings.getString("saved_windowtxtsize", "中");
			txtListadapter.setDropDownViewResource(R.layout.myspinner);
			if (saved_windowtxtsize.equals("小")) {
				sp_txtsize.setSelection(0);
			} else if (saved_windowtxtsize.equals("大")) {
				sp_txtsize.setSelection(2);
			} else {
				sp_txtsize.setSelection(1);
			}
			sp_txtsize.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sp_txtsize.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// ///////////////////////////////////////changing about the notification///////////////////////////////////////
			final Spinner sp_shownotification = (Spinner) settingDialog.findViewById(R.id.sp_shownotification);
			// The two values are stored as typed here; at save time, hide also cancels the current
			// notification.
			String[] shownotification = new String[] { "show", "hide" };
			ArrayAdapter<String> shownotificationadapter = new ArrayAdapter<String>(getActivity(),
					R.layout.myspinner, shownotification);
			sp_shownotification.setAdapter(shownotificationadapter);
			// Only an exact show selects the first item; any other stored value selects hide.
			String saved_shownotification = MainActivity.settings.getString("saved_shownotification", "show");
			shownotificationadapter.setDropDownViewResource(R.layout.myspinner);
			if (saved_shownotification.equals("show")) {
				sp_shownotification.setSelection(0);
			} else {
				sp_shownotification.setSelection(1);
			}
			sp_shownotification.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sp_shownotification.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// ///////////////////////////////////////word window web dict///////////////////////////////////////
			final Spinner sp_webdict = (Spinner) settingDialog.findViewById(R.id.sp_webdict);
			String[] webdict = new String[] { "Google", "Yahoo!" };
			ArrayAdapter<String> webdictadapter = new ArrayAdapter<String>(getActivity(),
					R.layout.myspinner, webdict);
			sp_webdict.setAdapter(webdictadapter);
			// A one-letter code is stored instead of the label: only y selects the second item,
			// and anything else, including the default g, selects the first.
			String saved_webdict = MainActivity.settings.getString("saved_webdict", "g");
			webdictadapter.setDropDownViewResource(R.layout.myspinner);
			if (saved_webdict.equals("y")) {
				sp_webdict.setSelection(1);
			} else {
				sp_webdict.setSelection(0);
			}
			sp_webdict.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sp_webdict.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// ///////////////////////////////////////color of word window///////////////////////////////////////
			final Spinner sp_windowcolor = (Spinner) settingDialog.findViewById(R.id.sp_windowcolor);
			// The eight labels sit at positions 0 to 7, which must stay aligned with the save
			// chain in the setup listener. A saved value outside this list matches no branch
			// below, so no setSelection is called and the spinner stays on its first item.
			String[] windowcolor = new String[] { "藍", "紅", "綠", "橘", "黑", "紫", "灰", "自動" };
			ArrayAdapter<String> colorListadapter = new ArrayAdapter<String>(getActivity(),
					R.layout.myspinner, windowcolor);
			sp_windowcolor.setAdapter(colorListadapter);
			// Defaults to the first label, so on a first open the lookup below lands on position
			// 0.
			String saved_windowcolor = MainActivity.settings.getString("saved_windowcolor", "藍");
			colorListadapter.setDropDownViewResource(R.layout.myspinner);
			if (saved_windowcolor.equals("藍")) {
				sp_windowcolor.setSelection(0);
			} else if (saved_windowcolor.equals("紅")) {
				sp_windowcolor.setSelection(1);
			} else if (saved_windowcolor.equals("綠")) {
				sp_windowcolor.setSelection(2);
			} else if (saved_windowcolor.equals("橘")) {
				sp_windowcolor.setSelection(3);
			} else if (saved_windowcolor.equals("黑")) {
				sp_windowcolor.setSelection(4);
			} else if (saved_windowcolor.equals("紫")) {
				sp_windowcolor.setSelection(5);
			} else if (saved_windowcolor.equals("灰")) {
				sp_windowcolor.setSelection(6);
			} else if (saved_windowcolor.equals("自動")) {
				sp_windowcolor.setSelection(7);
			}
			
			

			
			sp_windowcolor.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sp_windowcolor.setSelection(position);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// ///////////////////////////////////////自動唸單字///////////////////////////////////////
			final Spinner sp_autovoice = (Spinner) settingDialog.findViewById(R.id.sp_autovoice);
			// Two labels, off at position 0 and on at position 1; the stored value is the label
			// text.
			String[] autovoice = new String[] { "關閉", "開啟" };
			ArrayAdapter<String> autovoiceListadapter = new ArrayAdapter<String>(getActivity(),
					R.layout.myspinner, autovoice);
			sp_autovoice.setAdapter(autovoiceListadapter);
			// A saved value that matches neither label leaves the spinner on its first item, which
			// is the same as the default.
			String saved_autovoice = MainActivity.settings.getString("saved_autovoice", "關閉");
			autovoiceListadapter.setDropDownViewResource(R.layout.myspinner);
			if (saved_autovoice.equals("關閉")) {
				sp_autovoice.setSelection(0);
			} else if (saved_autovoice.equals("開啟")) {
				sp_autovoice.setSelection(1);
			}
			sp_autovoice.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					sp_autovoice.setSelection(position);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			
			// ///////////////////////////////////////btn setup///////////////////////////////////////
			btn_setup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both fields must parse as integers before anything is stored. An
							// empty, non-numeric or out-of-int entry shows the seconds prompt and
							// returns, so the spinner choices from this press are not saved
							// either. parseInt accepts any signed int, so whatever parses is
							// stored as typed.
							try {
								window_frequency = Integer.parseInt(edit_frequency.getText().toString());
								window_duration = Integer.parseInt(edit_duration.getText().toString());
							} catch (NumberFormatException e) {
								Toast.makeText(getActivity(), "請輸入秒數", Toast.LENGTH_SHORT).show();
								return;
							}
							// The two timing values are committed before the alarm check, so the
							// alarm below and later reads see the new numbers.
							MainActivity.settings.edit().putInt("window_frequency", window_frequency).commit();
							MainActivity.settings.edit().putInt("window_duration", window_duration).commit();
							// The alarm is only rescheduled while the service is on, with the
							// value scaled by 1000, so the default 30 is passed as 30000. When the
							// service is off, the new frequency just stays in preferences.
							boolean bAlarmEnabled = MainActivity.settings.getBoolean("AlarmEnabled", false);
							if (bAlarmEnabled) {
								CommonOperation.SetAlarm(getActivity(), window_frequency * 1000);
							}
							// Positions map back to the codes that are read when the dialog opens:
							// 0 to g and 1 to y.
							if (sp_webdict.getSelectedItemPosition() == 0) {
								MainActivity.settings.edit().putString("saved_webdict", "g").commit();
							} else if (sp_webdict.getSelectedItemPosition() == 1) {
								MainActivity.settings.edit().putString("saved_webdict", "y").commit();
							}

						
							// Writes the label at the chosen position, the reverse of the lookup
							// done when the dialog opened; position 3, for example, stores the
							// fourth label.
							if (sp_windowcolor.getSelectedItemPosition() == 0) {
								MainActivity.settings.edit().putString("saved_windowcolor", "藍").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 1) {
								MainActivity.settings.edit().putString("saved_windowcolor", "紅").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 2) {
								MainActivity.settings.edit().putString("saved_windowcolor", "綠").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 3) {
								MainActivity.settings.edit().putString("saved_windowcolor", "橘").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 4) {
								MainActivity.settings.edit().putString("saved_windowcolor", "黑").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 5) {
								MainActivity.settings.edit().putString("saved_windowcolor", "紫").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 6) {
								MainActivity.settings.edit().putString("saved_windowcolor", "灰").commit();
							} else if (sp_windowcolor.getSelectedItemPosition() == 7) {
								MainActivity.settings.edit().putString("saved_windowcolor", "自動").commit();
							}
							
							// Stores the text-size label for the selected position, reversing the
							// lookup in which an unknown value fell back to the middle item.
							if (sp_txtsize.getSelectedItemPosition() == 0) {
								MainActivity.settings.edit().putString("saved_windowtxtsize", "小").commit();
							} else if (sp_txtsize.getSelectedItemPosition() == 1) {
								MainActivity.settings.edit().putString("saved_windowtxtsize", "中").commit();
							} else if (sp_txtsize.getSelectedItemPosition() == 2) {
								MainActivity.settings.edit().putString("saved_windowtxtsize", "大").commit();
							}		
							
							// Choosing hide cancels any notification immediately. Choosing show
							// only records the choice, and the bar appears the next time the
							// service is started from the toggle or its row.
							if (sp_shownotification.getSelectedItemPosition() == 0) {
								MainActivity.settings.edit().putString("saved_shownotification", "show").commit();
							} else if (sp_shownotification.getSelectedItemPosition() == 1) {
								MainActivity.settings.edit().putString("saved_shownotification", "hide").commit();
								CommonOperation.cancelNotification(getActivity());
							}
							
							// Stores the auto-voice label at the chosen position, the inverse of
							// the lookup made at open.
							if (sp_autovoice.getSelectedItemPosition() == 0) {
								MainActivity.settings.edit().putString("saved_autovoice", "關閉").commit();
							} else if (sp_autovoice.getSelectedItemPosition() == 1) {
								MainActivity.settings.edit().putString("saved_autovoice", "開啟").commit();
							}
							
							
							
							// After saving, the keyboard is hidden and focus leaves both number
							// fields; the dialog itself stays open.
							MyUtility.HideKeyboard(getActivity());
							Toast.makeText(getActivity(), "設定完成", Toast.LENGTH_SHORT).show();
							edit_duration.clearFocus();
							edit_frequency.clearFocus();
						}
					});
			// The dialog is shown only after every control has been filled and wired, so it first
			// appears with the saved values.
			settingDialog.show();
		}
	}
	// ///////////////////////////////////////ll service click///////////////////////////////////////
	class OnClickListener_service_inverse implements View.OnClickListener {
		/**
		 * Makes a tap anywhere on the service row behave like a tap on the toggle. It inverts the
		 * toggle first and then reads the new state. The branches below repeat
		 * OnClickListener_service and must be changed in step with it.
		 */
		public void onClick(View v) {
			boolean inversecheck = tbtn_alarm.isChecked();
			tbtn_alarm.setChecked(!inversecheck);
			if (tbtn_alarm.isChecked()) {
				// Starting sets the alarm with a fixed 5000, shows a confirmation toast, adds the
				// notification bar only if the saved choice is show, records AlarmEnabled so the
				// next onCreateView restarts the service, and starts BackgroundService.
				CommonOperation.SetAlarm(getActivity(), 5000);
				showSuperToast("服務啟動");
				// 啟動通知列服務
				if (MainActivity.settings.getString("saved_shownotification", "show").equals("show")) {
					CommonOperation.SetupNotificationBar(getActivity());
				}
				MainActivity.settings.edit().putBoolean("AlarmEnabled", true).commit();
				getActivity().startService(new Intent(getActivity(), BackgroundService.class));
			} else {
				// Stopping undoes each start step in turn: the alarm, the notification, the saved
				// flag and then the service.
				CommonOperation.CancelAlarm(getActivity());
				CommonOperation.cancelNotification(getActivity());
				MainActivity.settings.edit().putBoolean("AlarmEnabled", false).commit();
				getActivity().stopService(new Intent(getActivity(), BackgroundService.class));
			}
		}
	}

	// ///////////////////////////////////////toggle button click///////////////////////////////////////
	class OnClickListener_service implements View.OnClickListener {
		/**
		 * The ToggleButton has already flipped by the time its click listener runs, so isChecked
		 * gives the state the user just chose.
		 */
		public void onClick(View v) {
			if (tbtn_alarm.isChecked()) {
				CommonOperation.SetAlarm(getActivity(), 5000);
				showSuperToast("服務啟動");
				
				// 啟動通知列服務
				if (MainActivity.settings.getString("saved_shownotification", "show").equals("show")) {
					CommonOperation.SetupNotificationBar(getActivity());
				}
				// Saving AlarmEnabled as true is what makes onCreateView restore the checked state
				// and restart the service next time.
				MainActivity.settings.edit().putBoolean("AlarmEnabled", true).commit();
				getActivity().startService(new Intent(getActivity(), BackgroundService.class));
			} else {
				CommonOperation.CancelAlarm(getActivity());
				CommonOperation.cancelNotification(getActivity());
				// Saving false makes the next onCreateView cancel the alarm and stop the service
				// again.
				MainActivity.settings.edit().putBoolean("AlarmEnabled", false).commit();
				getActivity().stopService(new Intent(getActivity(), BackgroundService.class));
			}
		}
	}

	
	
	// ///////////////////////////////////////ad///////////////////////////////////////
	void SetupAD() {
		// //新增Admob廣告
		mAdView = new AdView(getActivity());
		// Creates a full-width, centred ad view of MEDIUM_RECTANGLE size, adds it to the
		// adviewcontainer found in mview and starts loading a new request. It runs on every
		// onCreateView, so each new view gets its own ad view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mAdView.setLayoutParams(params);
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		RelativeLayout adviewcontainer = (RelativeLayout) mview.findViewById(R.id.adviewcontainer);
		adviewcontainer.addView(mAdView);		
		// A plain request built with no extra options is sent as soon as the view is attached to
		// its container.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);	
	}
	
	
	
	// ///////////////////////////////////////add lifecycle of ads and check alert window/////////////////////////////////////// 
	@Override
	public void onPause() {
		//ad   
		mAdView.pause();
		// The ad view is paused before the fragment's own pause handling runs.
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// The check only runs above LOLLIPOP_MR1, that is API 23 and up, where
		// Settings.canDrawOverlays exists. Older versions skip straight to resuming the ad.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(getActivity())) {
			requestDrawOverlays();
        }
		//ad
		mAdView.resume();
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the overlay settings request is handled. resultCode is not read; the outcome is
		// found by asking canDrawOverlays again.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (!Settings.canDrawOverlays(getActivity())) {
					Toast.makeText(getActivity(), "單字卡視窗所需權限未開啟，單字卡視窗將無法顯示",
							Toast.LENGTH_LONG).show();
	            } else {
	            	// Confirms the grant. Because canDrawOverlays is now true, the next onResume
	            	// shows no dialog.
	            	Toast.makeText(getActivity(),
							"單字卡視窗所需權限已開啟", Toast.LENGTH_LONG).show(); 
	            }
			} 
	    }
	}

}
