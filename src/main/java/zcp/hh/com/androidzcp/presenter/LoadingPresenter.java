/*
 * Wraps one loading dialog per Context that is created lazily on first use. showLoading creates
 * and shows it, optionally with a message. hideLoading and refreshMsg act only while the dialog
 * exists and is showing, so calling them before any show does nothing.
 */
package zcp.hh.com.androidzcp.presenter;

import android.content.Context;

import common.lib.utils.RefreshUtils;

public class LoadingPresenter {

    protected RefreshUtils refreshUtils;
    protected Context mContext;

    public LoadingPresenter(Context context) {
        this.mContext = context;
    }

    public void showLoading() {
        if (refreshUtils == null) {
            refreshUtils = RefreshUtils.createDialog(mContext);
        }
        refreshUtils.show();
    }

    public void showLoading(String msg) {
        if (refreshUtils == null) {
            refreshUtils = RefreshUtils.createDialog(mContext);
        }
        refreshUtils.show();
        refreshUtils.refresh(msg);
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        if (refreshUtils != null) {
            if (refreshUtils.isShowing())
                refreshUtils.dismiss();
        }
    }

    public void refreshMsg(String msg) {
        if (refreshUtils != null) {
            if (refreshUtils.isShowing())
                refreshUtils.refresh(msg);
        }
    }


}
