/*
 * Opens the settlement report against the test backend and checks it both row by row and by pixel
 * offset. openReport certifies a dealer, plants finished orders in two years and lays the
 * RecyclerView out at a given height. Month rows are then read from each year's ListView.
 * TextCanvas records each drawn text with the vertical translation in force at that moment, so
 * header positions can be compared with row tops. A last test feeds an answer without data and
 * checks that the list stays empty.
 */
package cn.alrarex.app.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.ReportActivity;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settlement report, one row per year under its own sticky year header.
 * The dealer has 2 cars (car 103, 26.5万 each) done in March 2023 and 1 car (101, 17.8万) done in January this year.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Read once when the class loads; it both dates the recent order and builds the expected
	 * header text, so the two always agree on the year.
	 */
	private static final String THIS_YEAR = "" + Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * The height decides how many rows get laid out: 5000 fits both year rows, while 600 leaves
	 * the list shorter than its content so that it can scroll.
	 */
	private static RecyclerView openReport(String mobile, int height) {
		BackendServer s = TestSupport.backend();
		// The first login's result identifies the account whose verify status is set to 1; logging
		// in again starts a session after that change.
		s.setVerifyStatus(TestSupport.login(mobile), 1);
		TestSupport.login(mobile);
		// Two cars of 103 at 26.5万 each give the 2023 March row 2台 and 53.00万; one car of 101
		// gives this year's January row 1台 and 17.80万.
		done(s, "103", "2", 2023, Calendar.MARCH);
		done(s, "101", "1", Integer.parseInt(THIS_YEAR), Calendar.JANUARY);
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		TestSupport.settle();
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_settlement);
		// A RecyclerView creates its child rows only during layout, so without this measure and
		// layout the tests would see no children.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, height);
		return rv;
	}

	private static void done(BackendServer s, String carId, String number, int year, int month) {
		String id = new Gson().fromJson(OrderBiz.createOrder(carId, number).getData(), OrderBean.class).orderId;
		// Status 5 marks a finished order, as LogisticsTest shows after receipt is confirmed.
		s.setOrderStatus(id, 5);
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, and the test reads March as row index 2 of its year; day
		// 15 keeps the time well inside the month.
		c.set(year, month, 15);
		s.order(id).doneTime = c.getTimeInMillis();
	}

	private static String month(ListView months, int index, int id) {
		return ((TextView) months.getChildAt(index).findViewById(id)).getText().toString();
	}

	@Test
	public void reportShowsEachYearsMonthsWithCarsAndSums() {
		RecyclerView rv = openReport("13700007201", 5000);
		// One child per year, newest first: this year at index 0 and 2023 at index 1.
		assertEquals(2, rv.getChildCount());
		ListView thisYear = (ListView) rv.getChildAt(0).findViewById(R.id.aslv_settlement);
		ListView y2023 = (ListView) rv.getChildAt(1).findViewById(R.id.aslv_settlement);
		assertEquals(12, thisYear.getChildCount());
		assertEquals("1月", month(thisYear, 0, R.id.tv_month));
		assertEquals("1台", month(thisYear, 0, R.id.tv_total_num));
		assertEquals("17.80万", month(thisYear, 0, R.id.tv_total_money));
		assertEquals("3月", month(y2023, 2, R.id.tv_month));
		assertEquals("2台", month(y2023, 2, R.id.tv_total_num));
		assertEquals("53.00万", month(y2023, 2, R.id.tv_total_money));
		// January 2023 had no orders, so both its count and its sum read 无.
		assertEquals("无", month(y2023, 0, R.id.tv_total_num));
		assertEquals("无", month(y2023, 0, R.id.tv_total_money));
	}

	@Test
	public void eachYearHasItsOwnHeaderAndTheTopOneSticks() {
		RecyclerView rv = openReport("13700007202", 5000);
		RecyclerView.LayoutManager lm = rv.getLayoutManager();
		// The header space is the top decoration the layout manager reserves above each year row;
		// both years must get the same non-zero height.
		int header = lm.getTopDecorationHeight(rv.getChildAt(0));
		assertTrue(header > 0);
		assertEquals(header, lm.getTopDecorationHeight(rv.getChildAt(1)));
		TextCanvas canvas = new TextCanvas();
		rv.draw(canvas);
		// TextCanvas ignores the y argument of drawText, so each offset comes only from canvas
		// translations: this year's header at 0, and 2023's just above its row, at the row's top
		// minus the header height.
		assertEquals("[" + THIS_YEAR + "@0, 2023@" + (rv.getChildAt(1).getTop() - header) + "]", canvas.years().toString());

		// scrolled into the first year, its header stays on top of the list
		rv = openReport("13700007203", 600);
		// Scrolling 300 of 600 pixels keeps part of this year's twelve-month row on screen, so its
		// header must still be drawn at offset 0.
		rv.scrollBy(0, 300);
		canvas = new TextCanvas();
		rv.draw(canvas);
		assertEquals(THIS_YEAR + "@0", canvas.years().get(0));
	}

	@Test
	public void reportWithoutDataShowsAnEmptyListAndClosesTheLoadingDialog() {
		BackendServer s = TestSupport.backend();
		TestSupport.login("13700007204");
		s.answerNext("/report.json", null);
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		TestSupport.settle();
		assertFalse(activity.loadingDialog.isShowing());
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_settlement)).getAdapter().getItemCount());
	}

	/** Notes the years drawn and the vertical offset they are drawn at (its own bookkeeping of translate/save/restore). */
	private static class TextCanvas extends Canvas {
		private final List<String> texts = new ArrayList<>();
		private final List<Float> saved = new ArrayList<>();
		private float dy;

		TextCanvas() {
			super(Bitmap.createBitmap(1080, 5000, Bitmap.Config.ARGB_8888));
		}

		List<String> years() {
			List<String> years = new ArrayList<>();
			for (String t : texts) {
				// Four digits, an @, then a possibly negative offset: year headers are kept and
				// other texts are dropped, so 2023@-40 is kept while 1月@0 is dropped.
				if (t.matches("\\d{4}@-?\\d+")) {
					years.add(t);
				}
			}
			return years;
		}

		private void note(CharSequence text) {
			texts.add(text + "@" + Math.round(dy));
		}

		@Override
		public void translate(float x, float y) {
			dy += y;
			super.translate(x, y);
		}

		@Override
		public int save() {
			saved.add(dy);
			return super.save();
		}

		@Override
		public void restore() {
			dy = saved.remove(saved.size() - 1);
			super.restore();
		}

		@Override
		public void restoreToCount(int count) {
			// Canvas save counts start at 1, and save returns the count from before it saved, so
			// once restored the stack holds count minus one entries. For example, after two saves,
			// count 2 pops one entry and leaves one.
			while (saved.size() >= count) {
				dy = saved.remove(saved.size() - 1);
			}
			super.restoreToCount(count);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			// No text override calls the parent, so no text reaches the bitmap; each text entry
			// point is caught, whichever one the drawing code uses.
			note(new String(text, index, count));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			note(text);
		}

		@Override
		public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			note(text.substring(start, end));
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			note(text.subSequence(start, end));
		}

		@Override
		public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
				boolean isRtl, Paint paint) {
			note(new String(text, index, count));
		}

		@Override
		public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
				boolean isRtl, Paint paint) {
			note(text.subSequence(start, end));
		}
	}
}
