/*
 * Snapshot of one HuaiAnUser's upload fields, taken once in the constructor; the class has no
 * setters or getters.
 */
package zcp.hh.com.androidzcp.entity.jkkcchannel;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnUser;

/**
 * One score in the dataList of JkkcChannelSend, copied from an upload-ready HuaiAnUser.
 */
public class JkkcChannelUser {
    String userKey;
    String examNumber;
    String examEvent;
    String score;
    String deviceNo;
    String examDate;
    String remark;

    public JkkcChannelUser(HuaiAnUser user) {
        userKey = user.getUserKey();
        // The exam number sent is the user's IDNumber, and examDate is read straight from the
        // field rather than through a getter.
        examNumber = user.getIDNumber();
        examEvent = user.getExamEvent();
        score = user.getScore();
        deviceNo = user.getDeviceNo();
        examDate = user.examDate;
        remark = user.getRemark();
    }
}
