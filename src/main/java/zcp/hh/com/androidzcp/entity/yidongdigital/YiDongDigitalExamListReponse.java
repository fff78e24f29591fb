/*
 * Reply listing exams, each DataItem holding an id, exam number and exam name, next to the
 * inherited error fields.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import java.util.List;

public class YiDongDigitalExamListReponse extends YiDongDigitalBaseResponse {

    public List<DataItem> data;

    public class DataItem {
        public String id;
        public String examNo;
        public String examName;
    }
}
