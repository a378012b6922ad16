/*
 * Holds a list of market car entries; CarMarket is a non-static inner class, so creating one in
 * code needs a CarListMarket instance.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 搜索列表车源
 */
public class CarListMarket {
    public ArrayList<CarMarket> carMarketList;
    public  class CarMarket{
        public String carBrand;
        public String carModel;

        public Double guidePrice;
        public String id;
        public String marketPrice;
        public String title;
        public String carSerie;
    }
}
