/*
 * Looks up a student on a server, either by card number or by student id, and posts the resulting
 * Student to EventBus with the tag "add". The school number, device mac and base URL come from the
 * Machine singleton. Both lookups send an asynchronous GET through xUtils with 30-second connect
 * and read timeouts and parse the reply into NJBYResponse with Gson. A parse failure or a server
 * status other than "200" stops them without posting. getCardNum returns the raw reader bytes as
 * hex, and two helpers turn byte arrays into ISO-8859-1 text or uppercase hex.
 */
package zcp.hh.com.androidzcp.rfid;

import android.content.Context;
import android.util.Log;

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
import zcp.hh.com.androidzcp.entity.NJBY.NJBYRequest;
import zcp.hh.com.androidzcp.entity.NJBY.NJBYResponse;
import zcp.hh.com.androidzcp.entity.Student;

public class NJBYRfid implements IRfid {
    Context context;

    public NJBYRfid(Context context) {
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
        // The request starts with an empty student id; it holds the school and device values that
        // go into the query.
        NJBYRequest njbyRequest = new NJBYRequest(Machine.getInstance().mac, Machine.getInstance().schoolNum, "");
        njbyRequest.setCardNum(code);
        njbyRequest.setSign("11111111111111111111111111111");
        // The card number, not a student id, fills the studentId query parameter.
        String query = String.format("?schoolId=%s&deviceNum=%s&studentId=%s&sign=", njbyRequest.getSchoolId(), njbyRequest.getDeviceNum(), code, njbyRequest.getSign());
        RequestParams params = new RequestParams(Machine.getInstance().url + "/eduTest/index/Device/getStudentInfoByCardNum" + query);
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        // Captured by the callback so the card number that was looked up can be stored on the
        // resulting Student.
        final String finalCode = code;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("武汉", result);
                NJBYResponse njbyResponse = null;
                try {
                    // Gson throws on malformed JSON, so that case shows a toast and stops.
                    njbyResponse = new Gson().fromJson(result, NJBYResponse.class);
                } catch (Exception e) {
                    ToastUtils.showShort("解析失败");
                    return;
                }
                // Gson returns null for an empty body, which this separate check catches.
                if (njbyResponse == null) {
                    ToastUtils.showShort("解析失败");
                    return;
                }
                // Any status other than the string "200" shows the server's message and posts
                // nothing.
                if (!njbyResponse.getServerNo().equals("200")) {
                    ToastUtils.showShort(njbyResponse.getServerMSg());
                    return;
                }
                Student student = new Student(njbyResponse.getServerData());
                student.setCardNum(finalCode);
                // Subscribers registered for the "add" tag receive this Student.
                EventBus.getDefault().post(student, "add");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void doNewWorkById(String stunum) {
        // Here the student id goes through the constructor, and the sign value is also placed in
        // the query.
        NJBYRequest njbyRequest = new NJBYRequest(Machine.getInstance().mac, Machine.getInstance().schoolNum, stunum);
        njbyRequest.setSign("11111111111111111111111111111");
        String query = String.format("?schoolId=%s&deviceNum=%s&studentId=%s&sign=%s", njbyRequest.getSchoolId(), njbyRequest.getDeviceNum(), njbyRequest.getStudentId(), njbyRequest.getSign());
        RequestParams requestParams = new RequestParams(Machine.getInstance().url + "/eduTest/index/Device/getStudentInfo" + query);
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setReadTimeout(30 * 1000);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("武汉", result);
                NJBYResponse njbyResponse = null;
                try {
                    njbyResponse = new Gson().fromJson(result, NJBYResponse.class);
                } catch (Exception e) {
                    // A parse exception returns silently here, without the toast shown in
                    // doNewWork.
                    return;
                }
                if (njbyResponse == null) {
                    ToastUtils.showShort("解析失败");
                    return;
                }
                if (!njbyResponse.getServerNo().equals("200")) {
                    ToastUtils.showShort(njbyResponse.getServerMSg());
                    return;
                }
                Student student = new Student(njbyResponse.getServerData());
                EventBus.getDefault().post(student, "add");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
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
        // Hex-encodes every byte of the read, then logs it, shows it as a toast and returns the
        // same string.
        byte[] rec = data.getData();
        Log.e("武汉", ShopinReader.bytesToHex(rec, 0, rec.length));
        ToastUtils.showShort(ShopinReader.bytesToHex(rec, 0, rec.length));
        return ShopinReader.bytesToHex(rec, 0, rec.length);
    }

    @Override
    public void deal(DataEntity data) {

    }

    /**
     * Returns null for a null or empty array, a negative offset, a non-positive length, or too few
     * bytes after offset. For a 5-byte array, offset 2 with length 3 copies indexes 2 to 4, while
     * length 4 gives null. Otherwise each byte becomes one character through ISO-8859-1.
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

    public static String getHexString(byte[] data) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 prints as
            // "FF". Each byte always gives two uppercase digits, for example {0x0A, -1} becomes
            // "0AFF".
            hexStringBuilder.append(String.format("%02X", data[i] & 0xFF));
        }
        return hexStringBuilder.toString();
    }
}
