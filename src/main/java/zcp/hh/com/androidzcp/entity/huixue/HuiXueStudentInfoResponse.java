package zcp.hh.com.androidzcp.entity.huixue;

/**
 * ServerData holds one student, with school fields filled through the inherited ones.
 */
public class HuiXueStudentInfoResponse extends HuiXueBaseResponse {

    /**
     *  "ServerData": {
     *  "studentId": "2",
     *  "grade": "一年级",
     *  "className": "23班",
     *  "studentName": "张三",
     *  "sex": "男",
     *  "id": "9527",
     *  "score_1": "",
     *  "score_2": "",
     *  "schoolId": "2", "schoolName": "XXX大学"
     */

    public HuiXueStudent ServerData;
}
