/*
 * Lets the user choose a date, a morning or afternoon session and one of two fixed test items,
 * then asks the server for the matching examinee list. The pickers write into the Calendar,
 * tv_time and the shared ID field. The get button builds a one-element HARequest list and passes
 * it as JSON to post. post sends it to the GetExamineeList path under Machine's base URL and turns
 * each returned HAUser into a Student, which reaches the caller through CallBack.
 */
package zcp.hh.com.androidzcp.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.huaian.HARequest;
import zcp.hh.com.androidzcp.entity.huaian.HAResponse;
import zcp.hh.com.androidzcp.entity.huaian.HAUser;
import zcp.hh.com.androidzcp.entity.huaian.PopDialog;
import zcp.hh.com.androidzcp.https.SafeCer;

/**
 * 获取考生dialog
 */

public class HuaianDialog extends FullScreenDialog {
    Button btn_get;
    TextView tv_time;
    RadioGroup rg;
    TextView tv_pro;
    /**
     * Request code of the chosen item, set by the item picker from the parallel ids list.
     */
    String ID;
    SpotsDialog dialog;
    public HuaianDialog(@NonNull Context context, @StyleRes int themeResId,CallBack callBack) {
        super(context, themeResId);
        mCallBack=callBack;
    }
    public CallBack mCallBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_huaian);
        dialog=new SpotsDialog(getContext());
        tv_time= (TextView) findViewById(R.id.tv_time);
        rg= (RadioGroup) findViewById(R.id.rg);
        tv_pro= (TextView) findViewById(R.id.tv_pro);
        btn_get= (Button) findViewById(R.id.btn_get);

        // year, month and day are captured once, so the date picker always opens on today's date
        // even after c has been moved by an earlier pick.
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        // Today, in the yyyyMMdd format the picker writes.
        tv_time.setText(DateFormat.format("yyyyMMdd", c));

        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Moving the shared Calendar and reformatting it keeps tv_time in the same
                        // eight-digit form that the request later concatenates.
                        c.set(year, monthOfYear, dayOfMonth);
                        tv_time.setText(DateFormat.format("yyyyMMdd", c));
                    }
                }, year, month, day).show();
            }
        });


        tv_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list=new ArrayList<String>();
                list.add("1000米");
                list.add("800米");
                // ids is parallel to list, so the picked position maps the first label to E001 and
                // the second to E002.
                final List<String> ids=new ArrayList<String>();
                ids.add("E001");
                ids.add("E002");
                new PopDialog(getContext(),R.style.dialog).show(list, new PopDialog.StringCallBack() {
                    @Override
                    public void callback(String str,int position) {
                        tv_pro.setText(str);
                        ID=ids.get(position);
                    }
                });

            }
        });

        btn_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String RegDate = null;
                int checkedRadioButtonId = rg.getCheckedRadioButtonId();
                // A session of neither radio button, including none being checked, is sent as MM.
                switch (checkedRadioButtonId) {
                    case R.id.btn_AM:
                        RegDate = "AM";
                        break;
                    case R.id.btn_PM:
                        RegDate = "PM";
                        break;
                    default:
                        RegDate = "MM";
                        break;
                }
                // The first request field is the date text with the session appended, so a chosen
                // date ends in AM, PM or MM.
                HARequest huaianRequest = new HARequest(tv_time.getText().toString().trim() + RegDate,ID);

                List<HARequest> list=new ArrayList<>();
                list.add(huaianRequest);
                post(new Gson().toJson(list));
            }
        });
    }

    public void post(String json) {
        String url = "";
        // Joins base and path with exactly one slash whether or not the configured base URL
        // already ends in "/".
        if (Machine.getInstance().url.endsWith("/")) {
            url = Machine.getInstance().url + "GetExamineeList";
        } else {
            url = Machine.getInstance().url + "/GetExamineeList";

        }
        RequestParams params = new RequestParams(url);
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "multipart/form-data");
        params.addHeader("Content-Disposition", "form-data");

        // The whole JSON array travels in the single form parameter sportsexam.
        params.addParameter("sportsexam", json);

        params.setConnectTimeout(30*1000);
        params.setReadTimeout(30*1000);

        // Only the platform value 中考 gets the SSL factory from SafeCer, and only when that factory
        // is non-null; every other platform uses the default connection settings.
        switch (Machine.getInstance().platform){
            case "中考":
                SSLSocketFactory socketFactory = SafeCer.getSSLContext(getContext());
                if(socketFactory!=null){
                    params.setSslSocketFactory(socketFactory);
                }
                break;
        }




        // The spinner shown here is dismissed in onFinished, which xUtils calls after success,
        // error or cancel, so the early returns in onSuccess still close it.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // A null parse result, an unsuccessful response or an empty student list each end
                // with a toast and no callback.
                HAResponse response=new Gson().fromJson(result, HAResponse.class);
                if(response==null){
                    ToastUtils.showShort("解析失败");
                    return;
                }
                if(!response.isSuccess()){
                    ToastUtils.showShort(response.getErr());
                    return;
                }
                List<HAUser> list=response.getStudents();
                if(list==null||list.size()==0){
                    ToastUtils.showShort("没有数据返回");
                    return;
                }
                ToastUtils.showShort("共返回数据"+list.size()+"条");
                // Students keep the server's order, one per returned HAUser.
                List<Student> stus=new ArrayList<>();
                int j=list.size();
                for (int i = 0; i <j ; i++) {
                    stus.add(new Student(list.get(i)));
                }

                if(mCallBack!=null){
                    mCallBack.onCallBack(stus);
                }
                dialog.dismiss();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    public interface CallBack{
        void onCallBack(List<Student> students);
    }
}
