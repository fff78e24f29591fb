/*
 * Holds one student's identity fields and the state of a timed run, stored in the Student table
 * keyed by stuNum and serialized by Gson through the Expose annotations. Each constructor maps a
 * different user source into the same fields. A run uses shared state: resetTestParameters sizes
 * the lap arrays by sex, the static startTime is shared by every instance, and each tag read goes
 * through calcData. calcData records a lap, updates result and the UI, then calls lock so that
 * reads in a following window are ignored. On the last lap, getLog is written out through LogUtil.
 */
package zcp.hh.com.androidzcp.entity;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.annotations.Expose;
import com.hh.rfidlib.IdCardMsg;
import com.rxrfid.IWriteScore;
import com.rxrfid.IWriteUser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.FreshUI;
import zcp.hh.com.androidzcp.entity.NJBY.NJBYUser;
import zcp.hh.com.androidzcp.entity.huaian.HAUser;
import zcp.hh.com.androidzcp.entity.jkkcchannel.JkkcChannelResponse;
import zcp.hh.com.androidzcp.entity.rzh.RZHUser;
import zcp.hh.com.androidzcp.entity.wuhan.WHUser;
import zcp.hh.com.androidzcp.entity.ydsj.YDSJUser;
import zcp.hh.com.androidzcp.util.LogUtil;
import zcp.hh.com.androidzcp.util.MyRegexUtils;
import zcp.hh.com.androidzcp.util.StudentUtils;
import zcp.hh.com.androidzcp.woqi.SmartCard;

@Table(name = "Student")
public class Student implements Cloneable, Serializable, Comparable<Student>, IWriteScore, IWriteUser {
    /**
     * Starting value of result, and the value resetTestParameters writes back before every run.
     */
    public static final String DEFAULT_TIME = "00:00.00";
    public static final String SEX_BOY_ID = "1";
    public static final String SEX_GIRL_ID = "2";
    @Expose(deserialize = true, serialize = true)
    @Column(name = "stuNum", isId = true)
    public String stuNum;//学生id
    public String gradeId;//年级id
    @Expose(deserialize = true, serialize = true)
    @Column(name = "proName")
    public String proName;//项目
    @Expose(deserialize = true, serialize = true)
    @Column(name = "result")
    public String result = DEFAULT_TIME;//保存该项目下的成绩
    boolean isCheck; //是否选中
    public boolean isFinish; //是否完成测试
    /**
     * Counts recorded laps from 0 up to quanshu and indexes tempQTime and circleTimes, so lap n's
     * slot is n and the slot before it is n - 1.
     */
    public int currentQs;//当前圈数
    @Expose(deserialize = true, serialize = true)
    @Column(name = "quanshu")
    int quanshu;//总共多少圈
    //************************自建龙尾数据***********************************//
    public int MAX_RSSI = 0;//计算最佳成绩使用
    public int mc = 0;
    public long[] tempQTime; //记录每圈的具体到毫秒的绝对时间
    /**
     * Set from SystemClock.elapsedRealtime on each accepted read. lock copies it into changeTime.
     */
    public long receiveTime;//记录获取到标签时的绝对时间
    /**
     * calcData rejects every read until limitTime ms of elapsedRealtime have passed since this
     * value.
     */
    public long changeTime; //拉黑时间开始
    public boolean islock;//是否拉黑
    public String[] circleTimes;//记录用时情况，分割
    @Expose(deserialize = true, serialize = true)
    @Column(name = "time")
    public String time;
    @Expose(deserialize = true, serialize = true)
    @Column(name = "sex")
    public String sex;//用户性别
    @Expose(deserialize = true, serialize = true)
    @Column(name = "bianhao")
    String bianhao;
    @Expose(deserialize = true, serialize = true)
    @Column(name = "name")
    public String name;
    @Expose(deserialize = true, serialize = true)
    @Column(name = "cardNum")
    public String cardNum;
    @Column(name = "school")
    public String school;
    @Expose(deserialize = true, serialize = true)//年级
    @Column(name = "grade")
    public String grade;
    @Expose(deserialize = true, serialize = true)//班级
    @Column(name = "clazz")
    public String clazz;
    public String sexId;//用户性别ID
    @Expose(deserialize = true, serialize = true)//学籍号
    @Column(name = "xueji")
    public String xueji;
    @Column(name = "shenfenzheng")
    public String shenfenzheng;
    @Expose(deserialize = true, serialize = true)//所属组
    @Column(name = "group")
    public String group;
    @Expose(deserialize = true, serialize = true)//所属组
    @Column(name = "groupId")
    public String groupId;
    @Column(name = "resultScore")
    public String resultScore;
    @Column(name = "examDate")
    public String examDate;
    @Column(name = "scoreLevel")
    public String scoreLevel;
    @Column(name = "schoolId")
    public String schoolId;
    @Column(name = "faceImage")
    public String faceImage;
    @Column(name = "isUpload")
    public String isUpload;
    @Column(name = "everyTime")
    public String everyTime;
    @Column(name = "videoPath")
    public String videoPath;
    public int index;
    /**
     * Static, so one start mark is shared by all students. Running and total results subtract it
     * from elapsedRealtime readings, so it has to come from the same clock.
     */
    public static long startTime;
    /**
     * Formats a millisecond difference as if it were a date, so the hour is dropped: 65000 gives
     * 01:05:000.
     */
    public static final SimpleDateFormat msssdf = new SimpleDateFormat("mm:ss:SSS");
    /**
     * Debounce timer for the BiaoQian path. It is created once and restarted by each stronger
     * read.
     */
    CountDownTimer showThread;
    /**
     * Receives fresh(this) after each recorded lap. While it is null, calcData still updates
     * result but records no lap.
     */
    FreshUI ui;

    public Student() {
    }

    /**
     * stuNum, cardNum and xueji all take the ID number from the card message.
     */
    public Student(IdCardMsg msg) {
        this.stuNum = msg.getId_num();
        this.sex = msg.getSex();
        this.name = msg.getName();
        this.cardNum = msg.getId_num();
        this.xueji = msg.getId_num();
    }

    public Student(IUser user) {
        this.stuNum = user.getStudentId();
        // With no school name, grade and class are copied straight across. Otherwise grade holds
        // the school name and clazz joins grade and class name, so grade "3" and class "2" give
        // "32".
        if (user.getSchoolName() == null) {
            this.grade = user.getGrade();
            this.clazz = user.getClassName();
        } else {
            this.grade = user.getSchoolName();
            this.clazz = user.getGrade() + user.getClassName();
        }
        this.name = user.getStudentName();
        this.sex = user.getSex();
        this.cardNum = user.getCardNum();
        this.school = user.getSchoolName();
    }

    public Student(NJBYUser whUser) {
        this.stuNum = whUser.getStudent_id();
        this.grade = whUser.getGrade();
        // A class name equal to string resource str35 is stored as empty.
        this.clazz = whUser.getClassName().equals(MyApplication.getContext().getString(R.string.str35)) ? "" : whUser.getClassName();
        this.name = whUser.getStudentName();
        this.sex = whUser.getSex();
        this.cardNum = whUser.getCardNo();
        this.shenfenzheng = whUser.getIdno();
        this.school = whUser.getSchoolName();
        this.faceImage = whUser.picPath;
    }

    public Student(HAUser haUser) {
        this.school = haUser.getSchoolName();
        this.stuNum = haUser.getIDNumber();
        this.grade = "" + haUser.getGrade();
        // Pads one-digit class numbers to two digits, so "5" gives "05" and "12" stays as it is. A
        // non-numeric class number makes parseInt throw NumberFormatException.
        this.clazz = Integer.parseInt(haUser.getClassNo()) > 9 ? haUser.getClassNo() : "0" + haUser.getClassNo();
        this.group = haUser.getGroupNo();
        this.groupId = haUser.getGroupIndex();
        this.xueji = haUser.getGroupCode();
        this.name = haUser.getName();
        this.sex = haUser.getSex();
    }

    public Student(JkkcChannelResponse.JkkcChannelUser channelUser) {
        this.school = channelUser.getSchoolName();
        this.stuNum = channelUser.getExamNumber();
        this.name = channelUser.getStudentName();
        this.grade = "" + channelUser.getGrade();
        this.clazz = channelUser.getClassName();
        this.group = "" + channelUser.getGroupNo();
        this.examDate = channelUser.getPlanId();

        this.name = channelUser.getStudentName();
        this.sex = channelUser.getSex();
        // sexId is derived from the sex text just set, so that assignment has to come first.
        this.sexId = StudentUtils.getSexId(sex);
        this.cardNum = channelUser.getCardNum();
    }

    public Student(RZHUser user) {
        // An empty school, grade or class name falls back to a fixed placeholder label instead of
        // staying empty.
        if (!StringUtils.isEmpty(user.getSchoolName())) {
            this.school = user.getSchoolName();
        } else {
            this.school = "学校";
        }
        this.stuNum = user.getStudentId();
		if (!StringUtils.isEmpty(user.getGrade())) {
            this.grade = user.getGrade();
        } else {
            this.grade = "年级";
        }
        if (!StringUtils.isEmpty(user.getClassName())) {
            this.clazz = user.getClassName();
        } else {
            this.clazz = "班级";
        }
        this.name = user.getStudentName();
        this.sex = user.getSex();
        this.faceImage = user.getFaceImage();
    }

    public Student(WHUser user) {
        this.school = user.getSchoolName();
        this.stuNum = user.getStudent_id();
        this.grade = "" + user.getGrade();
        // A class name of 未知 is stored as empty.
        this.clazz = user.getClassName().equals("未知") ? "" : user.getClassName();
        this.name = user.getStudentName();
        this.sex = user.getSex();
    }

    public Student(YDSJUser yUser) {
        this.school = yUser.getSchoolName();
        this.stuNum = yUser.getIDNumber();
        this.grade = "" + yUser.getGrade();
        this.clazz = Integer.parseInt(yUser.getClassNo()) > 9 ? yUser.getClassNo() : "0" + yUser.getClassNo();
        this.xueji = yUser.getGroupCode();
        this.name = yUser.getName();
        // A numeric sex of 0 becomes 女, and any other value becomes 男.
        this.sex = yUser.getSex() == 0 ? "女" : "男";
    }

    public void setUi(FreshUI ui) {
        this.ui = ui;
    }

    public FreshUI getUi() {
        return ui;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public int getCurrentQs() {
        return currentQs;
    }

    public void setCurrentQs(int currentQs) {
        this.currentQs = currentQs;
    }


    @Override
    public String getStuNum() {
        return stuNum;
    }

    public void setStuNum(String stuNum) {
        this.stuNum = stuNum;
    }

    public int getQuanshu() {
        return quanshu;
    }

    public void setQuanshu(int quanshu) {
        this.quanshu = quanshu;
    }

    /**
     * Picks the lap count by sex as isBoy() reads it: a boy, or an empty sex, gives boy, any other
     * value girl. Both arrays get quanshu + 1 slots, because lap n reads slot n - 1 as its start.
     */
    public void setQuanshu(int boy, int girl) {
        if (isBoy()) {
            this.quanshu = boy;
        } else {
            this.quanshu = girl;
        }
        this.tempQTime = new long[quanshu + 1];
        this.circleTimes = new String[quanshu + 1];
    }

    /**
     * Toggles to text forms only. 男 or 1 gives 女, and anything else, including 2 and 女, gives 男. A
     * null sex throws here.
     */
    public void switchSex() {
        if (sex.equals("男") || sex.equals("1")) {
            sex = "女";
        } else {
            sex = "男";
        }
    }


    /**
     * 重新设置数据
     */
    public void resetTestParameters() {
        // Must run before each run, because calcData indexes tempQTime and circleTimes without a
        // size check. The lap count comes from the Machine singleton's boy or girl value, chosen
        // by isBoy.
        if (isBoy()) {
            this.quanshu = Machine.getInstance().boyCycles;
        } else {
            this.quanshu = Machine.getInstance().girlsCycles;
        }
        this.tempQTime = new long[quanshu + 1];
        this.circleTimes = new String[quanshu + 1];
        this.currentQs = 0;
        this.result = DEFAULT_TIME;
        islock = false;
        this.MAX_RSSI = 0; //计算最佳成绩使用
        this.mc = 0;
        this.isFinish = false;
        // A new builder clears the comma-joined lap list built by the SmartCard path.
        this.stringBuilder = new StringBuilder();
        this.proName = Machine.getInstance().proName;
    }

    /**
     * Null or empty sex counts as a boy. String.matches needs the whole text to match, so only
     * exactly 1 or 男 also count, and 2, 女 or any other text means girl.
     */
    public boolean isBoy() {
        if (TextUtils.isEmpty(sex)) {
            return true;
        }
        if (sex.matches("1|男")) {
            return true;
        }
        return false;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBianhao(String bianhao) {
        this.bianhao = bianhao;
    }

    public String getBianhao() {
        return bianhao;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getCardNum() {
        return cardNum;
    }

    @Override
    public String getRes() {
        // A null result is reported as the code -1002 rather than parsed.
        if (result == null) {
            return "-1002";
        }
        // When the pattern finds a match, groups 1 and 2 are joined with a dot and group 3 is
        // dropped. When it finds nothing, the raw result is logged and returned unchanged.
        final Matcher matcher = Constant.PATTERN_MIN_SEC_SCORE.matcher(result);
        if (matcher.find()) {
            String min = matcher.group(1);
            String sec = matcher.group(2);
            matcher.group(3);
            return min + "." + sec;
        }
        XLog.i("stuNum:" + stuNum + ",score is error:" + result);
        return String.valueOf(result);
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getSex() {
        return sex;
    }

    public String getSexStr() {
        return sex;
    }

    /**
     * Maps codes 1 and 2 to 男 and 女 and keeps any other text as given. isBoy and switchSex accept
     * both forms. A null argument throws.
     */
    public void setSex(String sex) {
        if (sex.equals("1")) {
            this.sex = "男";
        } else if (sex.equals("2")) {
            this.sex = "女";
        } else {
            this.sex = sex;
        }
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getXueji() {
        return xueji;
    }

    public void setXueji(String xueji) {
        this.xueji = xueji;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean islock() {
        return islock;
    }

    public void setIslock(boolean islock) {
        this.islock = islock;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * super.clone gives a shallow copy, so the arrays, stringBuilder, showThread and ui are shared
     * with the original. It returns null only if cloning fails.
     */
    @Override
    public Object clone() {
        Student stu = null;
        try {
            stu = (Student) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }

    /**
     * Does nothing if already locked. Otherwise it stamps changeTime with the last receiveTime,
     * which also starts calcData's limitTime wait, and starts a one-shot timer that clears islock
     * and MAX_RSSI.
     */
    public void lock() {
        if (!islock) {
            changeTime = receiveTime;
            islock = true;
            // WoQi machines use limit directly, and others use limitTime minus 3000 ms. A negative
            // result falls back to 10000 ms, so limitTime 2000 gives -1000 and the lock lasts 10
            // s.
            long t = (Machine.getInstance().isWoQi ? Machine.getInstance().limit : Machine.getInstance().limitTime - 3000L);//减去差值
            if (t < 0) {
                t = 1000 * 10;
            }
            // The tick interval equals the duration, so only onFinish does any work.
            new CountDownTimer(t, t) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    islock = false;
                    MAX_RSSI = 0;
                }
            }.start();
        }
    }

    /**
     * Returns false when the run is finished or still inside limitTime after changeTime, and true
     * otherwise, even when the read is ignored as locked or not stronger than MAX_RSSI. A stronger
     * read updates receiveTime and the running result, then restarts a 3 s timer. The lap is
     * recorded only after 3 s pass with no stronger read, so the strongest read in a burst sets
     * the lap time.
     */
    public boolean calcData(BiaoQian biaoqian) {
        //调整数据
        if (!isFinish && SystemClock.elapsedRealtime() - changeTime >= Machine.getInstance().limitTime) {
            if (!islock) {
                if (biaoqian.sheId > MAX_RSSI) {
                    Log.i("xxx56", "-----calcData ui:" + ui + ",Student:" + this);
                    Log.e("qs", "qs " + biaoqian.getCardNum() + "," + biaoqian.sheId + "," + MAX_RSSI);
                    MAX_RSSI = biaoqian.sheId;
                    //记录时间
                    receiveTime = SystemClock.elapsedRealtime();
                    result = msssdf.format(receiveTime - startTime);
                    // The first stronger read creates the timer and later ones reuse it. cancel
                    // followed by start restarts the full 3 s wait.
                    if (showThread == null) {
                        showThread = new CountDownTimer(3000, 3000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // With no UI attached, no lap is recorded, but lock still runs.
                                if (null != ui) {
                                    // Capping at quanshu keeps the index inside the arrays of
                                    // quanshu + 1 slots.
                                    if (currentQs < quanshu) {
                                        currentQs++;//圈数加1
                                    }
                                    if (tempQTime == null) {
                                        XLog.i("tempQTime arr is null return,stuNum:" + stuNum + ",name:" + name);
                                        return;
                                    }
                                    if (circleTimes == null) {
                                        XLog.i("circleTimes arr is null,return,stuNum:" + stuNum + ",name:" + name);
                                        return;
                                    }
                                    tempQTime[currentQs] = receiveTime;
                                    // The lap time is this read minus the previous lap's read.
                                    // Reads at 65000 and 130500 ms give 01:05:500 for lap 2.
                                    circleTimes[currentQs] = msssdf.format(receiveTime - tempQTime[currentQs - 1]);
                                    XLog.i("stuNum:" + stuNum + ",name:" + name + ",qs:" + currentQs);
                                    // On the last lap, result becomes the total time since
                                    // startTime, time gets the wall-clock finish stamp, and
                                    // isFinish makes later calcData calls return false.
                                    if (currentQs >= quanshu) {
                                        isFinish = true;
                                        result = msssdf.format(receiveTime - startTime);
                                        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                        //写入文件
                                        LogUtil.writeData(getLog());
                                    }
                                    Log.i("xxx56", "-----update ui:" + ui + ",Student:" + Student.this);
                                    ui.fresh(Student.this);
                                }
                                // Reached unless one of the arrays was null. It starts the lock
                                // window from the receiveTime of the recorded read.
                                lock();
                            }
                        };

                        showThread.start();
                    } else {
                        showThread.cancel();
                        showThread.start();
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Comma-joined lap times from the SmartCard path, for example 01:05:000,01:03:200.
     */
    public StringBuilder stringBuilder = new StringBuilder();

    /**
     * Uses the same gate and return value as the BiaoQian version, but with no signal comparison
     * or debounce. Each accepted read records a lap at once and then locks. The arrays are indexed
     * without null checks, so resetTestParameters or setQuanshu(int, int) must run first.
     */
    public boolean calcData(SmartCard.Card biaoqian) {
        //调整数据
        if (!isFinish && SystemClock.elapsedRealtime() - changeTime >= Machine.getInstance().limitTime) {
            if (!islock) {
                Log.e("qs", "qs " + biaoqian.getCardNum());
                //记录时间
                receiveTime = SystemClock.elapsedRealtime();
                result = msssdf.format(receiveTime - startTime);
                if (null != ui) {
                    if (currentQs < quanshu) {
                        currentQs++;//圈数加1
                    }
                    tempQTime[currentQs] = receiveTime;
                    String temp_qs = msssdf.format(receiveTime - tempQTime[currentQs - 1]);
                    circleTimes[currentQs] = temp_qs;
                    // The first lap is appended without a leading comma.
                    if (StringUtils.isEmpty(stringBuilder.toString())) {
                        stringBuilder.append(temp_qs);
                    } else {
                        stringBuilder.append(",").append(temp_qs);
                    }
                    if (currentQs >= quanshu) {
                        result = msssdf.format(receiveTime - startTime);
                        isFinish = true;
                        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        //写入文件
                        LogUtil.writeData(getLog());
                    }
                    ui.fresh(this);
                }
                lock();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends the run at once with the total time since startTime, whatever the value of currentQs.
     */
    public void handRes(BiaoQian biaoqian) {
        isFinish = true;
        result = msssdf.format(SystemClock.elapsedRealtime() - startTime);
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        //写入文件
        LogUtil.writeData(getLog());
    }

    @Override
    public int compareTo(Student another) {
        try {
            // When the other stuNum is 1, this student sorts after it.
            if (another.stuNum.equals("1")) {
                return 1;
            } else if (MyRegexUtils.checkIsDigit(stuNum) && MyRegexUtils.checkIsDigit(another.stuNum)) {
                // When both ids are all digits they compare as numbers, so 9 comes before 10.
                // Equal ids return -1, never 0.
                return Long.parseLong(stuNum) - Long.parseLong(another.stuNum) <= 0 ? -1 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("stuNum", "" + stuNum);
        // This plain string order is used when the ids are not both numeric or parsing threw; in
        // it "10" comes before "9".
        return getStuNum().compareTo(another.getStuNum());
    }

    /**
     * The line written to the log at the finish: id, a fixed run label, result, sex and finish
     * stamp, separated by spaces. toString builds the same text.
     */
    public String getLog() {
        return stuNum + " 中长跑 " + result + " " + sex + " " + time;
    }

    @Override
    public String toString() {
        return stuNum + " 中长跑 " + result + " " + sex + " " + time;
    }

    @Override
    public IWriteUser getWriteUser() {
        return this;
    }

    /**
     * Returns the first character of gradeId, which is only set from outside this class. A null or
     * empty gradeId throws.
     */
    public String getGradeLevel() {
        return gradeId.substring(0, 1);
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getShenfenzheng() {
        return shenfenzheng;
    }

    public void setShenfenzheng(String shenfenzheng) {
        this.shenfenzheng = shenfenzheng;
    }

    public String getEveryTime() {
        return everyTime;
    }

    public void setEveryTime(String everyTime) {
        this.everyTime = everyTime;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
