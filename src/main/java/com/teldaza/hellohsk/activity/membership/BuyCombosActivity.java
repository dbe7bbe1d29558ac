/*
 * Shows purchasable plans, applies part of the user's coin balance to the chosen plan's USD price,
 * and places the order. GetCombosTask loads the plans and the balance off the main thread, then
 * initView builds the list or shows a reload view. showPaymentInfo, showActualPrice and the
 * checkbox share three fields (exchangeHSC, exchangeAmount, actualAmount), and buyCombos copies
 * those fields into the order it sends to createPayment. The result comes back through
 * payResumeShow, which stores the new balance and permission and posts to mHandler so the main
 * thread can show success or error. showPaymentInfo does nothing until a plan list has loaded, so
 * the adapter and vipBuyBean exist by the time it reads them.
 */
package com.teldaza.hellohsk.activity.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.ShowUrlActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.VIPListViewAdapter;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.pojo.PaymentMsgBean;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.pojo.PlaceOrderParamBean;
import com.teldaza.hellohsk.pojo.VipBuy;
import com.teldaza.hellohsk.pojo.VipBuyBean;
import com.teldaza.hellohsk.service.BuyService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.squareup.okhttp.Call;

import java.math.BigDecimal;
import java.util.List;

public class BuyCombosActivity extends OrderBaseActivity implements View.OnClickListener{
	/**
	 * clickToReloadView offers a retry when loading fails; paymentInfoView is looked up again each
	 * time showPaymentInfo runs.
	 */
	private View clickToReloadView,paymentInfoView;
	/**
	 * Read from the "flag" extra; any nonzero value makes a successful payment close the screen
	 * after a toast instead of showing a dialog.
	 */
	private int flag;
	private ListView vipListContainer;
	private VipBuyBean vipBuyBean;
	private List<VipBuy> vipList;
	private VIPListViewAdapter mAdapter;
	private CheckBox cbExchange;
	private TextView tvActualPrice;
	/**
	 * Coins used for the current order; zero whenever no exchange applies.
	 */
	private long exchangeHSC=0;
	/**
	 * USD covered by the exchanged coins, kept at two decimals when derived from the balance.
	 */
	private double exchangeAmount;
	private long balance;//The user balance
	/**
	 * USD left to pay after the exchange; buyCombos treats exactly 0.0 as a coin-only order.
	 */
	private double actualAmount;
	public static final String SELECTED_INDEX = "SELECTED_INDEX";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viplist);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.buy_combos_plan);
		cbExchange=(CheckBox) findViewById(R.id.cb_exchange);
		tvActualPrice=(TextView) findViewById(R.id.tv_actual_price);
		clickToReloadView=findViewById(R.id.lin_loading);
		getCombosList();
	}
	private void initView() {
		if(vipListContainer==null){
			flag= getIntent().getIntExtra("flag", 0);
			vipListContainer=(ListView) findViewById(R.id.vip_list_container);
		}
		// An empty or missing list means the load failed, so the else branch shows the reload view
		// instead of the list.
		if(vipList!=null&&vipList.size()>0) {
				if(mAdapter==null){
					int defaultSelectedIndex = getIntent().getIntExtra(SELECTED_INDEX, 0);
					// A requested index of 1 falls back to 0 when the user can already unlock.
					if(defaultSelectedIndex == 1 && UserInfoUtil.getInstance(this).canUnlock()){
						defaultSelectedIndex = 0;
					}
					mAdapter=new VIPListViewAdapter(this, R.layout.vip_card_item, vipList,defaultSelectedIndex);
					vipListContainer.setAdapter(mAdapter);
					vipListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							mAdapter.setSelectedIndex(position);
							mAdapter.notifyDataSetChanged();
							showPaymentInfo();
						}
					});
					
				}
				else mAdapter.notifyDataSetChanged();
			showPaymentInfo();
		}else{
			//To deal with the failed case,pls. reload
			clickToReloadView.setVisibility(View.VISIBLE);
			clickToReloadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCombosList();
				}
			});
		}
	}
	@SuppressWarnings("deprecation")
	private void showPaymentInfo() {
		if (vipList == null || vipList.size() == 0){
			return;
		}
		paymentInfoView = findViewById(R.id.payment_container);
		if(View.INVISIBLE == paymentInfoView.getVisibility() || View.GONE == paymentInfoView.getVisibility())
			paymentInfoView.setVisibility(View.VISIBLE);
		double exchangeRate;
		int position=mAdapter.getSelectedIndex();
		VipBuy vipBuy=vipList.get(position);
		if(vipBuyBean.getExchangeRate()==0.0){
			exchangeRate=70.0;
		}else exchangeRate=vipBuyBean.getExchangeRate();
		actualAmount=vipBuy.getDiscountedUSD();//The total amount of consumption, in USD
		int hscPrice=vipBuy.getDiscountedPrice();
		// long divided by double gives a double. For example, 700 coins at rate 70 is 10.00 USD; 7
		// coins is 0.10, which fails the > 0.1 test below, so no exchange is offered.
		exchangeAmount = new BigDecimal(balance/exchangeRate).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		if(exchangeAmount>0.1){
			// The balance covers the whole plan, so the coin price is charged and nothing is left
			// in USD. For example, 2000 coins against a 1000-coin plan gives exchangeHSC 1000 and
			// actualAmount 0.
			if (balance>hscPrice) {
				exchangeHSC=hscPrice;
				exchangeAmount=actualAmount;
				actualAmount=0;
			} else {
				// A positive minimum amount must stay payable in cash. With price 14.99 and
				// minimum 0.99 the cap is 14.00, so 700 coins (10.00) stay uncapped, exchangeHSC
				// becomes 700 and 4.99 remains to pay.
				double maxExchangeAmount=actualAmount-vipBuyBean.getMinimumAmount();
				if(vipBuyBean.getMinimumAmount()>0.0 && exchangeAmount>=maxExchangeAmount){
					exchangeAmount=maxExchangeAmount;
					exchangeHSC= new BigDecimal(exchangeAmount*exchangeRate).intValue();
				}else{
					exchangeAmount = new BigDecimal(balance/exchangeRate).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					exchangeHSC=balance;
				}
				// Subtracting through decimal strings keeps 14.99 - 10.00 at 4.99 instead of a
				// binary rounding remainder.
				actualAmount = new BigDecimal(Double.toString(actualAmount))
						.subtract(new BigDecimal(Double.toString(exchangeAmount)))
						.doubleValue();;
			}
			showExchangeInfo();
		}else{
			//user dont has enough hs coins to exchange
			exchangeHSC=0;
			cbExchange.setText(getString(R.string.no_exchange));
            cbExchange.setEnabled(false);
            cbExchange.setChecked(false);
		}
		
		// Runs on both branches, so an unchecked or disabled checkbox resets the exchange values
		// to zero here.
		showActualPrice(vipBuy);
	}
	
	/**
	 * Calculate and show the actual payment price
	 * @param vipBuy
	 */
	@SuppressWarnings("deprecation")
	private void showActualPrice(VipBuy vipBuy) {
		double price=vipBuy.getDiscountedUSD();
		// The discounted amount applies only while the checkbox is shown and ticked; otherwise the
		// full USD price stands and the coin fields are cleared, so buyCombos sends no coins.
		if (cbExchange.getVisibility() == View.VISIBLE && cbExchange.isChecked()) {
			price = actualAmount;
		}
		else{
			actualAmount=price;
			exchangeAmount=0;
			exchangeHSC=0;
		}
		StringBuffer actualBuffer=new StringBuffer(getString(R.string.my_actual_str));
		actualBuffer.append(" $").append(price);
		SpannableString sp=new SpannableString(actualBuffer.toString());
		// Colours everything from the first "$" to the end of the string, which is the price.
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_orange_red)),actualBuffer.indexOf("$") , actualBuffer.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvActualPrice.setText(sp);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Recomputing after a checkbox toggle is what switches the shown price between the
		// discounted and the full amount.
		case R.id.cb_exchange:showPaymentInfo();break;
		case R.id.main:getCombosList();break;
		case R.id.bt_pay:
			buyCombos();
			
			break;
		case R.id.vip_privilege:
			startActivity(new Intent(this, ShowUrlActivity.class)
					.putExtra("title", getString(R.string.viponly))
					.putExtra("url", "http://www.vendor.example/"+MyApplication.getInstance().getLanguage()+"/vip/intro?product=hsk"));
			break;
		default: break;
		}
	}
	
	/**
	 * 购买套餐
	 */
	private void buyCombos() {
		// The adapter's selection is used as the index into vipBuyBean's records, the same list
		// that vipList was taken from when loading.
		final int position=mAdapter.getSelectedIndex();
		
		// The place-order event is tracked before the range check, so it fires even when no dialog
		// follows.
		AdjustEvent event = new AdjustEvent(ConfigUtil.getString(this,"TD_EVENT_PLACEORDER"));
		Adjust.trackEvent(event);
		
		if (vipList != null && position < vipList.size()) {
			final VipBuy selectedVIP = vipBuyBean.getRecords().get(position);
			final String title=selectedVIP.getDescription();
			// When the coins cover everything, a plain confirm dialog places the order with false
			// as the first argument; otherwise the user picks from buy_array.
			if (0.0==actualAmount) {//use hsc to pay when actualAmount is 0
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.buy)+title);
				dialog.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String title = selectedVIP.getDescription();
						// Reads the shared fields when the button is pressed, so the order uses
						// whatever showPaymentInfo last computed.
						PlaceOrderParamBean paramBean = new PlaceOrderParamBean(false, 1,selectedVIP.getCardID(),actualAmount,selectedVIP.getType(), exchangeHSC,
								exchangeAmount,title,selectedVIP.getDiscountedUSD(), selectedVIP.getType(),getString(R.string.product_code));
						createPayment(paramBean);
					}
				});
				dialog.show();
			}else
				new AlertDialog.Builder(this).setTitle(getString(R.string.buy)+title)
				.setItems(R.array.buy_array, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String title = selectedVIP.getDescription();
								// The first option passes 1 and the second passes 0 as the second
								// constructor argument; any other index does nothing.
								switch (which) {
								case 0:
									createPayment(new PlaceOrderParamBean(true, 1,selectedVIP.getCardID(),actualAmount,selectedVIP.getType(),
											exchangeHSC,exchangeAmount,title,
											selectedVIP.getDiscountedUSD(), selectedVIP.getType(),getString(R.string.product_code)));
									break;
								case 1:
									createPayment(new PlaceOrderParamBean(true, 0,selectedVIP.getCardID(),actualAmount,selectedVIP.getType(),
											 exchangeHSC,exchangeAmount,title,selectedVIP.getDiscountedUSD(), selectedVIP.getType(),getString(R.string.product_code)));
									break;
								default:break;
								}
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
		}
	}
	
	@Override
	protected void payResumeShow(PaymentMsgBean paymentResultBean,boolean hasCash) {
		if (hasCash) {
			// A cash payment that failed, or gave no result, is saved with ment and a timestamp
			// before the failure screen opens; UI work is moved to the main thread with
			// runOnUiThread.
			if (paymentResultBean == null || !paymentResultBean.isSuccess()) {
				PaymentDBHelper mHelper = new PaymentDBHelper(getApplicationContext());
				ment.setTimeStamp(Utils.getTimestamp());
				mHelper.savePaymentMsg(ment, 1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearDialog();
						Bundle bundle = new Bundle();
						bundle.putSerializable("payment", ment);
						AdjustEvent event = new AdjustEvent(ConfigUtil.getString(BuyCombosActivity.this, "TD_EVENT_UNFINISHED_ORDER"));
						Adjust.trackEvent(event);
						BuyCombosActivity.this.startActivity(new Intent(getApplicationContext(),PaymentFailedActivity.class).putExtras(bundle));
					}
				});
			}else {
				PaymentResult paymentResult=paymentResultBean.getResult();
				// On success the new balance is stored in the field, in UserInfoUtil and in the
				// loaded bean, and mHandler is told to refresh, but only when a permission is
				// returned.
				balance=paymentResult.getBalance();
				if (paymentResult.getPermission() != null) {
					UserInfoUtil.getInstance(getBaseContext()).setUserPermission(paymentResult.getPermission());
					UserInfoUtil.getInstance(getBaseContext()).setBalance(paymentResult.getBalance());
					vipBuyBean.getUser().setBalance(""+paymentResult.getBalance());
					mHandler.sendEmptyMessage(1);
				}
			}
			
		} else {// Payment without cash
				if (paymentResultBean != null) {
					PaymentResult paymentResult = paymentResultBean.getResult();
					if (paymentResult != null) {
						balance = paymentResult.getBalance();
						UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
						// A coin-only payment always records the new balance; only success with a
						// permission broadcasts the sync action and ends with message 1.
						if (paymentResultBean.isSuccess()&& paymentResult.getPermission() != null)
						{
							UserInfoUtil.getInstance(getBaseContext()).setUserPermission(paymentResult.getPermission());
							LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SYNC_PRACTICE_RECORD_COMPLETE").putExtra("type", 1));
							mHandler.sendEmptyMessage(1);
							return;
						}
					}
					
				}
				// Every other outcome posts message 0 with the server message, or null so the
				// handler falls back to the network error text.
				Message msg=new Message();
				msg.obj=paymentResultBean!=null?paymentResultBean.getMessage():null;
				msg.what=0;
				mHandler.sendMessage(msg);
		}
	}
	private void getCombosList() {
		// Without a network the task is not started, and only a toast is shown.
		if (Utils.isNetworkValid(getApplicationContext())) {
			GetCombosTask task = new GetCombosTask();
			task.execute();
		}else {
			UIUtils.showToast(getApplicationContext(),
					getString(R.string.error_network_unavailable),
					Toast.LENGTH_SHORT);
		}
	}
	@SuppressWarnings("deprecation")
	/**
	 * 展示兑换金币的信息
	 */
	private void showExchangeInfo() {
		cbExchange.setEnabled(true);
		String usdPrice = "$" + exchangeAmount;
		String hsc = exchangeHSC + "";

		StringBuffer templateBuffer = new StringBuffer(
				getString(R.string.hs_hold_str));
		// The template holds a "_" slot for the coin count and a "%" slot for the USD value; the
		// second index is searched after the first replacement, so both span ranges match the
		// final string.
		int firstIndex = templateBuffer.indexOf("_");
		templateBuffer.replace(firstIndex, firstIndex + 1, hsc);
		int secondIndex = templateBuffer.indexOf("%");
		templateBuffer.replace(secondIndex, secondIndex + 1, usdPrice);

		SpannableString sp = new SpannableString(templateBuffer.toString());
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.light_orange_red)), firstIndex, firstIndex + hsc.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.light_orange_red)), secondIndex,
				secondIndex + usdPrice.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		cbExchange.setText(sp);
	}

	/**
	 * Loads plans and balance; onPostExecute and onCancelled both end in initView, so either the
	 * list or the reload view appears.
	 */
	private class GetCombosTask extends AsyncTask<Void, Void, Boolean> {
		private HsDialog mDialog;
		private Call call;

		public GetCombosTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new HsDialog(BuyCombosActivity.this, R.style.pop_dialog,
					"", true, false);
			// Cancelling the loading dialog stops both the task and the HTTP call, if the call has
			// been created yet.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetCombosTask.this.cancel(true);
					if(call!=null) call.cancel();
				}
			});
			mDialog.show();
			clickToReloadView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			BuyService mService = new BuyService();
			String uid = Utils.getUid(BuyCombosActivity.this);
			call=mService
					.getCallToCombos(MyApplication.getInstance()
							.getLanguage(),
							MyApplication.getInstance().getProductId(), uid,
							"0", getString(R.string.product_code));
			// A cancel during request setup skips the network fetch.
			if(isCancelled()) return false;
			vipBuyBean = HttpUtils.getResult(VipBuyBean.class,call);
			return !isCancelled()&& vipBuyBean != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mDialog.dismiss();
			super.onPostExecute(result);
			if (!isCancelled() && result) {
				// The old list is emptied before the new records replace it.
				if(vipList!=null) vipList.clear();
				vipList = vipBuyBean.getRecords();
				// An empty balance string counts as zero coins; the value is also stored as the
				// user's gold count.
				balance = TextUtils.isEmpty(vipBuyBean.getUser().getBalance())?0:Long.valueOf(vipBuyBean.getUser().getBalance());
				UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
			}
			initView();
		}

		@Override
		protected void onCancelled() {
			initView();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_btn, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// Opening the order list still falls through to the superclass call; only home returns
		// true directly.
		if (itemId == R.id.order_btn)
			startActivity(new Intent(this, MyOrderActivity.class));
		else if (itemId == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the price on return to the screen; this is a no-op until the plans have
		// loaded.
		showPaymentInfo();
	}
	
	/**
	 * Receives the results that payResumeShow posts and handles them on the main thread: 0 shows
	 * an error toast and 1 refreshes the price with the new balance.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://show error
				clearDialog();
				if(msg.obj!=null){
					String msgStr=(String)msg.obj;
					UIUtils.showToast(getApplicationContext(), msgStr,
							Toast.LENGTH_LONG);
				}
				else UIUtils.showToast(getApplicationContext(), getString(R.string.error_network_unavailable),
							Toast.LENGTH_LONG);
					break;
			case 1://Success.
				clearDialog();
				showPaymentInfo();
				// The purchase event is tracked only when ment is set.
				if (ment != null) {
					AdjustEvent event = new AdjustEvent(ConfigUtil.getString(BuyCombosActivity.this,"TD_EVENT_PURCHASESUCC"));
					Adjust.trackEvent(event);
				}
				if (flag != 0) {// close directly after a toast
					UIUtils.showToast(getApplicationContext(),getString(R.string.payment_success), Toast.LENGTH_SHORT);
					finish();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(BuyCombosActivity.this);
					dialog.setMessage(getString(R.string.payment_success));
					dialog.setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				break;
			}
		}
		
	};
}
