/*
 * Wraps a single CarInfoBean under the carInfo field and holds no other state.
 */
package cn.alrarex.app.bean;

/**
 * 车源详情的JSON对象
 */
public class CarDetailBean {
    public CarInfoBean carInfo;

}
