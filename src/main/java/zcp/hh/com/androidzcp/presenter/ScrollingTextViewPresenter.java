/*
 * Appends timestamped lines to a TextView used as a scrolling log and keeps the newest line in
 * view. Every public method posts its work to the activity's UI thread with runOnUiThread, so
 * callers may invoke them from any thread. Each run appends a time prefix, the text and a line
 * break, then scrolls. The view and activity passed to the constructor are held for the
 * presenter's whole life.
 */
package zcp.hh.com.androidzcp.presenter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 滚动更新TextView
 */

public final class ScrollingTextViewPresenter {
    /**
     * Separator text that split() writes as a log line of its own.
     */
    final String resultSplit="---------------------------------------------------------------------------------------------";
    private Activity mActivity;
    /**
     * Prefix with hours, minutes, seconds and milliseconds, ending in ": ". SimpleDateFormat is
     * not thread-safe, and here it is only used inside the runnables posted to the UI thread.
     */
    SimpleDateFormat logSdf = new SimpleDateFormat("HH:mm:ss:SSS: ");
    private TextView tvResult;

    public ScrollingTextViewPresenter(TextView tvResult,Activity activity){
        this.tvResult = tvResult;
        this.mActivity = activity;
        // Lets the user scroll the text by touch; the methods below also scroll it by code.
        this.tvResult.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void updateResult(final String result){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResult.append(logSdf.format(new Date()) + result);
                tvResult.append("\r\n");
                // The text height is estimated as line count times line height. For example, 40
                // lines of 20 px give 800; with a 600 px view it scrolls to y = 200 so the last
                // lines show. If the text fits, nothing scrolls.
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight()) {
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());
                }
            }
        });
    }

    public void split() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResult.append(logSdf.format(new Date()) + resultSplit);
                tvResult.append("\r\n");
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight()) {
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());
                }
            }
        });
    }
    /**
     * Appends the styled text as given, so any spans it carries stay in the log.
     */
    public void updateResult(final SpannableString result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResult.append(logSdf.format(new Date()));
                tvResult.append(result);
                tvResult.append("\r\n");
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight()) {
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());
                }
            }
        });
    }
    /**
     * Colors only the message; the timestamp appended before it keeps the default color.
     */
    public void updateResult(final String result,final int color) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                SpannableString spannableString = new SpannableString(result);
                // The span covers the whole message, from index 0 to its length.
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                tvResult.append(logSdf.format(new Date()));
                tvResult.append(spannableString);
                tvResult.append("\r\n");
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight()) {
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());
                }
            }
        });
    }
}
