/*
 * One exam result record inside the upload payload. Gson uses the field names as JSON keys, so
 * ExamEvent, IDNumber, Remark, Score, ExamDate and qs are the wire names, and renaming a field
 * changes the message sent.
 */
package zcp.hh.com.androidzcp.jds;

public class Data {
    String ExamEvent;
    String IDNumber;
    String Remark;
    String Score;
    String ExamDate;
    /**
     * Not set by the constructor; it stays null until setQs is called.
     */
    String qs;

    /**
     * Argument order is event, ID number, remark, score, date; the JSON overload in JdsSocketUtil
     * passes the result time as remark and an empty exam date.
     */
    public Data(String examEvent, String IDNumber, String remark, String score, String examDate) {
        ExamEvent = examEvent;
        this.IDNumber = IDNumber;
        Remark = remark;
        Score = score;
        ExamDate = examDate;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }

    public String getQs() {
        return qs;
    }

    public void setQs(String qs) {
        this.qs = qs;
    }
}
