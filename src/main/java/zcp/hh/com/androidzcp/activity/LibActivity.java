/*
 * Base for the app's screens, owning the loading dialog presenter that the showLoading,
 * hideLoading and refresh helpers forward to.
 */
package zcp.hh.com.androidzcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zcp.hh.com.androidzcp.presenter.LoadingPresenter;

/**
 * Base screen: onCreate runs setContentView, setListener and fillView in that order; onDestroy
 * runs unbind.
 */
public abstract class LibActivity extends Activity {
    private LoadingPresenter loadingPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the three hooks, so a subclass may show loading from inside fillView.
        loadingPresenter = new LoadingPresenter(this);
        setContentView();
        setListener();
        fillView();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing before the subclass releases its
        // resources.
        hideLoading();
        unbind();
        super.onDestroy();
    }

    public abstract void setContentView();

    public abstract void setListener();

    public abstract void fillView();

    public abstract void unbind();

    public void showLoading() {
        loadingPresenter.showLoading();
    }

    public void showLoading(String msg) {
        loadingPresenter.showLoading(msg);
    }

    public void hideLoading() {
        loadingPresenter.hideLoading();
    }

    public void refresh(String msg) {
        loadingPresenter.refreshMsg(msg);
    }

    public void goActivity(Intent intent) {
        startActivity(intent);
    }
}
