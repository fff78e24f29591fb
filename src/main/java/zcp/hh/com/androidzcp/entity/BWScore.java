/*
 * Plain holder for one student's result on an exam project: the project number, student id,
 * identity card number and result, all kept as strings, with a constructor that fills every field
 * and a getter and setter for each.
 */
package zcp.hh.com.androidzcp.entity;

public class BWScore {

    String PROJECTNUM;//":"学生考试项目号",
    String USERID;//":"学生ID号",
    String IDCARDNUM;//":"学生身份证",
    String PROJECTRESULT;//":"项目成绩"

    /**
     * Arguments are stored unchanged in the order given; nothing is checked, so null or empty
     * strings pass straight through.
     */
    public BWScore(String PROJECTNUM, String USERID, String IDCARDNUM, String PROJECTRESULT) {
        this.PROJECTNUM = PROJECTNUM;
        this.USERID = USERID;
        this.IDCARDNUM = IDCARDNUM;
        this.PROJECTRESULT = PROJECTRESULT;
    }

    public String getPROJECTNUM() {
        return PROJECTNUM;
    }

    public void setPROJECTNUM(String PROJECTNUM) {
        this.PROJECTNUM = PROJECTNUM;
    }

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }

    public String getIDCARDNUM() {
        return IDCARDNUM;
    }

    public void setIDCARDNUM(String IDCARDNUM) {
        this.IDCARDNUM = IDCARDNUM;
    }

    public String getPROJECTRESULT() {
        return PROJECTRESULT;
    }

    public void setPROJECTRESULT(String PROJECTRESULT) {
        this.PROJECTRESULT = PROJECTRESULT;
    }
}
