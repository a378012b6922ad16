/*
 * Feeds a RecyclerView home list where row 0 is an image banner, row 1 is a news ticker with two
 * shortcut buttons, and each later row is one car from the car list. The constructor copies the
 * three lists, and notifyData replaces them together by posting the swap and a full refresh to the
 * main thread. getItemViewType picks the row kind by position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands each holder its data. The inner holders read the
 * adapter's lists and context directly, and taps open other activities through IntentUtil with a
 * Bundle of arguments.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.HomeBean;
import cn.alrarex.app.holder.ImageHolderView;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.TextViewAd;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 首页主页Adapter
 * Description : 首页主页Adapter
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private final int ITEM_TYPE_CONTENT = 0; // 内容
    private final int ITEM_TYPE_BANNER = 1; // 轮播
    private final int ITEM_TYPE_FUNCTION = 2; // 功能

    /**
     * Number of fixed rows (banner and function) placed before the car rows. getItemCount adds it
     * and onBindViewHolder subtracts it, so the two must stay in step.
     */
    private final int ITEM_HEADER_COUNT = 2;
    private final Context mContext;
    /**
     * Adapter-owned lists. Only the constructor and notifyData fill them, and the holders read
     * them while binding.
     */
    private ArrayList<CarInfoBean> mDataCarInfo;
    private ArrayList<HomeBean.Banner> mDataBanner;
    private ArrayList<HomeBean.News> mDataNews;

    /**
     * Copies each given list into a list the adapter owns, so later changes to the caller's lists
     * do not reach the adapter. A null argument leaves that list empty.
     */
    public HomeAdapter(Context context, ArrayList<HomeBean.Banner> banners, ArrayList<CarInfoBean> carInfos, ArrayList<HomeBean.News> news) {
        mContext = context;
        if (mDataBanner == null) {
            mDataBanner = new ArrayList<>();
        } else {
            mDataBanner.clear();
        }
        if (banners != null) {
            mDataBanner.addAll(banners);
        }
        if (null == mDataCarInfo) {
            mDataCarInfo = new ArrayList<>();
        } else {
            mDataCarInfo.clear();
        }
        if (carInfos != null) {
            mDataCarInfo.addAll(carInfos);
        }
        if (mDataNews == null) {
            mDataNews = new ArrayList<>();
        } else {
            mDataNews.clear();
        }
        if (news != null) {
            mDataNews.addAll(news);
        }
    }

    public void notifyData(final ArrayList<HomeBean.Banner> banners, final ArrayList<CarInfoBean> carInfos, final ArrayList<HomeBean.News> news) {
        // Nothing happens unless all three lists are given. If any one is null, all current data
        // and the display stay as they are.
        if (carInfos != null && banners != null && news != null) {
            // The lists are replaced and the full refresh run together, posted to the main thread
            // through UIUtils.post.
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mDataBanner == null) {
                        mDataBanner = new ArrayList<>();
                    } else {
                        mDataBanner.clear();
                    }

                    if (null == mDataCarInfo) {
                        mDataCarInfo = new ArrayList<>();
                    } else {
                        mDataCarInfo.clear();
                    }

                    if (mDataNews == null) {
                        mDataNews = new ArrayList<>();
                    } else {
                        mDataNews.clear();
                    }

                    mDataCarInfo.addAll(carInfos);
                    mDataBanner.addAll(banners);
                    mDataNews.addAll(news);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example: with 5 cars getItemCount is 7. Positions 0 and 1 are the banner and function
        // rows, and positions 2 to 6 are content rows.
        if (0 == position) {
            type = ITEM_TYPE_BANNER;
        } else if (1 == position) {
            type = ITEM_TYPE_FUNCTION;
        } else {
            type = ITEM_TYPE_CONTENT;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (ITEM_TYPE_BANNER == viewType) {
            // Each layout is inflated without a parent, so explicit RecyclerView.LayoutParams give
            // the row full width and content height.
            View view = View.inflate(mContext, R.layout.item_home_banner, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            holder = new HomeBannerHolder(view);
        } else if (ITEM_TYPE_FUNCTION == viewType) {
            View view = View.inflate(mContext, R.layout.item_home_source_type, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            holder = new HomeFunctionHolder(view);
        } else if (ITEM_TYPE_CONTENT == viewType) {
            View view = View.inflate(mContext, R.layout.item_home_content, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            holder = new HomeContentHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows subtract ITEM_HEADER_COUNT to reach the car list. Position 2 binds
        // mDataCarInfo.get(0), and position 6 binds get(4).
        if (holder instanceof HomeContentHolder) {
            ((HomeContentHolder) holder).setData(mDataCarInfo.get(position - ITEM_HEADER_COUNT));
        } else if (holder instanceof HomeBannerHolder) {
            ((HomeBannerHolder) holder).setData();
        } else if (holder instanceof HomeFunctionHolder) {
            ((HomeFunctionHolder) holder).setData();
        }
    }

    @Override
    public int getItemCount() {
        // The two header rows are always counted, so an empty car list still shows the banner and
        // function rows.
        return (null == mDataCarInfo ? 0 : mDataCarInfo.size()) + ITEM_HEADER_COUNT;
    }

    private class HomeContentHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_car)
        private ImageView ivCarImg;
        @ViewInject(R.id.tv_car_style)
        private TextView tvCarStyle;
        @ViewInject(R.id.tv_price_guidance)
        private TextView tvPriceGuidance;
        @ViewInject(R.id.tv_price_mine)
        private TextView tvPriceMine;

        HomeContentHolder(View itemView) {
            super(itemView);
            // ViewUtils.inject fills the @ViewInject fields from itemView; setData depends on them
            // being set here.
            ViewUtils.inject(this, itemView);
        }

        public void setData(final CarInfoBean carInfoBean) {
            // %.2f keeps two decimals, so a guidePrice of 12.5 shows as 12.50, followed by the
            // unit 万.
            tvPriceGuidance.setText("指导价格：" + String.format("%.2f", carInfoBean.guidePrice) + "万");
            // The highlighted price depends on the locally stored verify_status: when it equals
            // "2" innerPrice is shown, otherwise garagePrice. The label keeps its own colour,
            // while the number is enlarged and red.
            Spanned spanned = Html.fromHtml("<font color=\"#cc000000\">车库价格：</font>" +
                    "<big><big><font color=\"#FF0000\" size=\"4\">" + String.format("%.2f",
                    ("2".equals(LocalUtils.getString(mContext, "verify_status", ""))) ?
                            carInfoBean.innerPrice : carInfoBean.garagePrice) +
                    "</font></big></big>" +
                    "<font color=\"#FF0000\">万</font>");
            tvPriceMine.setText(spanned);
            tvCarStyle.setText(carInfoBean.name);
            // Glide loads the cover into the image view and falls back to R.mipmap.weixianshi if
            // loading fails.
            Glide.with(mContext).load(carInfoBean.cover).error(R.mipmap.weixianshi).into(ivCarImg);
            // A new listener replaces the old one on each bind, so a recycled row opens the car it
            // currently shows, passing that car's id under the intent_car_id key.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(UIUtils.getString(R.string.intent_car_id), carInfoBean.id);
                    IntentUtil.gotoActivity(mContext, CarDetailActivity.class, bundle);
                }
            });
        }
    }

    private class HomeFunctionHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.textAd)
        private TextViewAd tvAd;

        HomeFunctionHolder(View itemView) {
            super(itemView);
            // Injection here also binds the two @OnClick methods below to their views.
            ViewUtils.inject(this, itemView);
        }

        public void setData() {
            // On each bind the ticker is given the adapter's own news list, the values 2000 and
            // 1000 as its interval and duration, and its two colours.
            tvAd.setmTexts(mDataNews);
            tvAd.setmInterval(2000);
            tvAd.setmDuration(1000);
            tvAd.setFrontColor(Color.parseColor("#008cd6")); //设置字体颜色
            tvAd.setBackColor(Color.parseColor("#666666")); //设置字体背景色
            tvAd.setOnClickLitener(new TextViewAd.onClickLitener() {
                @Override
                public void onClick(String mUrl) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "车库头条");
                    bundle.putString("url", "/news.js");
                    IntentUtil.gotoActivity(mContext, TestActivity.class, bundle);
                }
            });
        }

        @OnClick(R.id.tv_seckill_car)
        public void seckillCarClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "秒好车");
            bundle.putString("url", "/seckill-car.js");
            IntentUtil.gotoActivity(mContext, TestActivity.class, bundle);
        }

        @OnClick(R.id.tv_batch_car)
        public void batchCarClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "批好车");
            bundle.putString("url", "/batch-car.js");
            IntentUtil.gotoActivity(mContext, TestActivity.class, bundle);
        }
    }

    private class HomeBannerHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.convenientBanner)
        private ConvenientBanner mConvenientBanner;

        /**
         * Stays null until the first setData. Its presence marks that the banner has already been
         * set up.
         */
        CBViewHolderCreator<ImageHolderView> holderCreator;
        /**
         * This is the same list object handed to setPages, so refilling it in place and calling
         * notifyDataSetChanged updates the banner's pages.
         */
        private final ArrayList<String> imgs = new ArrayList<>();

        HomeBannerHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        /**
         * The image list is refilled on every bind, in mDataBanner order, so banner position N
         * matches mDataBanner.get(N).
         */
        public void setData() {
            imgs.clear();
            for (HomeBean.Banner b : mDataBanner) {
                imgs.add(b.image);
            }
            // Only the first bind gives the banner its pages, its listener and its loop setting.
            // Later binds refill the same imgs and call notifyDataSetChanged.
            if (holderCreator == null) {
                holderCreator = new CBViewHolderCreator<ImageHolderView>() {
                    @Override
                    public ImageHolderView createHolder() {
                        return new ImageHolderView();
                    }
                };
                // Pages turn every 3000 ms and use the two indicator images. Looping is enabled
                // only when there is more than one image at this first bind.
                mConvenientBanner.setPages(holderCreator, imgs).startTurning(3000)
                        .setPageIndicator(new int[]{R.mipmap.circle_normal, R.mipmap.circle_select})
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The position indexes mDataBanner directly because imgs was built
                                // from it in the same order.
                                HomeBean.Banner banner = mDataBanner.get(position);
                                Bundle bundle = new Bundle();
                                // HREF opens CustomWebActivity with data as the URL and title as
                                // the page title. CAR_INFO opens CarDetailActivity with data as
                                // the car id, and any other type ignores the tap.
                                if ("HREF".equals(banner.type)) {
                                    bundle.putString(UIUtils.getString(R.string.intent_url), banner.data);
                                    bundle.putString(UIUtils.getString(R.string.intent_title), banner.title);
                                    IntentUtil.gotoActivity(mContext, CustomWebActivity.class, bundle);
                                } else if ("CAR_INFO".equals(banner.type)) {
                                    bundle.putString(UIUtils.getString(R.string.intent_car_id), banner.data);
                                    IntentUtil.gotoActivity(mContext, CarDetailActivity.class, bundle);
                                }
                            }
                        }).setCanLoop(imgs.size() > 1);
            } else {
                mConvenientBanner.notifyDataSetChanged();
            }
        }
    }
}
