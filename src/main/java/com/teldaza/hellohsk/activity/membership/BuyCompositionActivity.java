/*
 * Loads the goods for corrections into a single-choice list with the first row checked, and on pay
 * asks how to pay before handing an order to createPayment. The goods list and the list rows share
 * positions, so the checked position indexes goods directly. payResumeShow runs on the payment
 * thread: it first stores a failed order locally, then moves to the UI thread either to update the
 * balance and close or to open the failure screen with the order.
 */
package com.teldaza.hellohsk.activity.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.pojo.Goods;
import com.teldaza.hellohsk.pojo.GoodsBean;
import com.teldaza.hellohsk.pojo.PaymentMsgBean;
import com.teldaza.hellohsk.pojo.PlaceOrderParamBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys essay corrections (product "2", pay/product): answers RESULT_OK once the server confirms the order; an order
 * left unpaid is kept in payment_db and shown by PaymentFailedActivity.
 */
public class BuyCompositionActivity extends OrderBaseActivity {
	private static final String PRODUCT_COMPOSITION = "2";
	/**
	 * Parallel to the rows shown, and refilled only on a good answer.
	 */
	private final List<Goods> goods = new ArrayList<Goods>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_composition);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.buy_corrections);
		mListView = (ListView) findViewById(R.id.goods_lv);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		findViewById(R.id.bt_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();
			}
		});
		new GetGoodsTask().execute();
	}

	private void buy() {
		int position = mListView.getCheckedItemPosition();
		// Nothing is checked only before the goods load or when the list came back empty.
		if (position == ListView.INVALID_POSITION) {
			return;
		}
		final Goods selected = goods.get(position);
		new AlertDialog.Builder(this).setTitle(getString(R.string.buy) + selected.getDescription())
				.setItems(R.array.buy_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first dialog item gives pay type 1 and any other gives 0. The HSC
						// exchange values are 0, so the full USD price is both the actual amount
						// and the order amount.
						createPayment(new PlaceOrderParamBean(true, which == 0 ? 1 : 0, selected.getCardID(),
								selected.getUSD(), PRODUCT_COMPOSITION, 0, 0, selected.getDescription(),
								selected.getUSD(), PRODUCT_COMPOSITION, getString(R.string.product_code)));
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	@Override
	protected void payResumeShow(final PaymentMsgBean bean, boolean hasCash) {
		// Any answer short of success stores the order with the current timestamp under flag 1,
		// before the UI is touched.
		if (bean == null || !bean.isSuccess()) {
			ment.setTimeStamp(Utils.getTimestamp());
			new PaymentDBHelper(getApplicationContext()).savePaymentMsg(ment, 1);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearDialog();
				if (bean != null && bean.isSuccess()) {
					// The balance is updated only when the answer carries a result.
					if (bean.getResult() != null) {
						UserInfoUtil.getInstance(BuyCompositionActivity.this).setBalance(bean.getResult().getBalance());
					}
					UIUtils.showToast(BuyCompositionActivity.this, getString(R.string.buy_success), Toast.LENGTH_SHORT);
					setResult(RESULT_OK);
					finish();
				} else {
					// The failure screen gets the same order that was just saved.
					startActivity(new Intent(getApplicationContext(), PaymentFailedActivity.class).putExtra("payment", ment));
				}
			}
		});
	}

	private class GetGoodsTask extends AsyncTask<Void, Void, GoodsBean> {
		@Override
		protected GoodsBean doInBackground(Void... params) {
			MyApplication app = MyApplication.getInstance();
			return HttpUtils.getResult(GoodsBean.class, new NetWorkService().getCallToGoods(app.getLanguage(),
					app.getProductId(), app.getEmail(), PRODUCT_COMPOSITION));
		}

		@Override
		protected void onPostExecute(GoodsBean bean) {
			if (bean == null || !bean.isSuccess() || bean.getRecords() == null) {
				UIUtils.showToast(BuyCompositionActivity.this, bean == null
						? getString(R.string.error_network_unavailable) : bean.getMessage(), Toast.LENGTH_SHORT);
				return;
			}
			goods.clear();
			goods.addAll(bean.getRecords());
			List<String> rows = new ArrayList<String>();
			for (Goods item : goods) {
				// A description D with price 9.99 gives the row "D  $9.99", with two spaces.
				rows.add(item.getDescription() + "  $" + item.getUSD());
			}
			mListView.setAdapter(new ArrayAdapter<String>(BuyCompositionActivity.this,
					android.R.layout.simple_list_item_single_choice, rows));
			if (!rows.isEmpty()) {
				// Checking row 0 lets pay work without a tap.
				mListView.setItemChecked(0, true);
			}
		}
	}
}
