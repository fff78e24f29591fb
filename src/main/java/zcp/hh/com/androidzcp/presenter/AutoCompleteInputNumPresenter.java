/*
 * Fills an AutoCompleteTextView with suggestions from the database: init runs the current SQL
 * through DbUtil.getColumnBySql, keeps the resulting array, and attaches it through
 * MyArrayAdapter. setSql must be called before init to take effect, and calling init again reloads
 * the list.
 */
package zcp.hh.com.androidzcp.presenter;

import android.widget.AutoCompleteTextView;

import zcp.hh.com.androidzcp.adapter.MyArrayAdapter;
import zcp.hh.com.androidzcp.util.DbUtil;

public class AutoCompleteInputNumPresenter {
    String[] arr;
    String sql = "select stuNum,name from Student";
    protected String stuNum = "";
    AutoCompleteTextView actvInputNum;

    public AutoCompleteInputNumPresenter(AutoCompleteTextView actvInputNum) {
        this.actvInputNum = actvInputNum;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String[] getArr() {
        return arr;
    }

    public AutoCompleteInputNumPresenter init() {
        arr = DbUtil.getColumnBySql(sql);
        MyArrayAdapter<String> myArrayAdapter = new MyArrayAdapter<>(actvInputNum.getContext(), android.R.layout.simple_list_item_1, arr);
        actvInputNum.setAdapter(myArrayAdapter);
        // Suggestions appear after the first typed character.
        actvInputNum.setThreshold(1);
        return this;
    }
}
