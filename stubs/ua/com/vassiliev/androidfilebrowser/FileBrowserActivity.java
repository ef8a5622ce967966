// Small replacement for the file browser activity, which no registry here serves: lists the
// folders and files of external storage; a folder opens, a file is returned as RESULT_OK with
// its full path in the extra the app reads.
package ua.com.vassiliev.androidfilebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class FileBrowserActivity extends Activity {
	private ListView mList;
	private File[] mFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ListView(this);
		setContentView(mList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File chosen = mFiles[position];
				if (chosen.isDirectory()) {
					show(chosen);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("ua.com.vassiliev.androidfilebrowser.filePathRet",
							chosen.getAbsolutePath()));
					finish();
				}
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		File[] files = dir.listFiles();
		mFiles = files == null ? new File[0] : files;
		Arrays.sort(mFiles);
		String[] names = new String[mFiles.length];
		for (int i = 0; i < mFiles.length; i++) {
			names[i] = mFiles[i].getName() + (mFiles[i].isDirectory() ? "/" : "");
		}
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
