/*
 * Holds yearly report entries, each with a list of monthly car-count and money totals; the nested
 * classes are static, so they can be created without a ReportBean.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 报表数据
 */
public class ReportBean {
    public ArrayList<ReportInfo> reportList;

    public static class ReportInfo {
        public String year;
        public ArrayList<MonthDetailBean> monthList;
    }

    public static class MonthDetailBean {
        public String month;
        public String carSum;
        public double moneySum;
    }
}
