package zcp.hh.com.androidzcp.activity;

import zcp.hh.com.androidzcp.R;

/**
 * Student entry screen: students are entered, then the test starts.
 */
public class MainActivity extends LibActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void fillView() {
    }

    @Override
    public void unbind() {
    }
}
