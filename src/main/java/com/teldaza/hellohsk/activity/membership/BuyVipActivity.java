/*
 * Shows the VIP plans for sale and lets the user buy one, optionally paying part or all of the
 * price with their coin balance. On creation, a background task fetches the plans and the balance,
 * fills the adapter and works out the price. Changing the selected plan or the coin checkbox
 * reruns showHoldNum. That method keeps the shared fields USD, hsNum and holdUSD current, and
 * buyVip passes those fields to the inherited createPayment. Payment results come back through
 * payResumeShow, which posts to mHandler so the UI updates on the main thread.
 */
package com.teldaza.hellohsk.activity.membership;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.ShowUrlActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.BuyVipAdapter;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.custom.NoScrollListView;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.pojo.PaymentMsgBean;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.pojo.VipBuy;
import com.teldaza.hellohsk.pojo.VipBuyBean;
import com.teldaza.hellohsk.service.BuyService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.squareup.okhttp.Call;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Deprecated
@SuppressLint({ "NewApi", "HandlerLeak" }) public class BuyVipActivity extends PayMentBaseActivity
		implements View.OnClickListener {
	private NoScrollListView mVipLv;
	private TextView mVipPrivilegeTv;
	private List<VipBuy> vipBuys;
	private BuyVipAdapter mAdapter;
	private TextView mVipDate;
	private TextView mVipPriceTv;
	private TextView mVipHoldTv;
	private LinearLayout mVipHoldLin;
	private LinearLayout mMainLin;
	private LinearLayout mLoadingLin;
	private ImageView mVipHoldImg;
	// Coins are offered by default; the checkbox state and price follow this flag.
	private boolean isHold = true;
	private VipBuyBean vipBuyBean;
	// Dollar amount still owed for the selected plan after coins are applied; 0 means coins cover
	// it all.
	private double USD;
	// Coin balance from the last plan fetch or payment result.
	private long balance;
	// Read from the launching intent; when it is non-zero, a successful purchase closes the screen
	// instead of showing a dialog.
	private int flag;
	private double holdUSD;  //花掉的金币的美元额
	// Coins to spend on the current purchase; reset to 0 when the checkbox is off.
	private long hsNum = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.buyvip_str);
		setContentView(R.layout.activity_buy_vip);
		initView();
		getVipBuyList(); // get goldNum
	}
	private void initView(){
		// The extra defaults to 0 when absent.
		flag = getIntent().getIntExtra("flag", 0);
		mVipLv = (NoScrollListView) findViewById(R.id.vip_buy_lv);
		mVipPrivilegeTv = (TextView) findViewById(R.id.vip_privilege);
		// Underlined so it reads as a tappable link to the privilege page.
		mVipPrivilegeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mVipHoldLin = (LinearLayout) findViewById(R.id.vip_hold_lin);
		mVipHoldTv = (TextView) findViewById(R.id.vip_hold);
		mVipHoldImg = (ImageView) findViewById(R.id.vip_hold_select);
		mMainLin = (LinearLayout) findViewById(R.id.main);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
		mVipDate = (TextView) findViewById(R.id.vip_date_of_time);
		mVipPriceTv = (TextView) findViewById(R.id.vip_pay_price);
		mMainLin.setOnClickListener(this);
		boolean isVip = UserInfoUtil.getInstance(this).getVipStatusResult();  
		if (isVip){
			mVipDate.setVisibility(View.VISIBLE);
			// The stored end time is in seconds, so it is scaled to milliseconds before
			// formatting.
			mVipDate.setText(getString(R.string.vip_overtime_str)
					+ Utils.formatTimeStamp(UserInfoUtil.getInstance(this).getEndTime()*1000, "yyyy-MM-dd"));
		}
		vipBuys = new ArrayList<VipBuy>();
		mAdapter = new BuyVipAdapter(this, vipBuys);
		mAdapter.setBuyVipInterface(new BuyVipAdapter.BuyVipInterface() {
			@Override
			public void onItemClick() {
				// Recomputes the price whenever the user selects another plan.
				showHoldNum(isHold);
			}
		});
		mVipLv.setAdapter(mAdapter);
		// False keeps this to the checkbox visuals, because vipBuys is still empty here and
		// showHoldNum would fail on get(position).
		alterHoldStatus(false);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_btn, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bool = false;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			bool=true;
		} else {
			if (itemId == R.id.order_btn) {
				startActivity(new Intent(this,MyOrderActivity.class));
			}
			// The order button still falls through to the superclass after starting
			// MyOrderActivity.
			bool=super.onOptionsItemSelected(item);
		}
		return bool;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void getVipBuyList() {
		getVipBuyListTask task = new getVipBuyListTask();
		task.execute();
	}
	// Example, exchange 100 and plan price 3.0 USD or 300 coins. With balance 500, holdUSD is
	// 5.00, all 300 coins are used, hsNum is 300 and USD is 0. With balance 200, holdUSD is 2.00,
	// hsNum is 200 and USD is 3.0 - 2.0 = 1.0.
	private void showHoldNum(boolean isSelect) {
		int position = mAdapter.getCheckIndex();
		VipBuy vipBuy = vipBuys.get(position);
		USD = vipBuy.getDiscountedUSD();
		if (isSelect) {
			double exchange = vipBuyBean.getExchangeRate();
			// long/double division gives a fractional dollar value, rounded half up to cents.
			holdUSD =new BigDecimal(balance/exchange).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			int hsCount = vipBuy.getDiscountedPrice();
			// Coins worth 0.1 USD or less are not offered, and the hold row is left as it was.
			if (holdUSD>0.1) {
				mVipHoldLin.setVisibility(View.VISIBLE);
				if (balance > hsCount) {
					mVipHoldTv.setText(getHoldStr(hsCount, USD));
					hsNum = hsCount;
					USD = 0;
				} else {
					holdUSD =new BigDecimal(balance/exchange).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					mVipHoldTv.setText(getHoldStr(balance, holdUSD));
					hsNum = balance;
					// Subtracting through BigDecimal of the decimal strings avoids binary
					// rounding, for example 3.3 - 1.1 gives 2.2 rather than 2.1999999999999997.
					USD=new BigDecimal(Double.toString(USD)).subtract(new BigDecimal(Double.toString(holdUSD))).doubleValue();
				}
			}
		} else {
			hsNum = 0;
		}
		// Shows Double.toString output, so whole amounts display as "$1.0".
		mVipPriceTv.setText("$" + USD);
	}
	// The string resource must contain both the "_" and "%" placeholders; otherwise indexOf
	// returns -1 and setSpan rejects the negative start.
	private SpannableString getHoldStr(long balance, double hold) {
		String holdStr = getString(R.string.hs_hold_str);
		String hod = "$" + hold;
		String b = balance + "";
		int indexFirst = holdStr.indexOf("_");
		holdStr = holdStr.replace("_", b);
		// Found after the first replacement, so the offset matches the final text even when the
		// coin count is longer than one character.
		int indexEnd = holdStr.indexOf("%");
		holdStr = holdStr.replace("%", hod);
		SpannableString sp = new SpannableString(holdStr);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_orange_red)), indexFirst,
				indexFirst + b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_orange_red)), indexEnd,
				indexEnd + hod.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.vip_hold_lin) {
			isHold = !isHold;
			alterHoldStatus(true);
		} else if (viewId == R.id.main) {
			// Tapping the main area retries the plan fetch, such as after a failed load.
			getVipBuyList();
		} else if (viewId == R.id.buy_vip) {
			buyVip();
		} else if (viewId == R.id.vip_privilege) {
			// Opens the VIP introduction page in the app's current language.
			startActivity(new Intent(this, ShowUrlActivity.class)
					.putExtra("title", getString(R.string.viponly)).putExtra("url", "http://www.teldaza.com/"
							+ MyApplication.getInstance().getLanguage() + "/vip/intro?product=hsk"));
		}
	}
	private void buyVip() {
		int position = mAdapter.getCheckIndex();
		// 事件上报
		AdjustEvent event = new AdjustEvent(ConfigUtil.getString(BuyVipActivity.this, "TD_EVENT_PLACEORDER"));
		Adjust.trackEvent(event);
		if (vipBuys.size() > position) {
			 final VipBuy vipBuy = vipBuys.get(position);
			String title = getString(R.string.vip_is_buy).replace("_", vipBuy.getDuration());
			// Exact zero is only set by showHoldNum when the balance exceeds the plan's coin
			// price, so this branch means the coins cover everything and only a confirmation is
			// needed.
			if (0 == USD) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(title);
				dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String title = vipBuy.getDuration();
						createPayment(0, 1, vipBuy.getCardID(), USD, "1", hsNum, holdUSD, title, vipBuy.getDiscountedUSD());
					}
				});
				dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// Items 0 and 1 of buy_array map to the two createPayment variants that differ
				// only in the second argument.
				new AlertDialog.Builder(this).setTitle(title).setItems(R.array.buy_array,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String title = vipBuy.getDuration();
								switch (which) {
								case 0:
									createPayment(1, 1, vipBuy.getCardID(), USD, "1", hsNum, holdUSD, title, vipBuy.getDiscountedUSD());
									break;
								case 1:
									createPayment(1, 0, vipBuy.getCardID(), USD, "1", hsNum, holdUSD, title, vipBuy.getDiscountedUSD());
									break;
								}
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
			}
		}
	}
	// Only a true argument recomputes the price; initView passes false because no plans are loaded
	// yet.
	private void alterHoldStatus(boolean isFirst) {
		if (isHold) {
			mVipHoldImg.setImageResource(R.drawable.cb_checked);
			mVipHoldLin.setSelected(true);
		} else {
			mVipHoldImg.setImageResource(R.drawable.cb_unchecked);
			mVipHoldLin.setSelected(false);
		}
		if (isFirst) {
			showHoldNum(isHold);
		}
	}
	protected void payResumeShow(PaymentMsgBean paymentResultBean,int createType) {
		// Type 1 results update VIP status on success, or otherwise store the pending payment and
		// open the failure screen.
		if (1==createType){
			if (paymentResultBean != null&& paymentResultBean.isSuccess()) {
				PaymentResult paymentResult = paymentResultBean.getResult();
				String role = paymentResult.getRole();
				if (StringUtil.isNotEmpty(role)) {
					long balance = paymentResult.getBalance();
					String endTime = paymentResult.getEndTime();
					UserInfoUtil.getInstance(getBaseContext()).setVip(role, TextUtils.isEmpty(endTime) ? 0: Long.valueOf(endTime), balance);
					mHandler.sendEmptyMessage(1);
				}
			} else {
				// The inherited ment record is timestamped and saved with status 1 so the
				// unfinished order persists.
				PaymentDBHelper mHelper = new PaymentDBHelper(getApplicationContext());
				ment.setTimeStamp(Utils.getTimestamp());
				mHelper.savePaymentMsg(ment, 1);
				// Runs on the UI thread because it dismisses the dialog and starts an activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearDialog();
						Bundle bundle = new Bundle();
						bundle.putSerializable("payment", ment);
						// 未完成订单上报
						AdjustEvent event = new AdjustEvent(ConfigUtil.getString(BuyVipActivity.this,"TD_EVENT_UNFINISHED_ORDER")); 
						Adjust.trackEvent(event);
						startActivity(new Intent(getApplicationContext(),
								PaymentFailedActivity.class).putExtras(bundle));
					}
				});
			}
		}else {
			if (paymentResultBean != null) {
				PaymentResult vipBuyResltBean = paymentResultBean.getResult();
				if (vipBuyResltBean != null) {
					long balanceS = vipBuyResltBean.getBalance();
					balance = balanceS;
					// Only a success with a non-empty role returns early; every other path,
					// including success with an empty role, falls through to the failure message
					// below.
					if (paymentResultBean.isSuccess()) {  //会员购买成功
						String role = vipBuyResltBean.getRole();
						if (StringUtil.isNotEmpty(role)) {
							UserInfoUtil.getInstance(getBaseContext()).setVip(role, Long.valueOf(vipBuyResltBean.getEndTime()),balance);
							LocalBroadcastManager.getInstance(this).sendBroadcast(
									new Intent("ACTION_SYNC_PRACTICE_RECORD_COMPLETE").putExtra("type", 1));
							mHandler.sendEmptyMessage(1);
							return;
						}
					}
					else
						UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
				}
			}
			// 购买失败（创建 + 支付）
			Message msg = new Message();
			// A null obj makes the handler show the generic network-unavailable toast.
			msg.obj = paymentResultBean != null ? paymentResultBean.getMessage() : null;
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}
	// Runs the plan request off the main thread; onPostExecute then updates vipBuys, balance and
	// the price on the UI thread.
	private class getVipBuyListTask extends AsyncTask<Void, Void, Boolean> {
		private HsDialog mDialog;
		private Call call;
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new HsDialog(BuyVipActivity.this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mLoadingLin.setVisibility(View.VISIBLE);
					// Both the task and the HTTP call are cancelled, so a slow request does not
					// deliver results after the user backs out.
					getVipBuyListTask.this.cancel(true);
					if (call != null) {
						call.cancel();
					}
				}
			});
			mDialog.show();
		}
		protected Boolean doInBackground(Void... arg0) {
			Boolean result = true;
			BuyService mService = new BuyService();
			String uid = Utils.getUid(BuyVipActivity.this);
			call = mService.getCallToBuyVip(MyApplication.getInstance().getLanguage(), MyApplication.getInstance()
					.getProductId(), uid, "1", "0");
			// Checked before and after the blocking request so a cancel during either stage yields
			// false.
			if (isCancelled()) {
				result = false;
			} else {
				vipBuyBean = HttpUtils.getResult(VipBuyBean.class, call);
				if (isCancelled()) {
					result = false;
				} else {
					result = true;
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A cancelled task leaves the loading view that onCancel made visible, so the user can
			// tap to retry.
			if (isCancelled()) {
				return;
			}
			if (result) {
				if (vipBuyBean != null && vipBuyBean.isSuccess() && vipBuyBean.getRecords() != null) {
					vipBuys.clear();
					vipBuys.addAll(vipBuyBean.getRecords());
					mAdapter.notifyDataSetChanged();
					String balanceStr = vipBuyBean.getUser().getBalance();
					// An empty balance string is treated as 0 coins.
					balance = TextUtils.isEmpty(balanceStr) ? 0 : Long.valueOf(balanceStr);
					UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
					showHoldNum(isHold);
					mLoadingLin.setVisibility(View.GONE);
					mDialog.dismiss();
				} else {
					// A failed or empty response keeps the retry view visible.
					mLoadingLin.setVisibility(View.VISIBLE);
					mDialog.dismiss();
				}
			}
		}
	}
	// Message 0 reports a failure with the server text when present; message 1 refreshes the price
	// and expiry date after a successful purchase.
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == 0) {
				clearDialog();
				if (msg.obj != null){
					String msgStr = (String) msg.obj;
					UIUtils.showToast(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
				}
				else UIUtils.showToast(getApplicationContext(),getString(R.string.error_network_unavailable), Toast.LENGTH_LONG);
			}else if (what == 1){
				clearDialog();
				showHoldNum(isHold);
				mVipDate.setVisibility(View.VISIBLE);
				mVipDate.setText(getString(R.string.vip_overtime_str)
					+ Utils.formatTimeStamp(UserInfoUtil.getInstance(BuyVipActivity.this).getEndTime()*1000, "yyyy-MM-dd"));
				// The purchase-success event is reported only when a new payment record exists in
				// ment.
				if (null != ment){ //TD: 只有新支付上报充值
					AdjustEvent event = new AdjustEvent(ConfigUtil.getString(BuyVipActivity.this,"TD_EVENT_PURCHASESUCC"));
					Adjust.trackEvent(event);
				}
				if (0 != flag){
					UIUtils.showToast(getApplicationContext(), getString(R.string.payment_success), Toast.LENGTH_SHORT);
					finish();
				} else{ 
					AlertDialog.Builder dialog=new AlertDialog.Builder(BuyVipActivity.this);
					dialog.setMessage(getString(R.string.payment_success));
					dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		};
	};
}
