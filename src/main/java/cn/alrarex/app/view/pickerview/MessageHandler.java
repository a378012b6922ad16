package cn.alrarex.app.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	MessageHandler(LoopView loopview) {
		this.loopview = loopview;
	}

	/**
	 * MSG_INVALIDATE redraws, MSG_SCROLL continues the smooth scroll, MSG_SELECTED reports the
	 * selection. Other codes are ignored.
	 */
	public final void handleMessage(Message msg) {
		if (msg.what == LoopView.MSG_INVALIDATE)
			loopview.invalidate();
		if (msg.what == LoopView.MSG_SCROLL)
			LoopView.smoothScroll(loopview);
		else if (msg.what == LoopView.MSG_SELECTED)
			loopview.itemSelected();
		super.handleMessage(msg);
	}

	final LoopView loopview;
}
