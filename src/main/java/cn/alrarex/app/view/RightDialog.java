/*
 * A title-less popup anchored at the top-right corner with one entry. Tapping the entry builds
 * extras whose title and url keys come from string resources, starts CustomWebActivity through
 * IntentUtil, and then closes the popup.
 */
package cn.alrarex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.utils.IntentUtil;

/**
 * 微店管理标题右侧图标弹出的菜单（右上角）："我的微店"打开自己店铺的车源页，
 * 与 BaseWebActivity 打开店铺页相同：carList.htm?shopId=uid，带 rightImg（分享整个店铺）。
 */
public class RightDialog extends Dialog {

    /**
     * Kept for the click handler, which starts the activity from this Context; if it is not an
     * Activity, IntentUtil adds the new-task flag.
     */
    private final Context mContext;
    private final String mUid;

    public RightDialog(Context context, String uid) {
        super(context);
        mContext = context;
        mUid = uid;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_right);
        // Tapping outside closes the menu.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        findViewById(R.id.tv_my_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The title and url extra keys are read from string resources, while rightImg is a
                // literal key.
                bundle.putString(mContext.getString(R.string.intent_title), "我的微店");
                bundle.putString(mContext.getString(R.string.intent_url), "https://shop.example/shop/carList.htm?shopId=" + mUid);
                bundle.putBoolean("rightImg", true);
                IntentUtil.gotoActivity(mContext, CustomWebActivity.class, bundle);
                // Dismiss follows startActivity, so the popup is already gone when the user
                // returns to this screen.
                dismiss();
            }
        });
    }
}
