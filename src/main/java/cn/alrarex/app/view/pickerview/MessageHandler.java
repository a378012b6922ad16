package cn.alrarex.app.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	MessageHandler(LoopView loopview) {
		this.loopview = loopview;
	}

	/**
	 * 1000 redraws, 2000 continues the smooth scroll, 3000 reports the selection. Other codes are
	 * ignored.
	 */
	public final void handleMessage(Message msg) {
		if (msg.what == 1000)
			loopview.invalidate();
		if (msg.what == 2000)
			LoopView.smoothScroll(loopview);
		else if (msg.what == 3000)
			loopview.itemSelected();
		super.handleMessage(msg);
	}

	final LoopView loopview;
}
