/*
 * Pulls student records from the remote sync service in four blocking HTTP steps run on an RxJava
 * io thread. It reads the pending total, fetches the list of pending ids, fetches students page by
 * page and saves them to the local database, then posts back the ids the pages confirmed. Progress
 * and outcome travel as RxMsg items to an observer on the main thread, which drives the
 * SyncDataPresenter loading text and toasts. getResponseJson unwraps bracketed replies before
 * parsing, and getErrorMsg maps service codes to readable text.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.presenter.SyncDataPresenter;
import zcp.hh.com.androidzcp.util.DbUtil;

public final class YiDongDigitalSyncUtils {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    /**
     * Entry point; the presenter must be able to show and hide loading. Device MAC and school
     * number fall back to defaults when empty, and then the MAC is checked again: if it is still
     * empty, a toast is shown and no request starts. Otherwise the loading view is shown before
     * subscribing, and it is hidden later by a finish message or by onError.
     */
    public static void getSyncStudentList(final SyncDataPresenter syncDataPresenter){
        if(TextUtils.isEmpty(Machine.getInstance().mac)){
            Machine.getInstance().setMac("YOUR_DEFAULT_MAC");
        }
        if(TextUtils.isEmpty(Machine.getInstance().schoolNum)){
            Machine.getInstance().setSchoolNum("YOUR_DEFAULT_SCHOOL_NUM");
        }
        if(TextUtils.isEmpty(Machine.getInstance().mac)){
            ToastUtils.showShort(MyApplication.getContext().getString(R.string.msg_device_no_is_empty));
            return;
        }
        syncDataPresenter.showLoading();
        // The work runs inside Observable.create so the synchronous x.http().postSync calls block
        // the io scheduler thread rather than the UI thread. Every failure is reported through
        // emitter.onError with a java.lang.Error, and the observer later toasts its message.
        Observable
                .create(new ObservableOnSubscribe<RxMsg>() {
                    @Override
                    public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                        //1.获取同步总条数
                        YiDongDigitalSyncTotalRequest syncTotalRequest = new YiDongDigitalSyncTotalRequest();
                        RequestParams syncTotalParams = syncTotalRequest.getRequestParams();
                        try {
                            // Step one: ask how many records are pending.
                            String syncTotal = x.http().postSync(syncTotalParams, String.class);
                            XLog.i("syncTotal:" + syncTotal);

                            // An empty body, an unparsable body or a reply whose isSuccess is
                            // false each end the stream with an error before any later step runs.
                            if (TextUtils.isEmpty(syncTotal)) {
                                emitter.onError(new Error("同步数据失败，请求返回为空"));
                                return;
                            }
                            // The reply may come wrapped in a one-element JSON array;
                            // getResponseJson strips the brackets so Gson can read it as a single
                            // object.
                            syncTotal = getResponseJson(syncTotal);
                            YiDongDigitalSyncTotalResponse syncTotalResponse = new Gson().fromJson(syncTotal, YiDongDigitalSyncTotalResponse.class);
                            if (syncTotalResponse == null) {
                                XLog.i("syncTotalResponse is null");
                                emitter.onError(new Error("syncTotal数据解释失败"));
                                return;
                            }
                            if (!syncTotalResponse.isSuccess()) {
                                emitter.onError(new Error(syncTotalResponse.getErr()));
                                return;
                            }

                            int total = syncTotalResponse.getSyncTotal();
                            // A total of zero sends a finish message, which hides loading, and
                            // skips every further request, falling through to onComplete.
                            if (total == 0) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, MyApplication.getContext().getString(R.string.msg_sync_is_empty)));
                            } else {
                                String fm = MyApplication.getContext().getString(R.string.msg_sync_total);
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, total)));
                                XLog.i("sync total:" + total);

                                //2.获取同步总条数ID
                                YiDongDigitalSyncListRequest syncListRequest = new YiDongDigitalSyncListRequest();
                                RequestParams syncListParams = syncListRequest.getRequestParams();
                                // Step two: fetch the ids of all pending records; this reply is
                                // checked the same way as the total reply.
                                String syncListJson = x.http().postSync(syncListParams, String.class);
                                if (TextUtils.isEmpty(syncListJson)) {
                                    XLog.i("syncList return is empty");
                                    emitter.onError(new Error("返回IDS列表为空"));
                                    return;
                                }
                                syncListJson = getResponseJson(syncListJson);

                                YiDongDigitalSyncListResponse syncListResponse = new Gson().fromJson(syncListJson, YiDongDigitalSyncListResponse.class);
                                if (syncListResponse == null) {
                                    XLog.i("syncListResponse is null");
                                    emitter.onError(new Error("syncList数据解释失败"));
                                    return;
                                }
                                if (!syncListResponse.isSuccess()) {
                                    emitter.onError(new Error(syncListResponse.getErr()));
                                    return;
                                }


                                List<String> ids = syncListResponse.getSyncList();
                                XLog.i("syncList ids size:" + ids);
                                // No ids: a finish message plus an explicit completion, without
                                // contacting the student or sync-return endpoints.
                                if (ids.size() == 0) {
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步完成，但IDS返回列表为空"));
                                    emitter.onComplete();
                                    return;
                                }

                                //3.获取同步的所有student数据
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format("已获取IDS列表，共%d条,正在分页同步学生...", ids.size())));

                                //每页500条
                                final int pageSize = 500;
                                // Splits ids into pages of 500 as subList views. For 1234 ids,
                                // listPage is 2 and yu is 234, so three pages cover [0,500),
                                // [500,1000) and [1000,1234); for exactly 1000 ids, yu is 0 and
                                // there are two pages.
                                int listPage = ids.size() / pageSize;
                                int yu = ids.size() % pageSize;
                                List<String> lists[] = new List[(yu > 0 ? 1 : 0) + listPage];
                                for (int i = 1; i <= listPage; i++) {
                                    lists[i - 1] = ids.subList((i - 1) * pageSize, i * pageSize);
                                }
                                if (yu > 0) {
                                    lists[lists.length - 1] = ids.subList(listPage * pageSize, ids.size());
                                }
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "分页完成，共" + lists.length + "页"));

                                fm = "正在同步第%d页,[%d--%d]/%d,共%d页";
                                // successCount, failedSet and successIds accumulate across all
                                // pages; failedSet is a set, so an id missing from several replies
                                // is counted once.
                                int successCount = 0;
                                Set<String> failedSet = new HashSet<>();
                                ArrayList<String> successIds = new ArrayList<>();

                                Log.i("xxx6", "----lists.length:" + lists.length);
                                //4.请求同步数据
                                DbUtil.setDb();
                                for (int i = 0; i < lists.length; i++) {
                                    // Builds the 1-based range shown in the progress text: with
                                    // pageMaxSize 500, the second page (i = 1) holding 500 ids
                                    // shows 501 to 1000.
                                    int start = Machine.getInstance().pageMaxSize * i + 1;
                                    int end = start + lists[i].size() - 1;
                                    String msg = String.format(fm, (i + 1), start, end, ids.size(), lists.length);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                                    //请求学生数据
                                    YiDongDigitalRequest request = new YiDongDigitalRequest();
                                    request.ids = lists[i];
                                    RequestParams params = request.getRequestParams();
                                    String syncStudent = x.http().postSync(params, String.class);
                                    if (TextUtils.isEmpty(syncStudent)) {
                                        XLog.i("syncStudent is null");
                                        emitter.onError(new Error("syncStudent数据解释失败"));
                                        return;
                                    }

                                    //解释RESPONSE
                                    YiDongDigitalResponse response = new Gson().fromJson(syncStudent, YiDongDigitalResponse.class);
                                    List<IMakeStudent> data = response.getIStudents();
                                    // A page with no students stops the whole run with a finish
                                    // message instead of an error. Pages saved before it stay in
                                    // the database, and the sync-return request is never sent. The
                                    // message lists every id when there are ten or fewer,
                                    // otherwise just the count.
                                    if (data == null || data.size() == 0) {
                                        XLog.i("sync student is empty");
                                        XLog.i("syncStudent:" + syncStudent);
                                        if (ids.size() <= 10) {
                                            Set<String> failedSets = new HashSet<>();
                                            failedSets.addAll(ids);
                                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, String.format("同步完成，但返回学生为空,失败%d条,%s", ids.size(), ids.toString())));
                                        } else {
                                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步完成，但返回学生为空,ids size:" + ids.size()));
                                        }
                                        Thread.sleep(300);
                                        return;
                                    }
                                    XLog.i("data size:" + data.size());

                                    //存储学生
                                    List<Student> stus = new ArrayList<>();
                                    // Each server record becomes a Student via makeStudent, and
                                    // the page is written in one saveOrUpdate call, so re-syncing
                                    // an existing student updates it.
                                    for (IMakeStudent m : data) {
                                        stus.add(m.makeStudent());
                                    }
                                    DbUtil.db.saveOrUpdate(stus);

                                    //显示同步信息
                                    successCount += stus.size();
                                    // Fewer students than requested ids means some failed. The
                                    // missing ones are found by checking each requested id against
                                    // the id set the response reports; for example, 500 ids and
                                    // 498 students give a failedSize of 2.
                                    int failedSize = lists[i].size() - stus.size();

                                    if (failedSize > 0) {
                                        //存在失败的ID
                                        Set<String> idSet = response.getSyncIdsSet();
                                        for (String id : lists[i]) {
                                            if (!idSet.contains(id)) {
                                                failedSet.add(id);
                                            }
                                        }
                                    }

                                    // The progress text names the failed ids only while there are
                                    // ten or fewer; above that, only the count is shown.
                                    if (failedSet.size() == 0) {
                                        msg = String.format("正在同步第%d页,已同步%d/%d条", (i + 1), successCount, ids.size());
                                    } else if (failedSet.size() <= 10) {
                                        msg = String.format("正在同步第%d页,已同步%d/%d条,失败%d条,失败id:%s",
                                                (i + 1), successCount, ids.size(), failedSet.size(), failedSet.toString());
                                    } else {
                                        msg = String.format("正在同步第%d页,已同步%d/%d条,失败%d条", (i + 1), successCount, ids.size(), failedSet.size());
                                    }

                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                                    // Ids the response confirms are collected for the final
                                    // sync-return call.
                                    successIds.addAll(response.getSyncReturnIds());
                                }
                                if (failedSet.size() > 0) {
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format("同步完成,成功%d条，失败%d条，正在完成同步设置", successCount, failedSet.size())));
                                    XLog.i("sync failed ids:" + failedSet.toString());
                                } else {
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "同步完成,正在完成同步设置"));
                                }
                                Thread.sleep(300);


                                //同步设置
                                YiDongDigitalSyncReturnRequest syncReturnRequest = new YiDongDigitalSyncReturnRequest();
                                syncReturnRequest.ids = successIds;
                                RequestParams params = syncReturnRequest.getRequestParams();
                                String syncReturn = x.http().postSync(params, String.class);
                                if (TextUtils.isEmpty(syncReturn)) {
                                    XLog.i("syncReturn is null");
                                    emitter.onError(new Error("syncReturn同步设置失败"));
                                    return;
                                }

                                //解析
                                YiDongDigitalSyncResturnResponse syncResturnResponse = new Gson().fromJson(syncReturn, YiDongDigitalSyncResturnResponse.class);

                                if (syncResturnResponse.isSuccess()) {
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步设置完成"));
                                } else {
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步设置失败:" + syncResturnResponse.getErr()));
                                }

                            }


                        } catch (Throwable e) {
                            e.printStackTrace();
                            XLog.i("sync post Exception:" + e);

                            // Any throwable from the steps above is classified by its toString.
                            // Gson syntax errors get a fixed parse message. A java.net exception,
                            // or a message ending in "(No route to host)", gets the network-error
                            // format with the message. Anything else gets the generic sync-failure
                            // format with the full toString. Each path ends the stream with
                            // onError.
                            if(e.toString().startsWith("com.google.gson.JsonSyntaxException")){
                                emitter.onError(new Error("Gson 数据解释异常"));
                            }else if(e.toString().startsWith("java.net.") || (e.getMessage()!=null && e.getMessage().endsWith("(No route to host)"))){
                                XLog.i("------network error, exit post sync");
                                emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_network_error_upload_failed), e.getMessage())));
                                return;
                            }else{
                                emitter.onError(new Error( String.format(MyApplication.getContext().getString(R.string.fm_sync_failed), e.toString()))  );
                            }
                            return;
                        }



                        // Reached after a zero total or after the sync-return reply has been
                        // handled.
                        emitter.onComplete();

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxMsg rxMsg) {
                        // TYPE_SEND_LOADING items only refresh the loading text; either finish
                        // type hides loading and toasts the text. Any other type is ignored.
                        if(syncDataPresenter==null)
                            return;

                        switch (rxMsg.type){
                            case RxMsg.TYPE_SEND_LOADING:
                                syncDataPresenter.refreshMsg(rxMsg.msg);
                                break;

                            case RxMsg.TYPE_ON_FINISH_MSG:
                            case RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE:
                                syncDataPresenter.hideLoading();
                                ToastUtils.showShort(rxMsg.msg);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Errors hide loading and toast the message, falling back to toString when
                        // the message is null.
                        if(syncDataPresenter!=null)
                            syncDataPresenter.hideLoading();
                        ToastUtils.showShort(e.getMessage()==null?e.toString():e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                    }
                });
    }



    /**
     * Returns the trimmed inner text when the trimmed input starts with [ and ends with ], so
     * [{"a":1}] becomes {"a":1}. Any other input, including null or empty, comes back unchanged
     * and untrimmed. Only one bracket level is removed.
     */
    public static final String getResponseJson(String str){
        if(TextUtils.isEmpty(str))
            return str;

        String json = str.trim();
        if(json.startsWith("[") && json.endsWith("]")){
            return json.substring(1, json.length()-1);
        }
        return str;
    }

    /**
     * Maps the service's known error codes to messages, and an unknown code is returned as is.
     * code must not be null, since switching on a null String throws NullPointerException.
     */
    public static String getErrorMsg(String code){
        switch (code){
            case "1000":
                return "供应商不存在";
            case "1001":
                return "AppKey错误";

            case "0001":
                return "学校ID未设置";
            case "0002":
                return "学校不存在";
            case "0003":
                return "更新同步状态失败";

            default:
                return code;
        }
    }
}
