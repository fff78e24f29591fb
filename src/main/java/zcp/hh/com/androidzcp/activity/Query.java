/*
 * Lists students that have a recorded result, filtered by a spinner of test dates and upload
 * status, and offers resetting, clearing, exporting and uploading of the shown rows. Database work
 * runs off the main thread, through xUtils tasks or RxJava on the io scheduler, and the results
 * come back on the main thread to replace the list adapter and the count title. The spinner
 * entries come from updateTestDateSet. Choosing one calls queryStudentByTestDate, which fillView
 * and the score reset also call with an empty filter. Export and both uploads read the items of
 * the adapter currently shown, so they act on whatever filter was last applied.
 */
package zcp.hh.com.androidzcp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.task.AbsTask;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;
import org.xutils.x;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.TipDialog;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.holder.QueryHolder;
import zcp.hh.com.androidzcp.presenter.ExportToExcelPresenter;
import zcp.hh.com.androidzcp.presenter.SpinnerPresenterUtils;
import zcp.hh.com.androidzcp.presenter.UploadScorePresenter;
import zcp.hh.com.androidzcp.util.CameraUtil;
import zcp.hh.com.androidzcp.util.DbUtil;

/**
 * 查询页
 */
public class Query extends LibActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.btn_clear)
    Button btnClear;//返回设置界面
    @BindView(R.id.listview)
    ListView listview;//查询的数据列表
    @BindView(R.id.tv_query_title)
    TextView tvQueryTitle;//显示有多少条查询的数据
    @BindView(R.id.btn_res)
    Button btnRes;//清除成绩
    @BindView(R.id.btn_del)
    Button btn_del;//清空数据
    @BindView(R.id.btn_export)
    Button btnExport;
    @BindView(R.id.btn_upload_to_web)
    Button btnUploadToWeb;
    @BindView(R.id.btn_upload_to_socket)
    Button btnUploadToSocket;
    @BindView(R.id.sp_select_date)
    AppCompatSpinner spSelectDate;

    /**
     * Spinner entries last emitted by updateTestDateSet, in the order they were handed to the
     * spinner.
     */
    List<String> dateList;
    /**
     * Reads the time column of every student whose result is not null, not empty and not the reset
     * value '00:00.00'. These are the same three conditions queryStudentByTestDate applies, so
     * only dates that have listable rows reach the spinner.
     */
    public static final String queryTestDateSql = "select time from Student where result is not null and result != '00:00.00' and result != '';";

    ExportToExcelPresenter exportToExcelPresenter;
    UploadScorePresenter uploadScorePresenter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_query);

        ButterKnife.bind(this);

        // Both presenters are created once per activity; onClick fills the export presenter's
        // student list just before each export.
        exportToExcelPresenter = new ExportToExcelPresenter();
        uploadScorePresenter = new UploadScorePresenter(this);
    }

    @Override
    public void setListener() {
        // Tapping a row asks whether to reset that one student's result, through del(Student).
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is the Student shown in that row.
                Student s = (Student) ((EasyAdapter) listview.getAdapter()).getItem(position);
                del(s);
            }
        });

        btnRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog before resetting the result of every student in the table,
                // not only the rows shown.
                TipDialog.Builder(Query.this, R.style.dialog)
                        .setTitle("提示").setMessage("是否清除所有成绩?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The UPDATE runs in an xUtils background task. A DbException is
                                // only printed, so doBackground still returns normally and
                                // onSuccess still runs.
                                AbsTask task = new AbsTask() {
                                    @Override
                                    protected Object doBackground() throws Throwable {
                                        // '00:00.00' is the reset value that every query here
                                        // excludes, so reset students drop out of both the list
                                        // and the date spinner.
                                        String sql = "UPDATE Student SET result = '00:00.00'";
                                        try {
                                            DbUtil.db.executeUpdateDelete(sql);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onSuccess(Object result) {
                                        // Reloads with the empty filter; since every result is now
                                        // '00:00.00', the reload finds no rows and shows a count
                                        // of 0.
                                        queryStudentByTestDate("");
                                    }

                                    @Override
                                    protected void onError(Throwable ex, boolean isCallbackError) {

                                    }
                                };
                                // The dialog is dismissed without waiting for the task; the list
                                // changes later, in onSuccess.
                                x.task().start(task);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // The listener is attached before the entries are loaded, so a selection made after
        // loading reaches onItemSelected.
        spSelectDate.setOnItemSelectedListener(this);
        // Fills the spinner asynchronously; the entries arrive later on the main thread.
        updateTestDateSet();
    }

    @Override
    public void fillView() {
        // An empty date means no filter: every student with a real result is listed.
        queryStudentByTestDate("");
    }

    @Override
    public void unbind() {

    }

    @OnClick({R.id.btn_clear, R.id.btn_del, R.id.btn_export, R.id.btn_upload_to_web, R.id.btn_upload_to_socket})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear://返回设置界面
                // The settings screen is started and this one is finished, so going back does not
                // return here.
                goActivity(new Intent(Query.this, Setting.class));
                finish();
                break;
            case R.id.btn_export://导出成绩
                // The export presenter takes the adapter's current items, which are the rows under
                // the last chosen filter, before prepareUsb starts the export.
                exportToExcelPresenter.stusents = ((EasyAdapter) listview.getAdapter()).getItems();
                exportToExcelPresenter.prepareUsb();
                break;
            case R.id.btn_upload_to_web://上传成绩信息到web服务器
                List<Student> studentList = ((EasyAdapter) listview.getAdapter()).getItems();
                // Null or empty data is not uploaded; a short toast says so instead.
                if (studentList != null && studentList.size() != 0) {

                    // Scores go to the web server first, and then CameraUtil's uploadAll is
                    // called.
                    uploadScorePresenter.uploadToWebServer(studentList);
                    CameraUtil.getInstence().uploadAll();
                } else {
                    ToastUtils.showShort(R.string.data_is_empty_not_upload);
                }

                break;
            case R.id.btn_upload_to_socket://上传成绩到服务器
                List<Student> studentList1 = ((EasyAdapter) listview.getAdapter()).getItems();
                if (studentList1 != null && studentList1.size() != 0) {
                    // Same empty check as the web upload, but only the scores are sent, through
                    // the presenter's socket upload.
                    uploadScorePresenter.uploadToSocket(studentList1);
                } else {
                    ToastUtils.showShort(R.string.data_is_empty_not_upload);
                }
                break;
            case R.id.btn_del://清空数据
                del();
                break;
        }

    }

    /**
     * 清空数据
     */
    private void del() {
        // Confirmation dialog for wiping the whole Student table; nothing runs unless the positive
        // button is pressed.
        TipDialog.Builder(this, R.style.dialog)
                .setTitle("系统提示").setMessage("是否清除所有数据，请谨慎选择")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AbsTask task = new AbsTask() {
                            @Override
                            protected Object doBackground() throws Throwable {
                                String dropCopy = "Drop table if exists StudentCOPY ";//删除StudentCOPY表格
                                String createCopy = "create table StudentCOPY as SELECT * FROM Student";//创建StudentCOPY表并复制Student表数据
                                String deleteAll = "DELETE FROM Student";//删除Student表中所有数据

                                String deleteEmpty = "DELETE FROM Student where stuNum = ''";//删除Student表所有stuNum为空的数据

                                // The order matters. The old StudentCOPY is dropped so that create
                                // can build it afresh, and the copy is made before the rows are
                                // deleted, so the last data stays in StudentCOPY.
                                String[] sqls = {dropCopy, createCopy, deleteAll, deleteEmpty};

                                // Each statement runs on its own; a DbException is printed and the
                                // loop moves on to the next statement.
                                for (String sql : sqls)
                                    try {
                                        DbUtil.db.execNonQuery(sql);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }


                                return null;
                            }

                            @Override
                            protected void onSuccess(Object result) {
                                // Only an adapter that is already set gets replaced, by an empty
                                // one. The title goes back to the plain query text, without a
                                // count.
                                if (listview.getAdapter() != null) {
                                    listview.setAdapter(new EasyAdapter(Query.this, QueryHolder.class, new ArrayList<Student>()));
                                    tvQueryTitle.setText(getString(R.string.ui_query));
                                }

                                // Tells the Machine instance that the database changed; this runs
                                // even when a statement failed, because every failure was caught
                                // above.
                                Machine.getInstance().notifyUpdateDb();
                            }

                            @Override
                            protected void onError(Throwable ex, boolean isCallbackError) {

                            }
                        };
                        x.task().start(task);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Resets one student's result rather than deleting the row; the student is matched by stuNum.
     */
    private void del(final Student s) {
        TipDialog.Builder(this, R.style.dialog)
                .setTitle("系统提示").setMessage("是否清除该人员成绩，请谨慎选择")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AbsTask task = new AbsTask() {
                            @Override
                            protected Object doBackground() throws Throwable {
                                try {
                                    // The number is passed as a bound argument, so it is not
                                    // spliced into the SQL text.
                                    SqlInfo sql = new SqlInfo("update Student set result = '00:00.00' where stuNum = ?");
                                    sql.addBindArg(new KeyValue("stuNum", s.getStuNum()));
                                    DbUtil.db.execNonQuery(sql);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }


                                return null;
                            }

                            @Override
                            protected void onSuccess(Object result) {
                                // Removing the item locally avoids a new query, since the row
                                // would be excluded anyway now that its result is '00:00.00'. The
                                // title is rebuilt from the adapter's new count.
                                if (listview.getAdapter() != null) {
                                    ((EasyAdapter) listview.getAdapter()).removeItem(s);
                                    tvQueryTitle.setText(String.format(getString(R.string.ui_fm_query_count), listview.getAdapter().getCount()));
                                }

                                Machine.getInstance().notifyUpdateDb();
                            }

                            @Override
                            protected void onError(Throwable ex, boolean isCallbackError) {

                            }
                        };
                        x.task().start(task);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds the spinner entries on the io scheduler: an empty entry for no filter, each distinct
     * date prefix of the matching times, and the two upload status labels. The entries are then
     * sorted and handed to the spinner on the main thread.
     */
    public void updateTestDateSet() {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) {
                List<String> list = new ArrayList<>();
                // The empty entry is added first so it is present even if the query fails. After
                // sorting it stays first, because the empty string compares lower than any other
                // string.
                list.add("");
                try {
                    final Cursor cursor = DbUtil.db.execQuery(queryTestDateSql);

                    // The set collapses students with the same date prefix into one entry.
                    Set<String> set = new HashSet<>();

                    while (cursor.moveToNext()) {
                        String time = cursor.getString(0);
                        // Empty times, and times shorter than ten characters, are skipped so that
                        // substring(0, 10) cannot throw; only the first ten characters of a time
                        // are kept as its date.
                        if (!TextUtils.isEmpty(time) && time.length() >= 10) {
                            String date = time.substring(0, 10);
                            set.add(date);
                        }
                    }
                    cursor.close();

                    for (String d : set) {
                        list.add(d);
                    }

                    list.add("已上传");
                    list.add("未上传");

                    // Plain String order is applied over dates and labels together.
                    Collections.sort(list);

                    emitter.onNext(list);

                } catch (Throwable e) {
                    // A failure is only logged, and the list built so far, which holds at least
                    // the empty entry, is still emitted so the spinner still gets set.
                    XLog.i("update test date error:" + e);
                    emitter.onNext(list);
                }

                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<String> list) {
                        // dateList keeps the same entries, in the same order, that
                        // SpinnerPresenterUtils puts into the spinner.
                        dateList = list;
                        SpinnerPresenterUtils.setSpinner(Query.this, spSelectDate, dateList, null);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    /**
     * Reacts only to the date spinner; the text of the selected entry becomes the filter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_select_date:
                // The selected text is empty, one of the two upload labels, or a date prefix, and
                // queryStudentByTestDate tells these apart.
                String date = spSelectDate.getSelectedItem().toString();
                queryStudentByTestDate(date);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Loads the students for one filter on the io scheduler and replaces the list adapter on the
     * main thread. The loading indicator shown first is hidden in onComplete or onError.
     */
    private void queryStudentByTestDate(final String date) {
        showLoading("正在查询...");
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> emitter) {
                try {
                    List<Student> studentList = null;
                    // Every branch keeps the same result conditions: not '00:00.00', not null and
                    // not empty.
                    if (TextUtils.isEmpty(date)) {
                        studentList = DbUtil.db.selector(Student.class).where("result", "!=", "00:00.00").and("result", "IS NOT", null).and("result", "!=", "").findAll();
                    } else if (!date.equals("已上传") && !date.equals("未上传")) {
                        // In the format, %% is an escaped percent sign, so a date d becomes the
                        // pattern d% and matches any time that begins with d.
                        studentList = DbUtil.db.selector(Student.class).where("time", "like", String.format("%s%%", date)).and("result", "!=", "00:00.00").and("result", "IS NOT", null).and("result", "!=", "").findAll();
                    } else {
                        // This maps the label to isUpload 'Y' or 'N'. Like the other branches it
                        // excludes '00:00.00', so reset scores are neither listed nor uploaded.
                        studentList = DbUtil.db.selector(Student.class).where("isUpload", "=", date.equals("已上传") ? "Y" : "N").and("result", "!=", "00:00.00").and("result", "IS NOT", null).and("result", "!=", "").findAll();
                    }

                    // A found list is put in Student's own order. A null or empty result becomes a
                    // new empty list, so onNext gets a non-null list.
                    if (studentList != null && studentList.size() > 0) {
                        Collections.sort(studentList);
                    } else {
                        studentList = new ArrayList<>();
                    }

                    emitter.onNext(studentList);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors go to onError, which hides the loading indicator and shows the
                    // exception in a toast; the list stays as it was.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Student>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Student> list) {
                        if (list != null) {
                            // A new adapter is built on each load, so later code reading
                            // getAdapter().getItems() sees this filter's rows.
                            listview.setAdapter(new EasyAdapter(Query.this, QueryHolder.class, list));
                            tvQueryTitle.setText(String.format(getString(R.string.ui_fm_query_count), list.size()));
                        } else {
                            tvQueryTitle.setText(getString(R.string.ui_query));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtils.showShort("查询异常:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // Loading is hidden only here or in onError, after onNext has already set
                        // the list.
                        hideLoading();
                    }
                });
    }
}
