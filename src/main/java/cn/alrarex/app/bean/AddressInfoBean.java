/*
 * Holds province, city and area records as three separate flat lists with public fields and no
 * behaviour; the lists are not nested, so relating one level to another means matching the string
 * id fields across them.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 城市对象
 */

public class AddressInfoBean {
    /** 所有的省市区信息 */
    public ArrayList<Province> provinceList;
    public ArrayList<City> cityList;
    public ArrayList<Areas> areasList;

    /** 省信息 */
    public class Province {
        public Integer id;
        public String province;
        public String provinceId;
    }
    /** 城市信息 */
    public class City {
        public Integer id;
        public String city;
        public String provinceId;
        public String cityId;
    }

    /** 区域信息 */
    public class Areas {
        public Integer id;
        public String area;
        public String cityId;
        public String areaId;
    }

}
