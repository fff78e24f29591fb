package zcp.hh.com.androidzcp.entity.hubei;

import zcp.hh.com.androidzcp.entity.BaseResponse;

/**
 * Adds no fields; parsing is handled entirely by BaseResponse.
 */
public class HuBeiReponse extends BaseResponse {
    /**
     * DeviceNum : 0
     * ExamPlanNo : E0012
     * ExamRoomNo :
     * ExamSeatNo : E0012
     * IdNumber :
     * Schoolid: 0-所有
     */
}
