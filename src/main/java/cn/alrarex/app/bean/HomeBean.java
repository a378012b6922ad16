/*
 * Carries the home screen content as public lists, with no logic: banner entries, car listings
 * reusing CarInfoBean, and headline news entries.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

public class HomeBean {

    //首页轮播图
    public ArrayList<Banner> bannerList;

    //车源信息列表
    public ArrayList<CarInfoBean> carInfoList;

    //资讯信息列表
    public ArrayList<News> headlineList;

    public class Banner {
        public String type;
        public String title;
        public String id;
        public String data;
        public String image;
    }

    public class News {
        public String id;
        public String title;
        public String url;
        public String type;
    }
}
