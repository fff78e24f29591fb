package zcp.hh.com.androidzcp.entity.lepao;

/**
 * The server's verdict on one uploaded student: id is the student number, tag 0 means refused.
 */
public class Info {
    /**
     * id matches the id sent in UploadBody, which links each verdict to its student.
     */
    String id;
    int tag;

    public String getId() {
        return id;
    }

    public int getTag() {
        return tag;
    }
}
