/*
 * Callback pair for an open attempt: openSucc on success, openErr with an error code string on
 * failure.
 */
package zcp.hh.com.androidzcp.interfaces;

public interface Operation {
    void openSucc();

    void openErr(String errCode);
}
