/*
 * Receives sync outcomes: raw results, error or status text, and completion.
 */
package zcp.hh.com.androidzcp.syncstudents;

public interface ISyncCallBack {
    public void onSuccess(String result);
    public void onError(String errMsg);
    public void onFinished();
}
