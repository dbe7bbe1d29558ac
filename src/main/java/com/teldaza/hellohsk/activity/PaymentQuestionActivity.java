/*
 * Lists the current user's locally stored payment records and lets the user retry confirming each
 * one with the server. getDate loads the records from PaymentDBHelper on a worker thread, then
 * builds the adapter and attaches it on the UI thread. Tapping a row opens
 * PaymentQuestionDetailActivity with that record, and a RESULT_OK reply removes the row at the
 * remembered currentIndex. The adapter's retry callback runs paymentResult, which on success
 * updates the gold balance, deletes the stored record and drops the row, and on failure saves the
 * record again and shows the server message or a failure toast. The list ments is shared by the
 * worker threads and the UI thread.
 */
package com.teldaza.hellohsk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.adapter.PaymentQuestionAdapter;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.custom.NoScrollListView;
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

import java.util.List;

public class PaymentQuestionActivity extends BaseActionbarActivity{

	private NoScrollListView mListView;
	private List<PayMent> ments;
	private PaymentQuestionAdapter mAdapter;
	private HsDialog mDialog;
	/**
	 * Position of the last tapped row, kept because the detail screen's answer arrives later in
	 * onActivityResult, which uses it to pick the row to drop.
	 */
	private int currentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.order_question);
		setContentView(R.layout.activity_payment_question);
		mListView = (NoScrollListView)findViewById(R.id.payment_question_lv);
		initListener();
		// The click listener reads ments only when a row is tapped, so it can be set up before the
		// worker thread has filled the list.
		getDate();
	}
	
	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentIndex = position;
				Bundle bundle = new Bundle();
				// The detail screen reads the record back as a Serializable under the same
				// "payment" key.
				bundle.putSerializable("payment",ments.get(position));
				// Request code 0 must match the check in onActivityResult.
				startActivityForResult(new Intent(getApplicationContext(),PaymentQuestionDetailActivity.class).putExtras(bundle), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen sets RESULT_OK only after the server confirms the payment; leaving it
		// by back or home gives the default cancelled result, so the row stays.
		if(resultCode==RESULT_OK && requestCode == 0){
			ments.remove(currentIndex);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void getDate(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String uid = Utils.getUid(getApplicationContext());
				PaymentDBHelper mHelper = new PaymentDBHelper(getApplicationContext());
				// ments is assigned on this worker thread; when it is null or empty no adapter is
				// created, so the list stays blank and mAdapter stays null.
				ments = mHelper.getPaymentMsg(uid);
				if(ments != null && ments.size()>0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The adapter is built here rather than on the worker thread because
							// it is attached to a view, which must happen on the UI thread.
							mAdapter = new PaymentQuestionAdapter(getApplicationContext(), ments);
							mAdapter.setTryAgainListener(new PaymentQuestionAdapter.PaymentTryAgainListener() {
								
								@Override
								public void tryAgain(int position) {
									paymentResult(position);
								}
							});
							mListView.setAdapter(mAdapter);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * position is the adapter index at the time of the retry tap and is read again on the worker
	 * thread and in the success callback.
	 */
	private void paymentResult(final int position) {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final PayMent payMent = ments.get(position);
				PaymentDBHelper mHelper = new PaymentDBHelper(getApplicationContext());
				Class<PaymentResultBean> resultClass = PaymentResultBean.class;
				String email = MyApplication.getInstance().getEmail();
				String productId = MyApplication.getInstance().getProductId();
				NetWorkService mService = new NetWorkService();
				com.squareup.okhttp.Call call = mService.getCallTopaymentResult(payMent,
						email, productId,
						MyApplication.getInstance().getLanguage());
				// A null result means no usable response and is handled below as a failure with a
				// generic toast, while a non-null failure shows the server's own message.
				final PaymentResultBean paymentResultBean = HttpUtils_2.getResult(resultClass, call);
				if(paymentResultBean!=null && paymentResultBean.isSuccess()){
					PaymentResult paymentResult = paymentResultBean.getResult();
					UserInfoUtil.getInstance(PaymentQuestionActivity.this).setGoldNum(Long.valueOf(paymentResult.getBalance()));
					// The stored record is deleted before the UI update, so the next load of this
					// screen no longer lists the order.
					mHelper.deletePaymentMsgByOrderId(payMent.getOrderID(), payMent.getUserID(), "1");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							clearDialog();
							// The row is removed by the same index the retry was started with.
							ments.remove(position);
							mAdapter.notifyDataSetChanged();
							TalkingDataAppCpa.onOrderPaySucc(Utils.getUid(MyApplication.getInstance()), payMent.getOrderID(), (int)payMent.getPrice()*100, payMent.getCurrency(), payMent.getOrderType());
							StatService.onEvent(PaymentQuestionActivity.this, "CASH", payMent.getUserID() + "|" + payMent.getPrice() + "|" + payMent.getCurrency());
							UIUtils.showToast(getApplicationContext(), getString(R.string.payment_success), 1);
						}
					});
				}else{
					// On any failure the record is written back with savePaymentMsg, so it stays
					// in the local list and can be retried later.
					mHelper.savePaymentMsg(payMent, 1);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							clearDialog();
							if(paymentResultBean!=null){
								// Both buttons only close the dialog, and it cannot be dismissed
								// by touching outside it.
								AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentQuestionActivity.this);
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



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen; the event is still passed to the superclass.
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
