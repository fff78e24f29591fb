/*
 * Holds a request with a fixed user key and exam site and an exam date and event supplied by the
 * caller.
 */
package zcp.hh.com.androidzcp.entity.huaian;

public class HARequest {
    /**
     * UserKey and ExamSite have no accessors, so every instance keeps these defaults.
     */
    String UserKey = "HAPE";
    String ExamSite = "HA";
    String ExamDate;
    String ExamEvent;

    public HARequest() {
    }

    /**
     * Sets only date and event; the two defaulted fields are left as they are.
     */
    public HARequest(String examDate, String examEvent) {
        this.ExamDate = examDate;
        this.ExamEvent = examEvent;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }
}
