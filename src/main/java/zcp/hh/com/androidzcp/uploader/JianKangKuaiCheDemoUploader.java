/*
 * Sends users to the channel/upload-user-data path. It wraps them in a JkkcChannelSend with
 * Android, app and device details and a stored sign code, then posts it as a JSON body with
 * 120-second timeouts. It counts a reply that reports failure as zero successes and otherwise
 * leaves counting to the parent uploader.
 */
package zcp.hh.com.androidzcp.uploader;

import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnUser;
import zcp.hh.com.androidzcp.entity.jkkcchannel.JkkcChannelSend;
import zcp.hh.com.androidzcp.entity.jkkcchannel.JkkcChannelUser;
import zcp.hh.com.androidzcp.util.EncryptionUtil;

    /**
     * Everything not overridden here, including convertToSendUserList and the response class,
     * comes from JianKangKuaiCheUploader or its ancestors.
     */
    public class JianKangKuaiCheDemoUploader  extends JianKangKuaiCheUploader  {

    /**
     * Each user must be a HuaiAnUser; any other type throws ClassCastException, which saveWeb's
     * catch reports as an upload failure.
     */
    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {
        JkkcChannelSend send = new JkkcChannelSend();
        String androidVersion = DeviceUtils.getSDKVersionName();
        send.setAndroidVersion(androidVersion);
        String appMac = DeviceUtils.getMacAddress();
        send.setAppMac(appMac);
        String appVersion = AppUtils.getAppVersionName();
        send.setAppVersion(appVersion);
        // The stored SignCode is sent twice: encrypted as the check code and unchanged as the
        // partner device id; when it is missing it defaults to empty.
        String checkSignCode = SPUtils.getInstance().getString("SignCode","");
        checkSignCode= EncryptionUtil.encrypt(checkSignCode,"YOUR_ENCRYPTION_PASSWORD","YOUR_ENCRYPTION_KEY");
        send.setCheckSignCode(checkSignCode);
        String deviceId =  DeviceUtils.getUniqueDeviceId();
        send.setDeviceId(deviceId);
        String firmwareVersion = Build.MODEL;
        send.setFirmwareVersion(firmwareVersion);
        String projectNumber = "E002";
        send.setProjectNumber(projectNumber);
        String partnerDeviceId = SPUtils.getInstance().getString("SignCode","");
        send.setPartnerDeviceId(partnerDeviceId);
        List<JkkcChannelUser> datas = new ArrayList<>();
        for (IUploadUser user:list){
            HuaiAnUser temp = (HuaiAnUser) user;
            // Users with a null or empty key are left out of the body, but they stay in the list
            // that saveWeb counts against.
            if(StringUtils.isEmpty(temp.getUserKey())){
                continue;
            }
            datas.add(new JkkcChannelUser(temp));
        }
        send.setDataList(datas);

        // The body is the Gson JSON of send on top of the multipart preset's headers; the
        // 120-second timeouts replace the preset's 30 seconds.
        RequestParams params = getRequestParamsContentType3C();
        params.setMethod(HttpMethod.POST);
        String json = new Gson().toJson(send);
        Log.i("xxx56", json);
        params.setBodyContent( json);
        params.setConnectTimeout( 120 * 1000);
        params.setReadTimeout(  120 * 1000);
        return params;
    }
    @Override
    public String getMethod() {
        String method = "channel/upload-user-data";
        // A base ending in a slash gets the path as is, and any other base gets a leading slash,
        // so either form joins with exactly one separator.
        if (Machine.getInstance().url.endsWith("/")){
            return method;

        }else{
            return "/"+method;
        }
    }
    /**
     * A reply whose isSuccess is false counts the whole batch as failed; the resulting 0 makes
     * saveWeb end with onError. Otherwise the parent's count is used.
     */
    @Override
    public <T extends IUploadResponse> int dealSuccessSet(T response, List<IUploadUser> list, ObservableEmitter<RxMsg> emitter) {
        if (response.isSuccess()) {
            return super.dealSuccessSet(response, list, emitter);
        } else {
            return 0;
        }
    }

}
