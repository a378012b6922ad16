/*
 * Shows one message's title and content, both read from the launching intent's extras; without
 * extras the screen keeps its layout defaults.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.view.TitleView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MsgDetailActivity extends BaseActivity {
    @ViewInject(R.id.title_msg_detail)
    private TitleView mTitleView;
    @ViewInject(R.id.tv_content)
    private TextView mTvContent;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);

        Bundle extras = getIntent().getExtras();
        String content = "";
        String title = "";
        if (extras != null) {
            content = extras.getString(getString(R.string.intent_msg_content));
            title = extras.getString(getString(R.string.intent_title));
            // An empty or missing title keeps the TitleView's own title, while the content is
            // always set and shows as empty text when absent.
            if(!TextUtils.isEmpty(title)){
                mTitleView.setTitle(title);
            }
            mTvContent.setText(content);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_msg_detail;
    }
}
