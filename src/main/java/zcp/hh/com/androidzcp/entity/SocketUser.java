/*
 * Student fields as received, with makeStudent copying them into a new Student.
 */
package zcp.hh.com.androidzcp.entity;

import zcp.hh.com.androidzcp.util.StudentUtils;

public class SocketUser implements IMakeStudent{
    public String studentid;
    public String name;
    public String sex;
    public String stclass;
    public String stclassid;
    public String school;
    public String stgrade;
    public String id;
    public String nation;
    public String icc;
    public String cstime;

    @Override
    public Student makeStudent() {
        Student s = new Student();
        s.stuNum = studentid;
        // The id field goes into shenfenzheng and icc goes into cardNum; nation, stclassid and
        // cstime are not copied.
        s.shenfenzheng = id;
        s.name = name;
        // Sex is kept twice: the raw value as sexId, and the result of StudentUtils.getSexById as
        // sex.
        s.sex = StudentUtils.getSexById(sex);
        s.sexId = sex;
        s.clazz = stclass;
        s.grade = stgrade;
        s.school = school;
        s.cardNum = icc;
        return s;
    }
}
