package zcp.hh.com.androidzcp.activity;

import zcp.hh.com.androidzcp.entity.Student;

/**
 * Redraws one student's row after a lap.
 */
public interface FreshUI {
    void fresh(Student student);
}
