/*
 * Implemented by records that can build a Student from their own fields.
 */
package zcp.hh.com.androidzcp.entity;

public interface IMakeStudent {
    Student makeStudent();
}
