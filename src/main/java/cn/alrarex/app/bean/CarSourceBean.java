/*
 * Groups a shop record with lists of cars and brands; every nested type is a non-static inner
 * class holding only public fields.
 */
package cn.alrarex.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车源信息列表
 */
public class CarSourceBean {
    public Shop shop;

    public ArrayList<CarInfoBean> carInfoList;

    public ArrayList<CarBrand> carBrandList;

    /**
     * CarBrand is also reused by ShopCarSourceBean for its brand list.
     */
    public class CarBrand {
        public String id;
        public String name;
        public String logo;
    }

    //店铺资料
    public class Shop implements Serializable {
        public String id; // 店铺ID
        public String contact; //联系人
        public String mobile;  //联系电话
        public String name;    //店铺名称
        public String address; //店铺地址
        public String area;      // 省/市/区
    }
}
