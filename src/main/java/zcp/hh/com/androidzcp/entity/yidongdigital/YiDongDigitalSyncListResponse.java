/*
 * Sync-list reply whose entries each carry an id, action type, item id, data type and time.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YiDongDigitalSyncListResponse extends YiDongDigitalBaseResponse{
	
	public List<SyncDigitalData> data;

	/**
	 * Returns null, not an empty list, when data is missing; otherwise it returns each entry's
	 * item_id in order.
	 */
	public List<String> getSyncList(){
		if(data==null)
			return null;
		List<String> list=new ArrayList<>();
		for(SyncDigitalData sdd:data) {
			list.add(sdd.item_id);
		}
		Log.i("xxx6", "list size:"+list.size());
		return list;
	}

	public class SyncDigitalData{
		public String id;
		public String active_type;
		public String item_id;
		public String data_type;
		public String activetime;
	}
}
