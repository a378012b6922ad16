/*
 * Stores user and shop profile values in private fields behind accessors; only some of the fields
 * have setters.
 */
package cn.alrarex.app.bean;

import java.io.Serializable;

/**
 * Serializable without a serialVersionUID, so changing the field set changes the derived version
 * and stops older serialized copies from being read back.
 */
public class UserBean implements Serializable {
    private String uid;
    private String shopId;
    private String shopName;
    private String avatar;
    private String contacts;
    private String brand;
    private String company;
    private long unreadNum; //未读消息条数
    private String memberStatus; //会员状态
    private String salt;

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Although it is declared between methods, verifyStatus is an ordinary instance field that
     * defaults to 0.
     */
    private int verifyStatus;

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * contacts, salt, avatar, company and unreadNum have getters but no setters, so they can only
     * be assigned from inside this class or by reflection.
     */
    public String getContacts() {
        return contacts;
    }

    public String getSalt() {
        return salt;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public long getUnreadNum() {
        return unreadNum;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }


    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
