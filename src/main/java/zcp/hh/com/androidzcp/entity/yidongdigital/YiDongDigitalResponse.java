/*
 * Student-list reply. data holds YiDongDigitalUser entries, which are returned as IMakeStudent
 * items or as their ids, and getDecode strips surrounding brackets from a text value.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.ISyncResponse;

public class YiDongDigitalResponse extends YiDongDigitalBaseResponse implements ISyncResponse {

    public List<YiDongDigitalUser> data; // 学生列表

    @Override
    public List<IMakeStudent> getIStudents() {
        List<IMakeStudent> list = new ArrayList<>();
        // A missing data list gives an empty list, never null.
        if (data != null)
            list.addAll(data);
        return list;
    }

	public List<String> getSyncReturnIds() {
		List<String> list=new ArrayList<>();
		if(data!=null) {
			for(YiDongDigitalUser user:data) {
				list.add(user.id);
			}
		}
		return list;
	}
	
	/**
	 * Unlike getSyncReturnIds, duplicate ids collapse into one and their order is lost.
	 */
	public Set<String> getSyncIdsSet(){
		Set<String> set=new HashSet<>();
		if(data!=null) {
			for(YiDongDigitalUser user:data) {
				set.add(user.id);
			}
		}
		return set;
	}

    /**
     * Only a trimmed value that both starts with [ and ends with ] is changed, so " [a,b] "
     * becomes "a,b"; any other input comes back untrimmed.
     */
    public static final String getDecode(String s) {
        if (TextUtils.isEmpty(s))
            return s;
        String trim = s.trim();
        if (trim.startsWith("[") && trim.endsWith("]")) {
            return trim.substring(1, trim.length() - 1);
        }
        return s;
    }


}
