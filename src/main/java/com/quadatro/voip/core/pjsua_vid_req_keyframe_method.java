package com.quadatro.voip.core;

/**
 * Methods to request a video keyframe.
 */
public final class pjsua_vid_req_keyframe_method {

	/**
	 * Use SIP INFO method.
	 */
	public static final int PJSUA_VID_REQ_KEYFRAME_SIP_INFO	= 1;

	/**
	 * Use RTCP PLI method.
	 */
	public static final int PJSUA_VID_REQ_KEYFRAME_RTCP_PLI	= 2;

}
