/*
 * Builds an upload record from a Student and exposes its student number; methodName holds that
 * builder's name as text.
 */
package zcp.hh.com.androidzcp.entity;

/**
 * 上传学生 时需要
 */

public interface IUploadUser {
    String methodName = "makeUploadUser";
    IUploadUser makeUploadUser(Student student);

    String getStuNum();
}
