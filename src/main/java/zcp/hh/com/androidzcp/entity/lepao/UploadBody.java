package zcp.hh.com.androidzcp.entity.lepao;

/**
 * One score in the data field of a 武汉乐跑 upload; id comes back in the reply's Info.
 */
public class UploadBody {
    String id;
    String score;
    String examEvent;
    String examDate;
    String remark;

    /**
     * Copies the user at construction, so later changes to the user are not sent.
     */
    public UploadBody(LePaoUser user) {
        id = user.getIDNumber();
        score = user.getScore();
        examEvent = user.getExamEvent();
        examDate = user.examDate;
        remark = user.getRemark();
    }
}
