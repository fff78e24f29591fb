package zcp.hh.com.androidzcp.entity.lepao;

import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

/**
 * Reply to a 武汉乐跑 upload: {code, msg, data: {data: [Info]}}; code 200 means accepted.
 */
public class LePaoUploadResponse implements IUploadResponse {
    int code;
    String msg;
    Data data;

    public Data getData() {
        return data;
    }

    @Override
    public boolean isSuccess() {
        // Only code is checked; per-student refusals are still in the Info tags.
        return code == 200;
    }

    @Override
    public String getErr() {
        return msg;
    }

    /**
     * Nested so the reply's data.data shape maps directly onto it.
     */
    public static class Data {
        List<Info> data;

        public List<Info> getData() {
            return data;
        }
    }
}
