/*
 * Request holder for a student look-up: the constructor fills the device number and the school and
 * student ids, while cardNum and sign are set afterwards through setters.
 */
package zcp.hh.com.androidzcp.entity.NJBY;

import zcp.hh.com.androidzcp.entity.BaseRequest;

/**
 * Student look-up of the 米修体育 platform, by card number or by student number.
 */
public class NJBYRequest extends BaseRequest {
    public String schoolId;
    public String studentId;
    public String cardNum;

    /**
     * cardNum stays null until setCardNum is called, and deviceNum and sign are inherited from
     * BaseRequest.
     */
    public NJBYRequest(String deviceNum, String schoolId, String studentId) {
        this.deviceNum = deviceNum;
        this.schoolId = schoolId;
        this.studentId = studentId;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }
}
