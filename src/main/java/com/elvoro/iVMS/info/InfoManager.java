/*
 * Maps an integer error code to a user-facing message read from the app's string resources through
 * the Context given to the constructor. Codes come from two sources: constants of the Hikvision
 * network SDK's SDKError class, and the app's own codes in the 8000 to 8100 range declared here.
 * getErrorStringByID switches over both sets at once. Several codes share one message, and any
 * code without a case gets a generic "error code" text followed by the number.
 */
package com.elvoro.iVMS.info;

import android.content.Context;

import com.hikvision.netsdk.SDKError;
import com.elvoro.iVMS.R;

/**
 * @brief 此类用于错误信息管理
 */
public class InfoManager {
	/**
	 * @brief 调用StartLive()失败
	 */
	public static final int ERROR_PLAYSDK_START_LIVE_FAIL = 8000;
	/**
	 * @brief Surface不合法
	 */
	public static final int ERROR_SURFACE_INVALID = 8002;
	/**
	 * @brief 设备未登录
	 */
	public static final int ERROR_DEVICE_NOT_LOGIN = 8004;

	/**
	 * @brief 未先打开再关闭通道
	 */
	public static final int ERROR_CLOSE_BEFORE_OPEN = 8005;

	/**
	 * @brief 查找录像文件失败
	 */
	public static final int ERROR_SEARCH_PLAYBACK_FILE_FAIL = 8010;
	/**
	 * @brief 回放时，调用StartPlayBack()失败
	 */
	public static final int ERROR_PLAYBACK_PLAYSDK_START_FAIL = 8011;
	
	/**
	 * @brief 异常失败
	 */
	public static final int ERROR_TWO_WAY_TALK_EXCEPTION = 8020;
	/**
	 * @brief 开启失败
	 */
	public static final int ERROR_TWO_WAY_TALK_FAIL = 8021;
	/**
	 * @brief 对讲已经启动
	 */
	public static final int ERROR_TWO_WAY_TALK_OCCUPY = 8022;
	/**
	 * @brief 音频初始化失败
	 */
	public static final int ERROR_TWO_WAY_TALK_AUDIO_ERROR = 8023;
	/**
	 * @brief 设备名称为空
	 */
	public static final int ERROR_DEVICE_NAME_NULL = 8030;
	/**
	 * @brief 设别名称已经存在
	 */
	public static final int ERROR_DEVICE_NAME_EXIST = 8031;
	/**
	 * @brief 设备地址为空
	 */
	public static final int ERROR_DEVICE_ADDR_NULL = 8032;
	/**
	 * @brief 服务器地址为空
	 */
	public static final int ERROR_SERVER_ADDR_NULL = 8033;
	/**
	 * @brief 设备别名为空
	 */
	public static final int ERROR_DEVICE_ALIAS_NULL = 8034;
	/**
	 * @brief 设备标记为空
	 */
	public static final int ERROR_DEVICE_MARK_NULL = 8035;
	/**
	 * @brief 端口号为空
	 */
	public static final int ERROR_PORT_NULL = 8036;
	/**
	 * @brief 用户名为空
	 */
	public static final int ERROR_USER_NAME_NULL = 8037;
	/**
	 * @brief 密码为空
	 */
	public static final int ERROR_PASSWORD_NULL = 8038;
	/**
	 * @brief 端口号无效
	 */
	public static final int ERROR_PORT_INVALID = 8039;
	/**
	 * @brief 设备已经存在
	 */
	public static final int ERROR_DEVICE_EXIST = 8040;
	/**
	 * @brief 设备已经为最大数量
	 */
	public static final int ERROR_DEVICE_NUM_FULL = 8041;

	/**
	 * @brief 域名解析失败
	 */
	public static final int ERROR_DOMAIN_RESOLUTION_FAIL = 8042;

	/**
	 * @brief 当前选择通道，已达到选择上限
	 */
	public static final int ERROR_SELECTED_MAX = 8070;

	/**
	 * @brief 收藏作为名称不能为空
	 */
	public static final int ERROR_BOOKMARK_NAME_NULL = 8080;
	/**
	 * @brief 收藏作为名称已经存在
	 */
	public static final int ERROR_BOOKMARK_NAME_EXIST = 8081;
	/**
	 * @brief 达到收藏的最大值
	 */
	public static final int ERROR_BOOKMARK_NUM_FULL = 8082;

	/**
	 * @brief 收藏夹未选择通道
	 */
	public static final int ERROR_FAVORITE_NO_SELECTED_CHANNEL = 8083;

	/**
	 * @brief 应用密码为空
	 */
	public static final int ERROR_APPLICATION_PASSWORD_NULL = 8090;
	/**
	 * @brief 应用原始密码错误
	 */
	public static final int ERROR_APPLICATION_OLD_PASSWORD_WRONG = 8091;
	/**
	 * @brief 应用密码错误
	 */
	public static final int ERROR_APPLICATION_PASSWORD_WRONG = 8092;
	/**
	 * @brief 应用两次密码输入不一致
	 */
	public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 8093;

	/**
	 * @brief 域名解析失败
	 */
	public static final int ERROR_RESOLVE_DOMAIN_FAIL = 8100;

	/**
	 * Used by every message lookup. It is set once in the constructor and must be non-null before
	 * getErrorStringByID is called, since each branch calls getString on it.
	 */
	private Context mContext = null;

	/**
	 * @brief 构造函数
	 */
	public InfoManager(Context context) {
		// Only the reference is kept, and each lookup reads resources through it at call time, so
		// the Context must stay usable for as long as this object is used.
		mContext = context;
	}

	/**
	 * 根据错误码获取错误内容
	 * 
	 * @param errorID
	 *            错误码
	 *
	 * @return : 返回错误内容
	 */
	public String getErrorStringByID(int errorID) {
		String errorString = null;
		// SDKError constants and the local 8000-series codes are cases of one switch, so Java
		// requires all of them to be distinct compile-time constants. A local code equal to an
		// SDKError value would stop this class compiling.
		switch (errorID) {
		// SDK 错误码
		case SDKError.NET_DVR_PASSWORD_ERROR:
			errorString = mContext.getString(R.string.sdk_password_error);
			break;
		case SDKError.NET_DVR_CHANNEL_ERROR:
			errorString = mContext.getString(R.string.sdk_channo_err);
			break;
		case SDKError.NET_DVR_OVER_MAXLINK:
			errorString = mContext.getString(R.string.sdk_overmaxlink_err);
			break;
		case SDKError.NET_DVR_CREATESOCKET_ERROR:
			errorString = mContext.getString(R.string.sdk_createsockterr_err);
			break;
		case SDKError.NET_DVR_NETWORK_FAIL_CONNECT:
			errorString = mContext.getString(R.string.sdk_netconnectfail_err);
			break;
		case SDKError.NET_DVR_NETWORK_SEND_ERROR:
			errorString = mContext.getString(R.string.sdk_netsenderr_err);
			break;
		case SDKError.NET_DVR_NETWORK_RECV_ERROR:
			errorString = mContext.getString(R.string.sdk_netrecerr_err);
			break;
		case SDKError.NET_DVR_NETWORK_ERRORDATA:
			errorString = mContext.getString(R.string.sdk_netdataerr_err);
			break;
		case SDKError.NET_DVR_NOSUPPORT:
			errorString = mContext.getString(R.string.sdk_dvrnosupport_err);
			break;
		case SDKError.NET_DVR_NOENOUGHPRI:
		// Two SDK codes fall through to one shared message, so lacking privilege and a forbidden
		// operation read the same to the user.
		case SDKError.NET_DVR_OPERNOPERMIT:
			errorString = mContext.getString(R.string.sdk_opernopermit_err);
			break;
		case SDKError.NET_DVR_PARAMETER_ERROR:
			errorString = mContext.getString(R.string.sdk_paraminvilid_err);
			break;
		case SDKError.NET_DVR_NETWORK_RECV_TIMEOUT:
			errorString = mContext.getString(R.string.sdk_netrectimeout_err);
			break;

		// From here the cases use this class's own constants, which callers pass for failures the
		// app detects itself.
		case ERROR_PLAYSDK_START_LIVE_FAIL:
			errorString = mContext.getString(R.string.play_live_fail);
			break;
		case ERROR_TWO_WAY_TALK_EXCEPTION:
			errorString = mContext.getString(R.string.two_way_audio_exception);
			break;
		case ERROR_TWO_WAY_TALK_FAIL:
			errorString = mContext.getString(R.string.two_way_audio_error);
			break;
		case ERROR_TWO_WAY_TALK_OCCUPY:
			errorString = mContext.getString(R.string.sdk_two_way_audio_occupied);
			break;
		// The bare 1001 has no named constant here and shares the playback-search failure text
		// with ERROR_SEARCH_PLAYBACK_FILE_FAIL (8010).
		case 1001:
		case ERROR_SEARCH_PLAYBACK_FILE_FAIL:
			errorString = mContext.getString(R.string.search_playback_file_fail);
			break;
		// A playback start failure (8011) reuses the live-view start text, so 8000 and 8011
		// produce identical messages.
		case ERROR_PLAYBACK_PLAYSDK_START_FAIL:
			errorString = mContext.getString(R.string.play_live_fail);
			break;

		case ERROR_DEVICE_NAME_NULL:
			errorString = mContext.getString(R.string.device_name_null);
			break;
		case ERROR_DEVICE_NAME_EXIST:
			errorString = mContext.getString(R.string.device_name_already_exist);
			break;
		case ERROR_DEVICE_ADDR_NULL:
			errorString = mContext.getString(R.string.device_address_null);
			break;
		case ERROR_SERVER_ADDR_NULL:
			errorString = mContext.getString(R.string.server_address_null);
			break;
		case ERROR_DEVICE_ALIAS_NULL:
			errorString = mContext.getString(R.string.device_alias_null);
			break;
		case ERROR_DEVICE_MARK_NULL:
			errorString = mContext.getString(R.string.device_mark_null);
			break;
		case ERROR_PORT_NULL:
			errorString = mContext.getString(R.string.device_port_null);
			break;
		case ERROR_USER_NAME_NULL:
			errorString = mContext.getString(R.string.device_username_null);
			break;
		case ERROR_PASSWORD_NULL:
			errorString = mContext.getString(R.string.device_password_null);
			break;
		case ERROR_PORT_INVALID:
			errorString = mContext.getString(R.string.port_value_range);
			break;
		case ERROR_DEVICE_EXIST:
			errorString = mContext.getString(R.string.device_already_exist);
			break;		
		case ERROR_DEVICE_NUM_FULL:
			errorString = mContext.getString(R.string.device_max_count);
			break;

		case ERROR_DOMAIN_RESOLUTION_FAIL:
			errorString = mContext.getString(R.string.sdk_domain_resolution_failed);
			break;

		case ERROR_SELECTED_MAX:
			errorString = mContext.getString(R.string.channel_max_selected_count);
			break;

		case ERROR_BOOKMARK_NAME_NULL:
			errorString = mContext.getString(R.string.favorite_bookmark_cannot_null);
			break;
		case ERROR_BOOKMARK_NAME_EXIST:
			errorString = mContext.getString(R.string.favorite_bookmark_name_exist);
			break;
		case ERROR_BOOKMARK_NUM_FULL:
			// ERROR_BOOKMARK_NUM_FULL (8082) is shown with the max_liveview_count string rather
			// than a bookmark-specific one.
			errorString = mContext.getString(R.string.max_liveview_count);
			break;

		case ERROR_APPLICATION_PASSWORD_NULL:
			// An empty application password (8090) reuses the device password text, so 8038 and
			// 8090 give the same message.
			errorString = mContext.getString(R.string.device_password_null);
			break;
		case ERROR_APPLICATION_OLD_PASSWORD_WRONG:
			errorString = mContext.getString(R.string.password_error_old_password_wrong);
			break;
		case ERROR_APPLICATION_PASSWORD_WRONG:
			errorString = mContext.getString(R.string.password_error_wrong_password);
			break;
		case ERROR_APPLICATION_PASSWORD_NOT_MATCH:
			errorString = mContext.getString(R.string.password_error_not_match);
			break;
			
		// This SDK code sits apart from the other SDK cases; its position in the switch has no
		// effect on the result.
		case SDKError.NET_DVR_DDNS_DEVOFFLINE:
			errorString = mContext.getString(R.string.devicemanager_device_no_register_to_ddns);
			break;			

		// Every code without a case lands here, including codes declared above such as
		// ERROR_SURFACE_INVALID, ERROR_TWO_WAY_TALK_AUDIO_ERROR,
		// ERROR_FAVORITE_NO_SELECTED_CHANNEL and ERROR_RESOLVE_DOMAIN_FAIL. For example, 8100
		// yields the error_code text, a colon, a space and 8100, while 8042 has its own case.
		default:
            errorString = mContext.getString(R.string.error_code) + ": " + errorID;
		}
		// Every branch assigns errorString before leaving the switch, so the initial null is never
		// returned.
		return errorString;
	}
}
