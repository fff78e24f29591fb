/*
 * Contract for a printer: set it up with a Context, print students or plain text, and stop to
 * release it.
 */
package zcp.hh.com.androidzcp.print;

import android.content.Context;

import java.util.List;

import zcp.hh.com.androidzcp.entity.Student;

/**
 * 打印
 */

public interface Iprint {
    void init(Context context);

    void print(List<Student> students);
    void print(Student student);

    void print(String printcontent);

    void stop();
}
