/*
 * Holds one order's logistics record: route and car fields plus a list of timestamped tracking
 * entries, which sort newest first through their compareTo.
 */
package cn.alrarex.app.bean;

import java.util.ArrayList;

/**
 * 订单物流信息
 */

public class LogisticsTrackBean {
    public LogisticsTrack logistics;

    public class LogisticsTrack {
        public String orderId;
        public String origin;
        public String destinatioin;
        public String carName;
        public String carBrand;
        public String carModel;

        public ArrayList<LogisticsInfo> logisticsInfoList;
    }
    public class LogisticsInfo implements Comparable<LogisticsInfo>{
        public String info;
        public long currentTime;

        // 按时间倒序排列
        @Override
        public int compareTo(LogisticsInfo o) {
            // The arguments are swapped, so a larger currentTime sorts earlier: entries at 100 and
            // 200 sort as 200, 100. Long.compare also avoids the overflow that subtraction could
            // cause.
            return Long.compare(o.currentTime, this.currentTime);
        }
    }
}
