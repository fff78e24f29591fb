/*
 * Reads a student by id from a server and posts the result to EventBus with the tag "tag_single".
 * doNewWorkById accepts only strings shaped "p0<id>p1…", takes out the id, and sends an
 * asynchronous GET through xUtils with 30-second timeouts. It parses the reply into WxBack with
 * Gson and builds a Student from its data. doNewWork, the callbacks and most other interface
 * methods do nothing. getCardNum returns the reader bytes as hex, and two helpers convert byte
 * arrays to ISO-8859-1 text or uppercase hex.
 */
package zcp.hh.com.androidzcp.rfid;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;

import java.io.UnsupportedEncodingException;

import org.simple.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.wuxi.WxBack;

/**
 * 无锡打卡
 * <p>
 * 无锡打卡,学号下自带了数据
 */
public class WuXiRfid implements IRfid {
    Context context;

    public WuXiRfid(Context context) {
        this.context = context;
    }

    @Override
    public void onTip(String tip) {
        ToastUtils.showShort(tip);

    }

    @Override
    public void onSuccess(Student rfidbean) {

    }

    @Override
    public void doNewWork(String code) {

    }

    @Override
    public void doNewWorkById(String stunum) {
        // Input without the "p0" prefix or without "p1" is ignored. For "p012345p1abc", the first
        // "p1" is at index 7, so substring(2, 7) gives the id "12345".
        if (stunum.startsWith("p0") && stunum.contains("p1")) {
            String num = stunum.substring(2, stunum.indexOf("p1"));
            // The id is appended as the final path segment of the server URL.
            RequestParams requestParams = new RequestParams(Machine.getInstance().url + "/by/" + num);
            requestParams.setConnectTimeout(30 * 1000);
            requestParams.setReadTimeout(30 * 1000);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // An empty body shows a toast and posts nothing.
                    if (StringUtils.isEmpty(result)) {
                        ToastUtils.showShort("未获取到信息");
                        return;
                    } else {
                        WxBack wxBack = new Gson().fromJson(result, WxBack.class);
                        if (wxBack == null) {
                            ToastUtils.showShort("未获取到信息");
                            return;

                        }
                        // Here the status is an int, and only 200 continues; any other value shows
                        // the server's message.
                        if (wxBack.getCode() != 200) {
                            ToastUtils.showShort(wxBack.getMessage());
                            return;

                        }
                        // The Student is filled field by field from the reply data, with grade and
                        // class both set to the same fixed label.
                        Student student = new Student();
                        student.setStuNum(wxBack.getData().getId());
                        student.setSex(wxBack.getData().getSex());
                        student.setName(wxBack.getData().getName());
                        student.setFaceImage(wxBack.getData().getHeadImage());
                        student.setGrade("跑吧");
                        student.setClazz("跑吧");
                        // Only subscribers of the "tag_single" tag receive this Student, not those
                        // listening for "add".
                        EventBus.getDefault().post(student, "tag_single");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }


    @Override
    public boolean isNet() {
        return true;
    }

    @Override
    public boolean isCardContent() {
        return false;
    }


    @Override
    public void close() {
    }

    @Override
    public void setICCardCallBack(ICCardCallBack cardCallBack) {

    }

    @Override
    public void setMode(int mode) {


    }

    @Override
    public String getCardNum(DataEntity data) {
        // Every byte of the read is hex-encoded, shown as a toast and returned.
        byte[] rec = data.getData();
        ToastUtils.showShort(ShopinReader.bytesToHex(rec, 0, rec.length));
        return ShopinReader.bytesToHex(rec, 0, rec.length);
    }

    @Override
    public void deal(DataEntity data) {

    }

    /**
     * Returns null unless the array is non-empty, offset is non-negative, dateLen is positive and
     * at least dateLen bytes remain after offset. For a 4-byte array, offset 1 with length 3
     * decodes indexes 1 to 3.
     */
    public String bytesToAscii(byte[] bytes, int offset, int dateLen) {
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dateLen <= 0)) {
            return null;
        }
        if ((offset < bytes.length) && (bytes.length - offset >= dateLen)) {
            String asciiStr = null;
            byte[] data = new byte[dateLen];
            System.arraycopy(bytes, offset, data, 0, dateLen);
            try {
                asciiStr = new String(data, "ISO8859-1");
            } catch (UnsupportedEncodingException e) {
            }
            return asciiStr;
        }
        return null;
    }

    /**
     * Each byte, masked to 0 to 255, gives exactly two uppercase hex digits, so an n-byte array
     * yields 2n characters; a null array throws.
     */
    public static String getHexString(byte[] data) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            hexStringBuilder.append(String.format("%02X", data[i] & 0xFF));
        }
        return hexStringBuilder.toString();
    }
}
