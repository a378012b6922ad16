package cn.alrarex.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.ResponseBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Order tests' common steps: an approved dealer, orders placed through OrderBiz, laid-out list rows. */
final class OrderFixture {

	private OrderFixture() {
	}

	/** Logs mobile in as a certified dealer (orders are refused before certification). */
	static BackendServer dealer(String mobile) {
		BackendServer s = TestSupport.backend();
		s.setVerifyStatus(TestSupport.login(mobile), 1);
		TestSupport.login(mobile);
		return s;
	}

	/** Places an order for the logged-in dealer and forces its status. */
	static String order(String carId, int status) {
		ResponseBean bean = OrderBiz.createOrder(carId, "1");
		if (bean.getCode() != 1) {
			throw new AssertionError(bean.getMsg());
		}
		String id = new Gson().fromJson(bean.getData(), OrderBean.class).orderId;
		TestSupport.backend().setOrderStatus(id, status);
		return id;
	}

	/** The extras the app sends with an order id. */
	static Intent withOrder(String orderId) {
		Bundle bundle = new Bundle();
		bundle.putString(RuntimeEnvironment.getApplication().getString(R.string.intent_order_id), orderId);
		return new Intent().putExtras(bundle);
	}

	static String orderIdOf(Intent intent) {
		return intent.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_order_id));
	}

	/** Lays the list out and returns its row views. */
	static List<View> rows(RecyclerView rv) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 5000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			rows.add(rv.getChildAt(i));
		}
		return rows;
	}
}
