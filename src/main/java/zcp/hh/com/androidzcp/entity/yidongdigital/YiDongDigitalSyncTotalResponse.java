/*
 * Sync-total reply whose data is left untyped and read as a count by getSyncTotal.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import android.text.TextUtils;

import com.google.gson.Gson;

import zcp.hh.com.androidzcp.util.MyRegexUtils;

public class YiDongDigitalSyncTotalResponse extends YiDongDigitalBaseResponse {

    public Object data;

    public class SyncTotalData {
        public String total;
    }

    /**
     * Re-parses the text of data as SyncTotalData and returns total as an int only when it is
     * non-empty and passes checkIsValue, so "12" gives 12. A null data, a failed check or any
     * exception gives 0.
     */
    public int getSyncTotal() {
        if (data == null)
            return 0;
        try {
            SyncTotalData std = new Gson().fromJson(data.toString(), SyncTotalData.class);
            if (std != null && !TextUtils.isEmpty(std.total) && MyRegexUtils.checkIsValue(std.total))
                return Integer.parseInt(std.total);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
