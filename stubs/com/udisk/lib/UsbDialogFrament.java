/*
 * Stand-in for the vendor's U-disk file chooser (not served; the name's spelling is the
 * library's). Instead of a U-disk it offers the folders and files of this machine's external
 * storage directory: folders open, ".." goes up; a file whose name matches the filter (a regular
 * expression) or, when choosing a folder, the "选择此文件夹" entry hands its File to the callback.
 */
package com.udisk.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder collects the activity, the filter, the callback, the mode and the colour; show() makes a
 * chooser and opens the root. open() shows one AlertDialog per directory and builds a new one for
 * each folder that is picked. Entries and labels are parallel lists, so the clicked index finds
 * its File. Picking the folder's own entry or a file calls the callback. Because String.matches is
 * used, the filter must match the whole name.
 */
public class UsbDialogFrament {
    private final Builder builder;
    private final File root = Environment.getExternalStorageDirectory();

    private UsbDialogFrament(Builder builder) {
        this.builder = builder;
    }

    private void open(final File dir) {
        final List<File> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (builder.mode == SelectMode.SelectSingleDir && dir.getName().matches(builder.filter)) {
            entries.add(dir);
            labels.add("选择此文件夹");
        }
        if (!dir.equals(root)) {
            entries.add(dir.getParentFile());
            labels.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    entries.add(f);
                    labels.add(f.getName() + "/");
                } else if (builder.mode == SelectMode.SelectSingleFile && f.getName().matches(builder.filter)) {
                    entries.add(f);
                    labels.add(f.getName());
                }
            }
        }
        TextView title = new TextView(builder.activity);
        title.setPadding(32, 24, 32, 24);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(builder.styleColor.color);
        title.setText(dir.getAbsolutePath());
        new AlertDialog.Builder(builder.activity)
                .setCustomTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File chosen = entries.get(which);
                        if (chosen.equals(dir) || !chosen.isDirectory()) {
                            builder.callBack.onSelectSingleCallBack(chosen);
                        } else {
                            open(chosen);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private String filter = ".*";
        private CommonSelectCallBack callBack;
        private SelectMode mode = SelectMode.SelectSingleFile;
        private StyleColor styleColor = StyleColor.Green;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder setSelectCallBack(CommonSelectCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setSelectMode(SelectMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setStyleColor(StyleColor styleColor) {
            this.styleColor = styleColor;
            return this;
        }

        public void show() {
            UsbDialogFrament chooser = new UsbDialogFrament(this);
            chooser.open(chooser.root);
        }
    }
}
