/*
 * Plain record of one car listing, with public fields for names, several price figures, stock and
 * descriptive strings.
 */
package cn.alrarex.app.bean;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape;
 * adding, removing or retyping a field stops previously serialized instances from being read back.
 */
public class CarInfoBean implements Serializable {
    public String id;
    public String name;//车名
    public String cover;//封面
    public String modelName;//型号
    public String tags;//标签
    public double garagePrice;//车库批发价
    public double externalPrice;//对外批发价
    public double innerPrice;//对内批发价
    public double prepayPrice;//认购价
    public double guidePrice;//厂商指导价
    public String saleArea;
    public int stock; //库存
    public String productionDate;
    public String discharge;
    public String outsideColor;
    public String insideColor;
    public String side;
    public String middle;
    public String degreesLeft;
    public String degreesRight;
    public String carProp;
    public String fetchArea;
    public String purchasePolicy;
    public String orderType;
    public String invoiceType;
    public String announcementPeriod;
    public String qualityDirection;
    public String formalitiesDirections;


}
