package zcp.hh.com.androidzcp.entity.hubei;

import zcp.hh.com.androidzcp.entity.BaseRequest;

/**
 * Adds no fields; its body comes entirely from BaseRequest.
 */
public class HuBeiListRequest extends BaseRequest {
    /**
     * DeviceNum : 0
     * ExamPlanNo : E0012
     * ExamRoomNo :
     * ExamSeatNo : E0012
     * IdNumber :
     * Schoolid: 0-所有
     */
}
