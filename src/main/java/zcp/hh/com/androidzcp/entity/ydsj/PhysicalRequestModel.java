/*
 * Builds a signed score upload for one student. The Student constructor and makeUploadUser copy
 * the name, school, student number and a 0/1 gender from a Student, and turn its timed result into
 * a one-item values list. setSign(model) then stamps the current time on the model and MD5-hashes
 * its fields. Every field and the values list must therefore be final before setSign is called,
 * and signing again changes both the timestamp and the sign.
 */
package zcp.hh.com.androidzcp.entity.ydsj;

import com.blankj.utilcode.util.EncryptUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;

public class PhysicalRequestModel implements IUploadUser {
    String security_key;
    // token
    String token;
    // 校校码
    String school_no;
    // 学号
    String campus_id;
    // 姓名
    String name;
    // 性别
    int gender;
    // 签名验证
    String sign;
    // 时间
    long timestamp;
    List<Value> values;

    public PhysicalRequestModel() {

    }

    public PhysicalRequestModel(Student student) {
        name = student.getName();
        security_key = "key";
        token = "token";
        school_no = student.getSchool();
        campus_id = student.getStuNum();
        // getSex() must be non-null; gender is 1 for "男" or "1" and 0 for any other text.
        gender = student.getSex().equals("男") || student.getSex().equals("1") ? 1 : 0;
        if (values == null) {
            values = creat(student);
        }
    }

    /**
     * The result must hold digits at positions 0-1, 3-4 and 6-7, read as minutes, seconds and
     * hundredths; for example "01:23.45" gives 60000 + 23000 + 450 = 83450 ms, and a shorter or
     * non-numeric result throws. The item type is 9 for the male codes and 10 otherwise.
     */
    public List<Value> creat(Student student) {
        List<Value> list = new ArrayList<Value>();
        if (student.getSex().equals("男") || student.getSex().equals("1")) {
            String result = student.getResult();
            int m = Integer.parseInt(result.substring(0, 2));
            int s = Integer.parseInt(result.substring(3, 5));
            int ms = Integer.parseInt(result.substring(6, 8));
            Value item = new Value(9, m * 60 * 1000 + s * 1000 + ms * 10);
            list.add(item);
        } else {
            String result = student.getResult();
            int m = Integer.parseInt(result.substring(0, 2));
            int s = Integer.parseInt(result.substring(3, 5));
            int ms = Integer.parseInt(result.substring(6, 8));
            Value item = new Value(10, m * 60 * 1000 + s * 1000 + ms * 10);
            list.add(item);
        }
        return list;
    }

    public String getSecurityKey() {
        return security_key;
    }

    public void setSecurityKey(String securityKey) {
        this.security_key = securityKey;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getSchoolNo() {
        return school_no;
    }

    public void setSchoolNo(String schoolNo) {
        this.school_no = schoolNo;
    }

    public String getCampusId() {
        return campus_id;
    }

    public void setCampusId(String campusId) {
        this.campus_id = campusId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * getCheck and setCheck read and write the same sign field as getSign and setSign.
     */
    public String getCheck() {
        return sign;
    }

    public void setCheck(String check) {
        this.sign = check;
    }


    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSign(PhysicalRequestModel model) {
        sign = getMd5(model);
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    // md5加密
    public String getMd5(PhysicalRequestModel model) {
        // Fields are joined with no separator in a fixed order: key, token, timestamp, school,
        // student number, name, gender, then the Gson JSON of values, such as
        // [{"type":9,"value":83450}]. A null field appears as the text null, and the timestamp
        // stored in the model is the same one hashed here.
        Date date = new Date();
        long timestamp = date.getTime();
        model.setTimestamp(timestamp);
        StringBuffer buffer = new StringBuffer();
        buffer.append(model.getSecurityKey()).append(model.getToken())
                .append(String.valueOf(timestamp)).append(model.getSchoolNo())
                .append(model.getCampusId()).append(model.getName())
                .append(String.valueOf(model.getGender()))
                .append(new Gson().toJson(model.getValues()));
        return EncryptUtils.encryptMD5ToString(buffer.toString());
    }

    @Override
    public String getStuNum() {
        return campus_id;
    }

    @Override
    public IUploadUser makeUploadUser(Student student) {
        // Reinitialises this instance like the constructor and returns it; values is kept if
        // already set, so a reused object keeps the earlier result unless values is cleared first.
        name = student.getName();
        security_key = "key";
        token = "token";
        school_no = student.getSchool();
        campus_id = student.getStuNum();
        gender = student.getSex().equals("男") || student.getSex().equals("1") ? 1 : 0;
        if (values == null)
            values = creat(student);
        return this;
    }
}
