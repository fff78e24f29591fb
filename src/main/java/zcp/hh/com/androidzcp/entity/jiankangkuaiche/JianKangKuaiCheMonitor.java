/*
 * Payload for a start or stop monitoring command, built from either a list of students or a single
 * student. Each constructor fills in the device number from Machine, the student number or
 * numbers, an event code chosen by sex, an exam time and the command name. Gson later turns these
 * public fields into the request body.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.Student;

public class JianKangKuaiCheMonitor {
    enum Control {
        stop, start
    }

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public String deviceNumber;
    public String projectNumber;
    public String studentExamNumber;
    public String examTime;
    public String command;

    public JianKangKuaiCheMonitor(List<Student> studentList, Control control) {
        deviceNumber = Machine.getInstance().mac;
        StringBuffer sb = new StringBuffer();

        // Takes the first non-null examDate in the list. Student numbers are joined with a
        // trailing comma, so "A1" and "A2" give "A1,A2,".
        String examDate = null;
        for (Student s : studentList) {
            sb.append(s.stuNum);
            sb.append(",");
            if (examDate == null) {
                examDate = s.examDate;
            }
        }
        studentExamNumber = sb.toString();
        // Only the first student's sex picks the event code. An empty list would throw here, but
        // the MonitorUtils methods return early before it gets this far.
        projectNumber = studentList.get(0).isBoy() ? "E001" : "E002";
        // Without an exam date, the time is today's date in yyyy-MM-dd form, a dash, then the
        // school number from Machine.
        examTime = TextUtils.isEmpty(examDate) ? String.format("%s-%s", sdf.format(new Date()), Machine.getInstance().schoolNum) : examDate;
        command = control.name();
    }

    public JianKangKuaiCheMonitor(Student student, Control control) {
        deviceNumber = Machine.getInstance().mac;
        studentExamNumber = student.stuNum;
        projectNumber = student.isBoy() ? "E001" : "E002";
        String examDate = student.examDate;
        examTime = TextUtils.isEmpty(examDate) ? String.format("%s-%s", sdf.format(new Date()), Machine.getInstance().schoolNum) : examDate;
        command = control.name();
    }
}
