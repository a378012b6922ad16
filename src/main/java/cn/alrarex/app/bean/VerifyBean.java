/*
 * Holds one UserVerify record of brand, contact, company and identity-document strings, with no
 * logic.
 */
package cn.alrarex.app.bean;

/**
 * 认证数据
 */
public class VerifyBean {
    public UserVerify userVerify;

    public class UserVerify {
        public String brand;
        public String contacts;
        public String company;
        public String tel;
        public String idCard;
        public String license;
        public String nature;
    }
}
