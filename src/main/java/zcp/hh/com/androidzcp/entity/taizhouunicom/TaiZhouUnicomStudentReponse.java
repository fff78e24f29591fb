/*
 * Gson target for one class's students; getStudentList turns each detailList entry into a Student.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import java.util.List;

public class TaiZhouUnicomStudentReponse extends TaiZhouUnicomBaseResponse {
    public int total;
    public Object map;
    public List<TaiZhouUnicomStudentRow> rows;

    public class TaiZhouUnicomStudentRow{
        public List<TaiZhouUnicomStudent> detailList;
    }

    public class TaiZhouUnicomStudent{
        public int id;
        public String name;
        /**
         * Defaults to 1 when the reply omits gender.
         */
        public int gender = 1;
        public String region;
    }
}
