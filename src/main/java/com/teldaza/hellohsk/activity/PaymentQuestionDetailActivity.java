/*
 * Shows one stored payment record handed over by the list screen and lets the user retry
 * confirming it with the server. onCreate reads the PayMent from the "payment" extra and initData
 * fills the text views from it. paymentClick starts paymentResult, which calls the server on a
 * worker thread and reports back on the UI thread. On success it updates the gold balance, deletes
 * the stored record, sets RESULT_OK and finishes, so the list screen drops the row; on failure it
 * saves the record again and stays open so the user can retry.
 */
package com.teldaza.hellohsk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.pojo.PaymentResultBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils_2;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class PaymentQuestionDetailActivity extends BaseActionbarActivity{

	private PayMent payMent;
	private TextView holdStr;
	private HsDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.order_question);
		setContentView(R.layout.activity_payment_question_detail);
		
		holdStr = (TextView)findViewById(R.id.order_hold_str);
		// If the "payment" key is missing, payMent is null and initData leaves every field as laid
		// out.
		payMent = (PayMent) getIntent().getExtras().getSerializable("payment");
		initData();
	}

	private void initData() {
		if(payMent != null){
			((TextView)findViewById(R.id.order_number_txt)).setText(payMent.getOrderID());
			((TextView)findViewById(R.id.order_time_txt)).setText(Utils.formatTimeStamp(payMent.getTimeStamp()*1000L, "yyyy-MM-dd HH:mm"));
			((TextView)findViewById(R.id.order_name_txt)).setText(payMent.getHsNum());
			((TextView)findViewById(R.id.order_price_txt)).setText("$"+payMent.getActualAmount());
			String product = payMent.getProduct();
			// For product "1" the actual field shows the price and an optional hold line; any
			// other product shows the actual amount in both price fields.
			if("1".equals(product)){
				((TextView)findViewById(R.id.order_actual_txt)).setText("$"+payMent.getPrice());
				// The hold line appears only when the hsc count is above zero; otherwise holdStr
				// keeps the visibility set in the layout.
				if(payMent.getHsc()>0){
					holdStr.setVisibility(View.VISIBLE);
					String hsHoldStr = getString(R.string.hs_hold_str);
					// The template's "_" is replaced by the hsc count and "%" by a dollar price,
					// e.g. hsc 3 and hscPrice 1.5 give "3" and "$1.5"; String.replace changes
					// every occurrence.
					hsHoldStr = hsHoldStr.replace("_", ""+payMent.getHsc());
					hsHoldStr = hsHoldStr.replace("%", "$"+payMent.getHscPrice());
					holdStr.setText(hsHoldStr);
				}
			}else{
				((TextView)findViewById(R.id.order_actual_txt)).setText("$"+payMent.getActualAmount());
			}
		}
	}
	
	/**
	 * Takes a View argument, the signature Android uses for click handlers bound from layout XML.
	 */
	public void paymentClick(View view){
		paymentResult();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void paymentResult() {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		// The server call blocks, so it runs off the UI thread and only the result handling is
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				PaymentDBHelper mHelper = new PaymentDBHelper(getApplicationContext());
				Class<PaymentResultBean> resultClass = PaymentResultBean.class;
				String email = MyApplication.getInstance().getEmail();
				String productId = MyApplication.getInstance().getProductId();
				NetWorkService mService = new NetWorkService();
				com.squareup.okhttp.Call call = mService.getCallTopaymentResult(payMent,
						email, productId,
						MyApplication.getInstance().getLanguage());
				final PaymentResultBean paymentResultBean = HttpUtils_2.getResult(resultClass, call);
				if(paymentResultBean!=null && paymentResultBean.isSuccess()){
					PaymentResult paymentResult = paymentResultBean.getResult();
					UserInfoUtil.getInstance(PaymentQuestionDetailActivity.this).setGoldNum(Long.valueOf(paymentResult.getBalance()));
					mHelper.deletePaymentMsgByOrderId(payMent.getOrderID(), payMent.getUserID(), "1");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							clearDialog();
							TalkingDataAppCpa.onOrderPaySucc(Utils.getUid(MyApplication.getInstance()), payMent.getOrderID(), (int)payMent.getPrice()*100, payMent.getCurrency(), payMent.getOrderType());
							StatService.onEvent(PaymentQuestionDetailActivity.this, "CASH", payMent.getUserID() + "|" + payMent.getPrice() + "|" + payMent.getCurrency());
							UIUtils.showToast(getApplicationContext(), getString(R.string.payment_success), 1);
							// RESULT_OK must be set before finish so the list screen receives it
							// and removes the row it remembered.
							setResult(RESULT_OK);
							finish();
						}
					});
				}else{
					// The record is written back so the order remains listed for a later retry,
					// and the screen stays open.
					mHelper.savePaymentMsg(payMent, 1);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							clearDialog();
							if(paymentResultBean!=null){
								AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentQuestionDetailActivity.this);
								dialog.setMessage(paymentResultBean.getMessage());
								dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
								dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
								dialog.show().setCanceledOnTouchOutside(false);
							}else{
								UIUtils.showToast(getApplicationContext(), getString(R.string.payment_fail), 1);
							}
						}
					});
				}
			}
		}).start();
	}
	
	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
