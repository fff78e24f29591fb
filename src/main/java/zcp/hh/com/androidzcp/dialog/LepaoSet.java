/*
 * Shows four on/off reading options in a list, each tied to an SPUtils boolean key, and closes on
 * save. The list is rebuilt from SPUtils on every onCreate, so it reflects the values stored at
 * that moment. Each row is drawn by LePaoHolder through EasyAdapter.
 */
package zcp.hh.com.androidzcp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.lepao.SetItem;
import zcp.hh.com.androidzcp.holder.LePaoHolder;

public class LepaoSet extends Dialog {
    ListView listview;
    Button btn_save;
    public LepaoSet(@NonNull Context context) {
        super(context);
    }

    public LepaoSet(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lepao);
        listview= (ListView) findViewById(R.id.listview);
        btn_save= (Button) findViewById(R.id.btn_save);
        // Each SetItem pairs a display label with the SPUtils key it reads; all four default to
        // false when unset except HEX2TEN, which defaults to true.
        List<SetItem> list=new ArrayList<>();
        list.add(new SetItem("身份证转学号","ID2STUNUM", SPUtils.getInstance().getBoolean("ID2STUNUM",false)));
        list.add(new SetItem("二维码加密","AESCODE",SPUtils.getInstance().getBoolean("AESCODE",false)));
        list.add(new SetItem("高低位转换","HIGH2LOW",SPUtils.getInstance().getBoolean("HIGH2LOW",false)));
        list.add(new SetItem("十进制转换","HEX2TEN",SPUtils.getInstance().getBoolean("HEX2TEN",true)));
        listview.setAdapter(new EasyAdapter(getContext(), LePaoHolder.class,list));
        // Save only dismisses; this class writes nothing back to SPUtils itself.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
