/*
 * Request keyed by a card number, which setCardNo must supply before getRequestParams; a card
 * number never set is joined as the text "null".
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import zcp.hh.com.androidzcp.Machine;

public class ZhongJiaoKeHaoRfidRequest extends ZhongJiaoKeHaoBaseRequest {
    String cardNo;
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "api/APIUCQE/GetStuIdByDeviceNo?cardNo="+cardNo;
        }
        else {
            return "/api/APIUCQE/GetStuIdByDeviceNo?cardNo="+cardNo;
        }
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
