/*
 * Reply to the sync-return call, carrying only the inherited error fields.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

public class YiDongDigitalSyncResturnResponse extends YiDongDigitalBaseResponse {
	
}
