/*
 * Wraps a list of HuiXueSendUser entries as the request body.
 */
package zcp.hh.com.androidzcp.entity.huixue;

import java.util.List;

public class HuiXueSend {

    public List<HuiXueSendUser> request;
}
