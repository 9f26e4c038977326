package com.mobile.streamconfig;

/**
 * Caller-supplied callback; the returned XML must be UTF-8 then Base64 encoded.
 */
public interface IGetVideoAbility {
	
	/**
	 * 通过SDK接口获取视频能力集信息(xml), 此接口由调用SDK的用户自己实现
	 * @param iChannel 通道号
	 * @return 视频能力集xml数据，以UTF8编码后再使用Base64 Encode
	 */
	String GetVideoAbilityImpl(int iChannel);
}
