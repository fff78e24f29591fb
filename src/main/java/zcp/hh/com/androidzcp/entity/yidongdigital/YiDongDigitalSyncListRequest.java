/*
 * Same request as the sync-total one, but the URL placeholder becomes syncList.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

public class YiDongDigitalSyncListRequest extends YiDongDigitalSyncTotalRequest {
	@Override
	public String getMethod() {
		return "syncList";
	}
}
