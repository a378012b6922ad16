/*
 * Offers three independent fields for order data: a list of OrderDetail, one OrderDetail and an
 * orderId string. OrderDetail is a plain record of car, price, status and time fields.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 订单列表
 */
public class OrderBean {
    public ArrayList<OrderDetail> orderList;
    public OrderDetail order;
    public String orderId;

    public class OrderDetail{
        public String id;
        public int status;
        public String carCover;
        public String carName;
        public String carModel;
        public String carOutsideColor;
        public String carInsideColor;
        public double guidePrice;
        public double balanceAmount;
        public long doneTime;
        public double prepayAmount;
        public String updateTime;
        public int number;
        public String statusText;

        public double prepayPrice;
        public double amount;
        public double price;
    }
}
