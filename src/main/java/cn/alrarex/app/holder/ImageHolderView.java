/*
 * A ConvenientBanner page holder: createView builds one center-cropped ImageView, and UpdateUI
 * loads that page's URL into it with Glide.
 */
package cn.alrarex.app.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.alrarex.app.R;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

/**
 * 轮播图的一页：按图片地址加载到一个 ImageView 中
 */
public class ImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Each holder keeps the one ImageView it created, so UpdateUI must run after createView on
        // the same holder.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // 加载失败时显示默认图
        Glide.with(context).load(data).error(R.mipmap.weixianshi).into(imageView);
    }
}
