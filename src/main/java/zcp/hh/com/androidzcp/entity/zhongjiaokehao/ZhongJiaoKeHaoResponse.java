/*
 * Parses the student-list reply and turns each record into the app's Student entity. getIStudents
 * copies the parsed Data records into a new list, and gives an empty list when Data is absent.
 * Each record's makeStudent maps a subset of its fields; the others are parsed but not read here.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.ISyncResponse;
import zcp.hh.com.androidzcp.entity.Student;

public class ZhongJiaoKeHaoResponse extends ZhongJiaoKeHaoBaseResponse implements ISyncResponse {

    public List<ZhongJiaoKeHaoStudentData> Data;

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> stuList = new ArrayList<>();
        if (Data!= null) {
            stuList.addAll(Data);
        }
        return stuList;
    }

    /**
     * One student record as sent by the server; the field names match the JSON keys that Gson
     * fills by default.
     */
    public class ZhongJiaoKeHaoStudentData implements IMakeStudent {
        public String Id;
        public String Code;
        public String PersonType;
        public String RealName;
        public String Sex;
        public String Mobile;
        public String StudentType;
        public int SchoolId;
        public String SchoolCode;
        public String SchoolName;
        public int RegionId;
        public String RegionCode;
        public String RegionName;
        public int UnitId;
        public String Unit;
        public int ClassId;
        public String ClassCode;
        public String ClassName;
        public String Date;
        public String Card;
        public int IntoSchoolYear;
        public boolean Disabled;
        public String GradeName;
        public String SectionName;
        public String SmallHeaderImg;
        public String SmallHeaderImgPath;
        public String BigHeaderImg;
        public String BigHeaderImgPath;
        public String MiddleHeaderImg;
        public String MiddleHeaderImgPath;

        @Override
        public Student makeStudent() {
            Student s = new Student();
            s.stuNum = Code;
            s.xueji = RegionCode;
            s.school = SchoolName;
            // The numeric school id is stored as text, so a key missing from the reply leaves 0
            // and becomes "0".
            s.schoolId = String.valueOf(SchoolId);
            s.sex = Sex;
            s.clazz = ClassName;
            s.grade = GradeName;
            s.name = RealName;
            // The image path is appended to the machine base URL as is, with no slash added. A
            // null or empty path yields an empty string rather than the bare base URL.
            s.faceImage = TextUtils.isEmpty(SmallHeaderImgPath) ? "" : (Machine.getInstance().url + SmallHeaderImgPath);
            return s;
        }
    }
}
