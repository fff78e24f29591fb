/*
 * Parses the school-list reply. Each school record can be shown in the school picker dialog
 * through its ISchool interface, which exposes only the name.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import java.util.List;

import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;

public class ZhongJiaoKeHaoSchoolResponse extends ZhongJiaoKeHaoBaseResponse{

    public List<ZhongJiaoKeHaoSchoolData> Data;

    public class ZhongJiaoKeHaoSchoolData implements SyncBySchoolDialog.ISchool {
        /**
         * SchoolId is the value getStudentList later sends to fetch that school's students.
         */
        public int SchoolId;
        public String SchoolCode;
        public String SchoolName;
        public String SchoolType;
        public int RegionId;
        public String RegionCode;
        public String RegionName;
        public String ParentSchoolId;
        public String ParentSchoolCode;
        public String running;
        public String SchoolCategory;
        public List<Section> Sections;

        @Override
        public String getSchoolName() {
            return SchoolName;
        }
    }

    /**
     * One section entry nested under a school; it is parsed but not read here.
     */
    public class Section {
        public int SectionId;
        public String Id;
        public String Name;
    }
}
