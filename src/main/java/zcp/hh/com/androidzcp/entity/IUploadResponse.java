/*
 * Result of an upload: a success flag and error text.
 */
package zcp.hh.com.androidzcp.entity;

public interface IUploadResponse {
    boolean isSuccess();

    String getErr();
}
