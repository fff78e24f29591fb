/*
 * Stand-in for the RFID module library's write-to-card dialog (a device library): lists the
 * scores to write, marks each one once RfidThread has written it to its student's card, and
 * reports through the ISaveListener. Closing it drops the writes still pending.
 */
package com.rxrfid.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rxrfid.CallbackListener;
import com.rxrfid.ISaveListener;
import com.rxrfid.IWriteScore;
import com.rxrfid.RfidMsg;
import com.rxrfid.RfidThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WriteDataToICCardDialog extends Dialog implements CallbackListener {
    private final TextView title;
    private final ArrayAdapter<String> adapter;
    private final List<IWriteScore> scores = new ArrayList<>();
    private final Set<String> written = new HashSet<>();
    private String unit = "";
    private ISaveListener saveListener;

    public WriteDataToICCardDialog(Context context, StyleColor styleColor) {
        super(context);
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setPadding(32, 24, 32, 24);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(styleColor.color);
        root.addView(title);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int left = scores.size() - written.size();
                if (left > 0) {
                    saveListener.onSaveFailed(left + " 人的成绩未写入卡");
                }
                finish();
            }
        });
        root.addView(close);
        setContentView(root);
    }

    public WriteDataToICCardDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public WriteDataToICCardDialog setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public WriteDataToICCardDialog setSaveScoreListener(ISaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }

    public WriteDataToICCardDialog show(List<IWriteScore> list) {
        scores.clear();
        scores.addAll(list);
        written.clear();
        refresh();
        show();
        return this;
    }

    private void refresh() {
        adapter.clear();
        for (IWriteScore score : scores) {
            String name = score.getWriteUser() == null ? "" : score.getWriteUser().getName();
            adapter.add(score.getStuNum() + "  " + name + "  " + score.getRes() + unit + "  "
                    + (written.contains(score.getStuNum()) ? "已写入" : "请刷卡"));
        }
    }

    private void finish() {
        RfidThread.getInstance().clearWriteCmd();
        RfidThread.getInstance().setListener(null);
        dismiss();
    }

    @Override
    public void onFindCard(String card) {
        saveListener.soundCard();
    }

    @Override
    public void onWriteBlock(String card, boolean isSuccess, String msg) {
        if (!isSuccess) {
            saveListener.onWriteCardFailed(msg);
            return;
        }
        written.add(msg);
        refresh();
        saveListener.hint(msg + " 写入成功");
        if (written.size() >= scores.size()) {
            finish();
            saveListener.onSaveSuccess();
        }
    }

    @Override
    public void onReadBlockFailed(String card, String msg) {
        saveListener.onWriteCardFailed(msg);
    }

    @Override
    public void onOpenSerialFailed(String serial) {
        saveListener.hint("RFID 串口打开失败:" + serial);
    }

    @Override
    public void onInitFailed(String serial, String msg) {
        saveListener.hint(msg);
    }

    @Override
    public void onOpenSerialSuccess(String serial) {
    }

    @Override
    public void onInitSuccess(String serial) {
    }

    @Override
    public void onInitKeyFailed(String msg) {
        saveListener.hint(msg);
    }

    @Override
    public void onInitKeySuccess() {
    }

    @Override
    public void onReadBlockSuccess(RfidMsg msg) {
    }

    public enum StyleColor {
        Green(0xFF2E7D32);

        final int color;

        StyleColor(int color) {
            this.color = color;
        }
    }
}
