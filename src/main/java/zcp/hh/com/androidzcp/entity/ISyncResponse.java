/*
 * Result of a sync call: a success flag, error text and records convertible to Student.
 */
package zcp.hh.com.androidzcp.entity;

import java.util.List;

public interface ISyncResponse {
    String decodeMethod = "getDecode";
    boolean isSuccess();
    String getErr();
    List<IMakeStudent> getIStudents();
}
