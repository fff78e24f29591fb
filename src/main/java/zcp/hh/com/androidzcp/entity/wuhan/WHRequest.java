/*
 * Carries the fields of one request: a device number, a sign string, an exam event code, a school
 * code and a student id. The no-argument constructor leaves every field at its default so the
 * setters fill them one by one, while the four-argument constructor sets everything except the
 * sign.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

public class WHRequest {

    public static final String PRIKEY = "YOUR_PRIVATE_KEY";

    String deviceNum;
    String sign;
    int examEvent;
    String schoolCode;
    String studentId;

    public WHRequest() {
    }

    /**
     * sign is not a parameter and stays null until setSign is called, so callers must set it
     * separately.
     */
    public WHRequest(String deviceNum, int examEvent, String schoolCode, String studentId) {
        this.deviceNum = deviceNum;
        this.examEvent = examEvent;
        this.schoolCode = schoolCode;
        this.studentId = studentId;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getExamEvent() {
        return examEvent;
    }

    public void setExamEvent(int examEvent) {
        this.examEvent = examEvent;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
