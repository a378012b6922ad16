/*
 * Holds a code plus brand and car lists, reusing CarSourceBean.CarBrand and CarInfoBean.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 店铺车源列表
 */

public class ShopCarSourceBean {
    public String code;

    public ArrayList<CarSourceBean.CarBrand> carBrandList;
    public ArrayList<CarInfoBean> carInfoList;
}
