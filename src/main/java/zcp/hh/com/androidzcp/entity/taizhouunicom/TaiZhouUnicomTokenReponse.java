package zcp.hh.com.androidzcp.entity.taizhouunicom;

public class TaiZhouUnicomTokenReponse extends  TaiZhouUnicomBaseResponse{


    public TaiZhouUnicomTokenData data;

    public class TaiZhouUnicomTokenData{
        public String token;
        /**
         * The token lifetime in seconds; the token check renews 5 seconds before it runs out.
         */
        public int expire;
        public String userName;
        public int userId;
        public String roleId;
    }

}
