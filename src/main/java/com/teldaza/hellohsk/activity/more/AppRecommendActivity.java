/*
 * Loads a list of recommended apps from the network and shows it in a list; tapping an entry asks
 * for confirmation and then opens that app's URL with an ACTION_VIEW intent. getAppCommend shows a
 * cancelable loading dialog, runs the request on a shared thread pool, stores the parsed bean in a
 * field and posts message 0 to mHandler, which updates the views on the main thread. The volatile
 * isCancel flag and call let the dialog's cancel listener and onDestroy stop a request in flight.
 * Clicking the main layout starts a new load.
 */
package com.teldaza.hellohsk.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.AppRecommendAdapter;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.pojo.AppCommend;
import com.teldaza.hellohsk.pojo.AppCommendBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.squareup.okhttp.Call;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AppRecommendActivity extends BaseActionbarActivity implements
		View.OnClickListener {
	private ListView mListV;
	private AppRecommendAdapter mAdapter;
	private AppCommendBean appCommendBean;
	/**
	 * Written by the worker thread and read by the cancel listener and onDestroy, hence volatile;
	 * null until the first request is built.
	 */
	private volatile Call call;
	private LinearLayout mMainLin, mLoadingLin;
	/**
	 * Set when the dialog is cancelled or the screen is destroyed; each step of the worker and the
	 * handler checks it, and getAppCommend resets it to false.
	 */
	private volatile boolean isCancel = false;
	private List<AppCommend> apps;
	private HsDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.setting_recommend));
		setContentView(R.layout.activity_app_recommend);
		initView();
		initListener();
		getAppCommend();
	}

	protected void initView() {
		mListV = (ListView) findViewById(R.id.word_lv);
		mMainLin = (LinearLayout) findViewById(R.id.main);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
	}

	protected void initListener() {
		mMainLin.setOnClickListener(this);
		mListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AppRecommendActivity.this);
				dialog.setMessage(R.string.confim_download_apk);
				dialog.setPositiveButton(R.string.btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// position indexes apps, the same list given to the adapter, so
								// the tapped row maps to its own entry.
								Uri content_url = Uri.parse(apps.get(position)
										.getAppURL());
								intent.setData(content_url);
								startActivity(intent);
							}
						});
				dialog.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main) {
			getAppCommend();
		}
	}

	private void getAppCommend() {
		isCancel = false;
		// A new dialog is created for each load; the field holds only the latest one, so
		// clearDialog dismisses that one.
		mDialog = new HsDialog(this, R.style.pop_dialog,
				getString(R.string.xlistview_header_hint_loading), true, false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling stops the pending call, shows the loading layout again and drops any
				// result already stored.
				isCancel = true;
				if (call != null) {
					call.cancel();
				}
				mLoadingLin.setVisibility(View.VISIBLE);
				appCommendBean = null;
			}
		});
		mDialog.show();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// isCancel is checked again before each blocking step, so a cancel during the
				// language lookup, call creation or request skips the rest of the work and the
				// message.
				if (!isCancel) {
					NetWorkService mService = new NetWorkService();
					String lan = MyApplication.getInstance().getLanguage();
					if (!isCancel) {
						call = mService.getCallToAppCommend(lan,
								MyApplication.getInstance().getProductId());
						if (!isCancel) {
							appCommendBean = HttpUtils.getResult(
									AppCommendBean.class, call);
							if (!isCancel) {
								mHandler.sendEmptyMessage(0);
							}
						}
					}
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is dismissed on both success and failure, before the result is
				// examined.
				clearDialog();
				if (!isCancel) {
					// A null bean is reported as a network error; a bean that reports failure
					// shows its own message instead.
					if (appCommendBean== null || !appCommendBean.isSuccess()) {
						mLoadingLin.setVisibility(View.VISIBLE);
						String resultMsg = getString(R.string.error_network_unavailable);
						if(appCommendBean!=null){
							resultMsg = appCommendBean.getMessage();
						}
						UIUtils.showToast(
								AppRecommendActivity.this,
								resultMsg,
								Toast.LENGTH_LONG);
					} else {
						apps = appCommendBean.getResults();
						// A successful but null or empty list leaves the views as they are and
						// shows no toast.
						if (null != apps && apps.size() > 0) {
							mAdapter = new AppRecommendAdapter(getBaseContext());
							mAdapter.setList(apps);
							mListV.setAdapter(mAdapter);
							mLoadingLin.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Setting the flag before cancelling the call keeps the worker from posting a message to a
		// finished activity.
		isCancel = true;
		if (call != null) {
			call.cancel();
		}
		clearDialog();
		super.onDestroy();
	}

	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// After finish() the item is still passed to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
}
