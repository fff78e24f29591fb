/*
 * Holds a look-up reply: code and message report the outcome, and data holds the found student's
 * id, sex, name and head image.
 */
package zcp.hh.com.androidzcp.entity.wuxi;

/**
 * Reply of the 无锡 look-up by number; code 200 means found.
 */
public class WxBack {
    int code;
    String message;
    Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * getData() returns null when the reply has no data field, so check getCode() first.
     */
    public static class Data {
        String id;
        String sex;
        String name;
        String headImage;

        public String getId() {
            return id;
        }

        public String getSex() {
            return sex;
        }

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return headImage;
        }
    }
}
