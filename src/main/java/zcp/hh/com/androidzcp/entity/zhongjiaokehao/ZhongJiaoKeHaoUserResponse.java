/*
 * Reply to the person lookup. Data holds only the login name, and getData returns null when the
 * reply has no Data object.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

public class ZhongJiaoKeHaoUserResponse extends ZhongJiaoKeHaoBaseResponse{
    Data Data;

    public ZhongJiaoKeHaoUserResponse.Data getData() {
        return Data;
    }

    public class Data {
        String LoginName;

        public String getLoginName() {
            return LoginName;
        }

        public void setLoginName(String loginName) {
            LoginName = loginName;
        }
    }
}
