/*
 * Gson target for the class list: rows group classes by grade, and getStudentList walks each row's
 * classList to request students for each class id.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import java.util.List;

public class TaiZhouUnicomClassesReponse extends TaiZhouUnicomBaseResponse {
    public int total;
    public Object map;
    public List<TaiZhouUnicomClassesRow> rows;

    public class TaiZhouUnicomClassesRow{
        public int grade;
        public String gradeName;
        public List<TaiZhouUnicomClasses> classList;
    }

    public class TaiZhouUnicomClasses{
        public int id;
        public String name;
        public int grade;
        public String gradeName;
    }
}
