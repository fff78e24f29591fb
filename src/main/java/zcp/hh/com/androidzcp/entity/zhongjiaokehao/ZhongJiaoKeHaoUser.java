/*
 * Builds the upload entry for one student: the student number plus one timed score item, chosen by
 * the student's sex.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;

public class ZhongJiaoKeHaoUser implements IUploadUser {
    public String stuCode;//学号
    public List<ScoreItem> stuData;

    public ZhongJiaoKeHaoUser() {
        stuData = new ArrayList<>();
    }

    @Override
    public IUploadUser makeUploadUser(Student student) {
        stuCode = student.getStuNum();
        try {
            // 成绩前5位为 分:秒，换算成秒
            String result = student.getResult().substring(0, 5);
            String sp[] = result.split(":");
            // For "03:25" this gives 3*60+25 = 205, and the float holds whole seconds only.
            float endResult = Integer.parseInt(sp[0]) * 60 + Integer.parseInt(sp[1]);
            ScoreItem item;
            // isBoy picks which of the two item codes the score is filed under.
            if (student.isBoy()) {
                item = new ScoreItem("130004", endResult);
            } else {
                item = new ScoreItem("130005", endResult);
            }
            stuData.add(item);
        }catch (Exception e) {
            XLog.i("exception:" + e);
        }
        return this;
    }

    @Override
    public String getStuNum() {
        return stuCode;
    }

    /**
     * One scored item; the empty constructor and the setters allow filling it field by field.
     */
    public class ScoreItem {
        public String code;//体测项目代码
        public float result;//体测数据

        public ScoreItem() {

        }

        public ScoreItem(String code, float result) {
            this.code = code;
            this.result = result;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setResult(float result) {
            this.result = result;
        }
    }
}
