/*
 * Lists orders from the server and, on a tap, rebuilds a PayMent from the order's row so it can go
 * through OrderBaseActivity again. An unpaid order is paid through the channel at the rate saved
 * by the last list load; an order in any other state only asks the server for its payment result.
 * Both paths run on a plain thread and end in payResumeShow, which on success updates the
 * permission and balance and reloads the list.
 */
package com.teldaza.hellohsk.activity.membership;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.MyOrderAdapter;
import com.teldaza.hellohsk.interfaces.OnItemClickListener;
import com.teldaza.hellohsk.pojo.OrderBean;
import com.teldaza.hellohsk.pojo.OrderDataBean;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PaymentMsgBean;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders on the server (pay/order/list) with their state; an unpaid order (1) can be paid now, one
 * waiting for confirmation (7) resubmitted.
 */
public class MyOrderActivity extends OrderBaseActivity implements OnItemClickListener {
	/**
	 * Status code that sends a tapped order through the payment channel; every other status only
	 * queries the server again.
	 */
	private static final int UNPAID = 1;
	private final List<OrderDataBean> orders = new ArrayList<OrderDataBean>();
	private MyOrderAdapter mAdapter;
	/**
	 * Rate from the last good list answer; it is 0 before then, which makes pay() charge in USD.
	 */
	private double usdToCny;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.my_order);
		mAdapter = new MyOrderAdapter(this, orders);
		mAdapter.setOnItemClickListener(this);
		((ListView) findViewById(R.id.order_lv)).setAdapter(mAdapter);
		new GetOrdersTask().execute();
	}

	@Override
	public void onItemClick(int position, int flag) {
		// position indexes orders, the same list the adapter shows.
		final OrderDataBean order = orders.get(position);
		final PayMent payMent = new PayMent();
		payMent.setOrderID(order.getOrderID());
		payMent.setCardId(order.getCardID());
		payMent.setCurrency(order.getCurrency());
		payMent.setPrice(order.getAmount());
		payMent.setActualAmount(order.getPayAmount());
		payMent.setHscPrice(order.getDeductAmount());
		payMent.setHsc((int) order.getHSC());
		// A null type order id becomes "", and a null order type becomes "0", so pay() treats an
		// unset type as USD.
		payMent.setTypeOrderID(order.getTypeOrderID() == null ? "" : order.getTypeOrderID());
		payMent.setOrderType(order.getOrderType() == null ? "0" : order.getOrderType());
		payMent.setProduct(order.getProduct());
		payMent.setProductCode(order.getProductCode());
		payMent.setHsNum(order.getProductName());
		payMent.setUserID(Utils.getUid(this));
		// Kept as the activity's current order, the field that the base class and its subclasses
		// read.
		ment = payMent;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyApplication app = MyApplication.getInstance();
				// A query sends the PayMent as rebuilt, with its stored type order id, rather than
				// a new trade number from the channel.
				PaymentMsgBean bean = order.getStatusCode() == UNPAID ? pay(payMent, usdToCny)
						: HttpUtils.getResult(PaymentMsgBean.class, new NetWorkService().getCallTopaymentResult(payMent,
								app.getEmail(), app.getProductId(), app.getLanguage()));
				// hasCash is true on both paths, and this screen ignores it.
				payResumeShow(bean, true);
			}
		}).start();
	}

	@Override
	protected void payResumeShow(final PaymentMsgBean bean, boolean hasCash) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Success also needs a result; a successful answer without one shows the failure
				// toast with the server's message.
				if (bean != null && bean.isSuccess() && bean.getResult() != null) {
					PaymentResult result = bean.getResult();
					UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(MyOrderActivity.this);
					if (result.getPermission() != null) {
						userInfoUtil.setUserPermission(result.getPermission());
					}
					userInfoUtil.setBalance(result.getBalance());
					UIUtils.showToast(MyOrderActivity.this, getString(R.string.payment_success), Toast.LENGTH_SHORT);
					// Reloads the list so the paid order shows its new state.
					new GetOrdersTask().execute();
				} else {
					UIUtils.showToast(MyOrderActivity.this,
							bean == null ? getString(R.string.payment_fail) : bean.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private class GetOrdersTask extends AsyncTask<Void, Void, OrderBean> {
		@Override
		protected OrderBean doInBackground(Void... params) {
			MyApplication app = MyApplication.getInstance();
			return HttpUtils.getResult(OrderBean.class, new NetWorkService().getCallToMyOrder(
					Utils.getUid(MyOrderActivity.this), app.getLanguage(), app.getProductId()));
		}

		@Override
		protected void onPostExecute(OrderBean bean) {
			if (bean == null || !bean.isSuccess()) {
				UIUtils.showToast(MyOrderActivity.this, bean == null
						? getString(R.string.error_network_unavailable) : bean.getMessage(), Toast.LENGTH_SHORT);
				return;
			}
			// Saved before the records, so a later tap on an unpaid order uses this rate.
			usdToCny = bean.getUSDToCNY();
			orders.clear();
			if (bean.getRecords() != null) {
				orders.addAll(bean.getRecords());
			}
			mAdapter.notifyDataSetChanged();
			// The empty view shows when no records came back, including a null list.
			findViewById(R.id.order_empty).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
