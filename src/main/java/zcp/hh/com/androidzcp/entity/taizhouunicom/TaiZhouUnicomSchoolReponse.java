/*
 * Gson target for the school list; each row acts as an ISchool, so getSchoolList can sort the rows
 * by name and show them in the picker.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import java.util.List;

import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;

public class TaiZhouUnicomSchoolReponse extends TaiZhouUnicomBaseResponse {
    public int total;
    public Object map;
    public List<TaiZhouUnicomSchoolRow> rows;

    public class TaiZhouUnicomSchoolRow implements SyncBySchoolDialog.ISchool{
        public int id;
        public String name;

        @Override
        public String getSchoolName() {
            return name;
        }
    }
}
