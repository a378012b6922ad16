/*
 * Runs the first-launch guide: four full-screen images in a ViewPager that advance on their own
 * and can also be swiped, with two buttons that both lead to login. The adapter builds one
 * ImageView per image resource up front and adds or removes those same views as pages come and go.
 * A single-thread scheduler posts an advance to the UI thread about once a second, taking the next
 * page from curIndex, which the page-change listener keeps current. On the last page the skip
 * button is swapped for the enter button, and the scheduler is stopped in onDestroy.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.alrarex.app.R;
import cn.alrarex.app.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 第一次打开应用界面
 *
 */


public class FirstLoginActivity extends AppCompatActivity {

    private ViewPager view_pager;
    private Button pass,goto_rrck;
    //要展示的图片
    private int[] imgResIds = new int[]{R.mipmap.index01,R.mipmap.index02,R.mipmap.index03,R.mipmap.index04};

    private int curIndex = 0;

    PicsAdapter picsAdapter;

    private ScheduledExecutorService scheduledExecutorService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature are set before setContentView, because
        // window features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_first_login);
        view_pager = (ViewPager)findViewById(R.id.view_pager);
        pass = (Button)findViewById(R.id.pass);
        goto_rrck = (Button)findViewById(R.id.goto_rrck);
        pass.setOnClickListener(new BtnClick());
        goto_rrck.setOnClickListener(new BtnClick());
        picsAdapter = new PicsAdapter();
        // The views are built before setAdapter so the pager sees a count of 4 the first time it
        // asks.
        picsAdapter.setData(imgResIds);
        view_pager.setAdapter(picsAdapter);
        view_pager.setOnPageChangeListener(new MyPageChangeListener());

        // The single-thread scheduler is shut down in onDestroy.
        startAutoScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops further scheduled advances, so no page change is posted to a destroyed
        // activity.
        scheduledExecutorService.shutdownNow();
    }

    //启动自动轮播显示图片
    private void startAutoScroll(){
        // The executor is created here, and the field is only non-null after this runs, which
        // onDestroy relies on.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The unit is milliseconds: the first advance comes after 200 ms, then 1000 ms after each
        // run ends.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),200,1000, TimeUnit.MILLISECONDS);
    }
    //点击事件
    class BtnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Both buttons share this listener; finishing the guide keeps the back key from
            // returning to it from login.
            IntentUtil.gotoActivityAndFinish(FirstLoginActivity.this,LoginActivity.class);
        }
    }
    //自定义 PageAdapter
    class PicsAdapter extends PagerAdapter {
        private List<ImageView> views = new ArrayList<ImageView>();
        //获取当前需要显示的图片的对象个数
        public int getCount() {
            return views == null? 0 : views.size();
        }

        //根据图片资源创建对应的ImageView
        public void setData(int[] imgResIds){
            for (int i = 0; i<imgResIds.length;i++){
                ImageView iv = new ImageView(FirstLoginActivity.this);
                ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,//横向铺满全屏
                        ViewGroup.LayoutParams.FILL_PARENT);//竖向铺满全屏
                        // FILL_PARENT with FIT_XY stretches every image to the full page and does
                        // not keep its aspect ratio.
                        iv.setLayoutParams(params);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);//设置填充方式
                        iv.setImageResource(imgResIds[i]);
                views.add(iv);
            }
        }
        public Object getItem(int position){
            // Positions past the end give null instead of throwing.
            return position < getCount()? views.get(position): null;
        }
        //判断返回的对象是否为当前要显示的图片对象
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough to match a view to its page.
            return ( arg0 == arg1 );
        }

        //删除需要移除的对象
        public void destroyItem(View container, int position, Object object) {
            // Only in-range positions are removed, which mirrors the bound check in
            // instantiateItem.
            if (position < views.size()){
                ((ViewPager) container).removeView(views.get(position));
            }
        }

        public int getItemPosition(Object object) {
            // Each view's index in the list is its position; an object not in the list gives -1.
            return views.indexOf(object);
        }

        //添加当前需要显示的对象
        public Object instantiateItem(View container, int position) {

            // The cached view for this position is attached to the pager and returned as the page
            // key.
            if (position < views.size()){
                ImageView imageView = views.get(position);
                //添加到ViewPager
                ((ViewPager)container).addView(imageView);
                return views.get(position);
            }
            return null;
        }

    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Index 3 is the last of the four images. While it is the reported page, the enter
            // button replaces the skip button, and every other page shows skip instead.
            if (position==3) {
                pass.setVisibility(View.INVISIBLE);
                goto_rrck.setVisibility(View.VISIBLE);
            }else {
                pass.setVisibility(View.VISIBLE);
                goto_rrck.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            //记录当前页，供自动轮播使用
            curIndex = arg0;
        }
    }

    //ViewPager自动播放
    private class ViewPagerTask implements Runnable{

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    int count = picsAdapter.getCount();
                    // With four pages, from index 3 the next page is (3 + 1) % 4 = 0, so the show
                    // loops back to the first image.
                    view_pager.setCurrentItem((curIndex + 1) % count);
                }
            });
        }

    }
}
