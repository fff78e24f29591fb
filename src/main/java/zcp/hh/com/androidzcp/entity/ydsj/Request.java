/*
 * Holds an exam site and user key pair; Gson would serialise them under the capitalised field
 * names ExamSite and UserKey.
 */
package zcp.hh.com.androidzcp.entity.ydsj;

public class Request {

    String ExamSite;
    String UserKey;
    public String getExamSite() {
        return this.ExamSite;
    }

    public void setExamSite(String ExamSite) {
        this.ExamSite = ExamSite;
    }

    public String getUserKey() {
        return this.UserKey;
    }

    public void setUserKey(String UserKey) {
        this.UserKey = UserKey;
    }

}
