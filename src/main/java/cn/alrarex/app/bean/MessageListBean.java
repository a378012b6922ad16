/*
 * Holds a list of message entries, each a plain inner-class record with string fields and an int
 * status.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListBean {
    public ArrayList<MessageBean> messageList;
    public class MessageBean {
        public String id;
        public String type;
        public String title;
        public String content;
        public String data;
        public int status;
    }
}
