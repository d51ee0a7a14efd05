/*
 * Lets the user download one document and then open it. onCreate derives the local path from the
 * type extra and shows whether that file already exists. The download button runs DownTask off the
 * main thread, and its result updates the status text and opens the file. Opening hands the path
 * to MainMessagePageFragment2's Word-file intent and reports when no app can take it.
 */
package com.raldebex.oaedu.ui.message;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.file.FileManager;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.io.File;

/**
 * One training document (type 1 培训制度, 2 培训协议, 3 员工培训学分管理制度): downloads it from
 * "url" to download&lt;type&gt;.doc, the file that logout deletes, and opens it in a viewer.
 */
public class ViewDocActivity extends BaseActivity implements View.OnClickListener {

	private static final String[] NAMES = { "培训制度", "培训协议", "员工培训学分管理制度" };
	private String mUrl;
	private String mPath;
	private TextView mText;
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_doc);
		// type indexes NAMES as type-1, so only 1 to 3 select a name; the default 1 selects 培训制度.
		int type = getIntent().getIntExtra("type", 1);
		mUrl = getIntent().getStringExtra("url");
		// The path depends only on type, so each new download of type 2 writes over the same
		// download2.doc.
		mPath = FileManager.getSaveImagePath() + "download" + type + ".doc";
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText(NAMES[type - 1]);
		((TextView) findViewById(R.id.view_doc_desc)).setText(NAMES[type - 1]);
		findViewById(R.id.view_doc_download).setOnClickListener(this);
		findViewById(R.id.view_doc_view).setOnClickListener(this);
		mText = (TextView) findViewById(R.id.view_doc_text);
		mText.setText(new File(mPath).exists() ? "已下载" : "未下载");
		progressDialogBar = ProgressDialogBar.createDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.view_doc_download:
			new DownTask().execute(mUrl);
			break;
		case R.id.view_doc_view:
			open();
			break;
		default:
			break;
		}
	}

	private void open() {
		// Checked before building the intent, so a failed or never-run download gives a toast
		// instead of launching a viewer on a missing file.
		if (!new File(mPath).exists()) {
			ToastUtil.show("请先下载文档");
			return;
		}
		try {
			startActivity(MainMessagePageFragment2.getWordFileIntent(mPath));
		} catch (ActivityNotFoundException e) {
			ToastUtil.show("没有可以打开文档的应用");
		}
	}

	class DownTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			progressDialogBar.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The default URLs hold raw non-ASCII segments: percent-encode them as UTF-8.
			return MainMessagePageFragment2.downFile(Uri.encode(params[0], ":/?#[]@!$&'()*+,;=%"), mPath);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialogBar.isShowing() && !isFinishing()) {
				progressDialogBar.dismiss();
			}
			// Only a 0 from downFile counts as success; any other value marks the download failed
			// and the document is not opened.
			if (result == 0) {
				mText.setText("已下载");
				open();
			} else {
				mText.setText("下载失败");
			}
		}
	}
}
