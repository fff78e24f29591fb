package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

/**
 * Reply to the card look-up: Data.DataCount is the id of the person the card is bound to, 0 if
 * none.
 */
public class ZhongJiaoKeHaoRfidResponse extends ZhongJiaoKeHaoBaseResponse {
    Data Data;

    public ZhongJiaoKeHaoRfidResponse.Data getData() {
        return Data;
    }

    public static class Data {
        /**
         * Held as a long. Test for 0 before treating it as a person's id.
         */
        long DataCount;

        public long getDataCount() {
            return DataCount;
        }
    }
}
