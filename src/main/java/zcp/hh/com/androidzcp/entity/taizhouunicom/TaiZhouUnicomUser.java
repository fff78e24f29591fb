/*
 * Maps a stored Student to the upload record: studentId from stuNum, a score parsed from the
 * result text, item 10 and the test time.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import com.elvishew.xlog.XLog;

import java.util.regex.Matcher;

import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.StudentUtils;

public class TaiZhouUnicomUser implements IUploadUser {

    /**
     * 学生Id
     */
    public String studentId;

    /**
     * 视力值
     */
    public float score;

    /**
     * 筛查项目(10：视力)
     */
    public int itemId;

    /**
     * 测视日期
     */
    public String createTime;

    @Override
    public IUploadUser makeUploadUser(Student student) {

        studentId = student.stuNum;
        // A parse failure is only logged, so the record still gets studentId, itemId and
        // createTime.
        try {
            //格式转换
            Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(student.result);
            if (matcher.find()) {
                String rightEye = matcher.group(1);
                String leftEye = matcher.group(2);
                matcher.group(3);

                // Group 1 plus a hundredth of group 2, so 4 and 8 give 4.08; with no match, score
                // keeps its previous value.
                score = Float.parseFloat(rightEye) + Float.parseFloat(leftEye) * 0.01f;
            }else{
                XLog.i("Error: not defined res to float, res:" + student.getRes());
            }

        } catch (Exception e) {
            XLog.i("convert score Exception:" + e);
        }

        itemId = 10;
        createTime = student.getTime();

        return this;
    }

    @Override
    public String getStuNum() {
        return studentId;
    }
}
