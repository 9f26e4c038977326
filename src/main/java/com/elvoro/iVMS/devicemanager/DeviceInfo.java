/*
 * Keeps the connection settings for one device reached through HCNetSDK, logs in to it and builds
 * its list of channels. login() takes the instance lock and calls loginAction. loginAction turns
 * the stored address into an IP, either by plain DNS or through a DDNS resolve server, depending
 * on the registration mode. It then calls NET_DVR_Login_V30 and fills mChannelInfoList with
 * analog, IP and zero channels read from SDK configs. After a successful login, login() drops
 * stale entries from the app-wide selected list and starts a thread that fetches channel names and
 * notifies the listener. Failures are recorded in mLastErrorCode, and some are also passed to
 * ErrorManager. LoginRunnable logs the device out once nothing is playing and no action has
 * happened for LOGOUT_TIME.
 */
package com.elvoro.iVMS.devicemanager;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.util.ErrorManager;
import com.elvoro.iVMS.util.FinalInfo;
import com.mobile.streamconfig.StreamConfig;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class DeviceInfo 
{
	private static final String TAG = "DeviceInfo";

	/**
	 * Static, so one lock is shared by every DeviceInfo; it serializes the pruning of
	 * GlobalAppManager's selected list in login().
	 */
	private static Object mUpdateSelectedListLock = new Object();

	// 上次发关命令的时间
	private long mLastActionTime;

	//退出函数是否在执行
	private boolean mJudgeLogoutRunning;

	// 上次命令更改的时间大于此数值时， 调用logout
	private static final long LOGOUT_TIME = 15000;

	/**
	 * @Description 设备状态
	 */
	public enum DEVICE_STATUS_ENUM 
	{
		SUCC,   // 设备登录成功
		READY,  // 设备已经登录
		FAIL  // 设备登录失败
	}

	private long mID = 0;               // 设备在数据库的id
	private String mName = "";          // 设备名称
	private String mSerialNo = "";              // 设备序列号
	private int mRegMode = FinalInfo.REG_MODE_EASY_DDNS;           // 设备注册方式，0：DDNS      1：静态IP    2:动态IP
	private String mIpDomainAddress = "";   // 设备IP或域名
	private int mDevicePort = FinalInfo.DEFAULT_PORT_IP_DOMAIN;             // 设备端口号
	private String mUserName = "";      // 用户名
	private String mPassword = "";      // 密码

	private int mChannelCount = 0;       // 通道个数
	
	private int mType;               //设备类型
	
	private int mDomainID;                     //域名id
	
	private int mIPChannelCount;        // IP通道个数
	private int mStartIPChannelNo = 33; // 起始IP通道号

	private int mZeroChannelCount = 0;  // 零通道个数
	private int mStartZeroChannelNo = 1;  // 起始零通道号

	private String mDDNSAddress = "";    // DDNS域名地址
	private String mDDNSMarker = "";    // DDNS设备标识

	private int mDDNSPort = FinalInfo.DEFAULT_PORT_EASY_DDNS;    // DDNS域名端口号
	
	private String mParsedIp = "";              // 由IP或域名解析获取的IP
	/**
	 * -1 means not logged in: loginAction returns READY for any other value, and logout/initUserId
	 * reset it to -1.
	 */
	private int mUserID = -1;           // 登录设备返回的ID
	/**
	 * Replaced by a fresh struct on each login attempt, so counts from an earlier session never
	 * leak into the new channel list.
	 */
	private NET_DVR_DEVICEINFO_V30 mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();      // 登录结构体信息

	private ArrayList<ChannelInfo> mChannelInfoList = new ArrayList<ChannelInfo>(); // 通道信息
	private boolean mIsOnLine = false;              // 设备在线状态表示

	//------------------上次一登录的错误码---------------
	private int mLastErrorCode = -1;
	private int mAlarmCount;                //报警输出个数
	private byte[] mAlarmByte = null;     //报警输出的信息
	private int mStartChannelNo = 1;                //模拟通道的起始通道号

	private int mAlarmExportFlag;   //是否上传报警信息  0-否 1-是

	private OnUpdateChannelNameListener mOnUpdateChannelNameListener;

	/**
	 * Guarded by the instance lock in addPlayCount, subPlayCount and logout; LoginRunnable reads
	 * it to see whether any playback is still running.
	 */
	private int mPlayCount = 0; //播放的个数

	private int mMsgPushRcvFlag; // 接收push上来的消息的标志位，默认0,不接收.

	
	/**
	 * Only one address/port pair is stored: IP/domain mode fills mIpDomainAddress/mDevicePort, and
	 * every other mode fills the DDNS pair, leaving the other at its default.
	 */
	public DeviceInfo(String name ,String ddnsMarker,int reg_mode,
			String address,int port,String user_name,
			String psw)
	{
		
		mName = name;
		mDDNSMarker = ddnsMarker;
		mRegMode = reg_mode;
		
		// 1：静态IP，其余为DDNS或动态IP
		if(FinalInfo.REG_MODE_IP_DOMAIN == mRegMode)
		{
			mIpDomainAddress = address;
			mDevicePort = port;
		}
		else
		{
			mDDNSAddress = address;
			mDDNSPort = port;
		}
		
		mUserName = user_name;
		mPassword = psw;

	}
	
	private void addPlayCount() 
	{
		synchronized (this) 
		{
			mPlayCount++;

		}
	}



	/**
	 * Resolves mIpDomainAddress into mParsedIp; a null address returns false without recording an
	 * error, while a failed resolution records ERROR_DOMAIN_RESOLUTION_FAIL.
	 */
	private boolean getIpByAddress() 
	{
		boolean result = false;
		
		if(mIpDomainAddress != null)
		{
			mParsedIp = parseIpByAddress(mIpDomainAddress);
		}
		else
		{
			return false;
		}
		
		if (mParsedIp != null) 
		{
			result = true;
		}
		else
		{
			setResolutionFailed();
		}
		
		return result;
	}


	/**
	 * 获取ddns设备域名解析后的ip及端口
	 * @return 解析ip及端口是否成功
	 */

	private boolean getIpByDDNS() 
	{
		if(mDDNSAddress == null)
		{
			return false;
		}
		else
		{
			String parseaddr = parseIpByAddress(mDDNSAddress);
			
			if(parseaddr == null)
			{
				setResolutionFailed();
				return false;
			}
			else
			{
				NET_DVR_RESOLVE_DEVICEINFO deviceinfo = new NET_DVR_RESOLVE_DEVICEINFO();
				if(!HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(parseaddr,(short)mDDNSPort,mDDNSMarker,(short)mDDNSMarker.length(),null,(short)0,deviceinfo) 
				&& !HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(parseaddr,(short)mDDNSPort,"",(short)0,mDDNSMarker,(short)mDDNSMarker.length(),deviceinfo))
				{
					setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
		         	return false;
		         } 
				else 
				{	      
		        	 // sGetIP is a NUL-padded byte buffer, so it is cut at the first zero byte.
		        	 mParsedIp = netSDKBytesToString(deviceinfo.sGetIP);
		        	 mDevicePort = deviceinfo.dwPort;
		        	 return true;
				}
			}
		}
		
	}

	/**
	 * Records the resolution failure both on this device and in the app-wide ErrorManager.
	 */
	private void setResolutionFailed()
	{
		setLastErrorCode(InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
		ErrorManager.getInstance().setLastError(InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
	}

	/**
	 * Must run under the instance lock (login() provides it), since it rebuilds mChannelInfoList.
	 * A registration mode matching none of the three branches skips resolution, and the login then
	 * uses whatever mParsedIp already holds.
	 */
	private DEVICE_STATUS_ENUM loginAction() 
	{
		if(mUserID != -1) 
		{
			// 以登录
			return DEVICE_STATUS_ENUM.READY;
		}

		// 1：静态IP    0：DDNS    2：动态IP
		if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode) 
		{
			if (!getIpByAddress()) 
			{
				setOnline(false);
				return DEVICE_STATUS_ENUM.FAIL;
			}
		} 
		else if ((FinalInfo.REG_MODE_EASY_DDNS == mRegMode)
				|| FinalInfo.REG_MODE_IPSERVER == mRegMode) 
		{
			if (!getIpByDDNS()) 
			{
				setOnline(false);
				return DEVICE_STATUS_ENUM.FAIL;
			}
		}
		
		//返回Userid, 结构体中byChanNum保存模拟通道个数，byStartChan保存起始通道号
		mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		
		 mUserID = HCNetSDK.getInstance().NET_DVR_Login_V30(mParsedIp, mDevicePort, mUserName,
			      mPassword, mDeviceInfoV30);
		 
		if (mUserID == -1)  // 登录失败
		{
			setOnline(false);
			setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError()); 
			ErrorManager.getInstance().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return DEVICE_STATUS_ENUM.FAIL;
		}
		else//登录成功
		{
			Log.i(TAG, "零通道个数： " + mDeviceInfoV30.byZeroChanNum);
			setZeroChannelCount(mDeviceInfoV30.byZeroChanNum); 	
			setOnline(true);
			mAlarmCount = mDeviceInfoV30.byAlarmOutPortNum;
			String szTemp;
			// The list is rebuilt from scratch on every successful login; analog channels come
			// first, then enabled IP channels, then at most one zero channel.
			mChannelInfoList.clear();			//清空

			// 根据普通设备获取模拟通道信息
			setChannelCount(mDeviceInfoV30.byChanNum);				//模拟通道个数
			setStartChannelNo(mDeviceInfoV30.byStartChan);			//起始通道号  
		
			if (mDeviceInfoV30.byChanNum > 0)   // 说明有模拟通道
			{
				// Example: byChanNum=4 and byStartChan=1 give entries named 01..04 with channel
				// numbers 1..4.
				for (int i=0; i<mDeviceInfoV30.byChanNum; i++)
				{
					szTemp = String.format("%02d", i+1);
					ChannelInfo channelInfo = new ChannelInfo(mID, szTemp, FinalInfo.CHANNEL_TYPE_SIMULATION, mDeviceInfoV30.byStartChan+i,true);
					channelInfo.setDevice(this);
					mChannelInfoList.add(i, channelInfo);
				}
			}


			// 根据IP设备获取IP通道信息
			NET_DVR_IPPARACFG_V40 IpAccessCfg = new NET_DVR_IPPARACFG_V40();
			
			int ipChannelCount = 0;

			// If this config call fails, the error is recorded but the login still returns SUCC.
			// In that case all analog channels are kept and the IP channel count and start are
			// left unchanged.
			if (HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mUserID, HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0,
					IpAccessCfg)) {
				ArrayList<ChannelInfo> delChannelList = new ArrayList<ChannelInfo>(); //未启用的模拟通道

				for (int i = 0; i < mDeviceInfoV30.byChanNum; i++) {
					// Indexes match the analog entries added above, which are still in original
					// order because nothing has been removed yet.
					if (IpAccessCfg.byAnalogChanEnable[i] == 0) {
						
						delChannelList.add(mChannelInfoList.get(i));
						
					}
				}

				mChannelInfoList.removeAll(delChannelList);

				setChannelCount(mChannelInfoList.size());

				// ChannelInfo的名字重排序
				for (int i = 0; i < mChannelInfoList.size(); i++) {
					String tmpName = String.format("%02d", i + 1);
					ChannelInfo ccInfo = mChannelInfoList.get(i);
					ccInfo.setName(tmpName);
				}

				// Names use the SDK slot index, so disabled slots leave gaps. Example:
				// dwStartDChan=33 with slot 0 disabled and slot 1 enabled gives one channel named
				// 02, number 34.
				for (int i = 0; i < IpAccessCfg.dwDChanNum; i++) {
					boolean chEnabled = true;

					if (IpAccessCfg.struIPChanInfo[i].byEnable == 0) {
						chEnabled = false;
					}

					if (chEnabled) {
						String szIPTemp = String.format("%02d", i + 1);
						int nChannelNum = i + IpAccessCfg.dwStartDChan;
						ChannelInfo channelInfo = new ChannelInfo(mID,
								szIPTemp, FinalInfo.CHANNEL_TYPE_DIGIT, nChannelNum, chEnabled);
						channelInfo.setDevice(this);
						mChannelInfoList.add(channelInfo);
						ipChannelCount++;
					}

				}

				setIPChannelCount(ipChannelCount);
				setStartIPChannelNo(IpAccessCfg.dwStartDChan);
			} else {
				setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			}

			// The zero channel is added only when the config's byEnable field is 1. It is always
			// number 1, uses the main stream, and takes its label from a string resource.
			if (getZeroChannelCount() > 0) {
				NET_DVR_ZEROCHANCFG zeroChannlCfg = new NET_DVR_ZEROCHANCFG();
				
				// 1102：获取零通道配置
				HCNetSDK.getInstance().NET_DVR_GetDVRConfig(getUserID(), 1102,
						1, zeroChannlCfg);
				
				if(1 == zeroChannlCfg.byEnable){
					
					String szZeroTemp = GlobalApplication.getInstance().getResources().getString(R.string.channel_zero);
					
					ChannelInfo zeroChannelInfo = new ChannelInfo(mID,szZeroTemp,FinalInfo.CHANNEL_TYPE_ZERO,1,true);
					zeroChannelInfo.setDevice(this);
					zeroChannelInfo.setStreamType(StreamConfig.MAIN_STREAM);
					
					mChannelInfoList.add(zeroChannelInfo);
				}
			}

		}
		
		// SUCC means the SDK login itself succeeded; failures of the later config reads do not
		// change it.
		return DEVICE_STATUS_ENUM.SUCC;
	}
	


	/**
	 * 将HCNetSDK中返回的ascii char转成string
	 * 
	 * @param rawBytes
	 * 			读取得到的原始字节
	 * @return 转换后的字符串
	 */

	private String netSDKBytesToString(byte[] rawBytes) 
	{

		int nChars = rawBytes.length;
		

		for (int i = 0; i < rawBytes.length; i++) 
		{
			if (rawBytes[i] == 0) {
				
				nChars = i;
				break;
			}
		}

		String str = null;
		try 
		{
			str = new String(rawBytes, 0, nChars, "ASCII");
		} 
		catch (UnsupportedEncodingException e) 
		{
		}
		
		return str;
	}

	/**
	 * 由地址解析IP地址
	 * 
	 * @param address
	 *            地址字符串，可以是域名或IP
	 * @return IP地址字符串
	 */
	private static String parseIpByAddress(String address) 
	{
		String ip = null;
		
		try 
		{
			if (address.startsWith("http://")) 
			{
				address = address.substring(7);
			}

			InetAddress addr = InetAddress.getByName(address);

			ip = addr.getHostAddress();
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Runs on the application handler. When nothing is playing, it either reschedules itself or
	 * logs out. Example: with the last action 10 s ago it re-posts for 15 s later; by then 25 s
	 * have passed, so it calls logout(). If playback has resumed, it just clears the pending flag.
	 */
	private class LoginRunnable implements Runnable {

		@Override
		public void run() 
		{
			if (mPlayCount == 0) // 视频播放界面都退出
			{
				// 看看上次操作的时间是否大于15s
				long curTime = System.currentTimeMillis();
				long deltTime = curTime - mLastActionTime;

				if (deltTime < LOGOUT_TIME) 
				{
					GlobalApplication
							.getInstance()
							.getHandler()
							.postDelayed(new LoginRunnable(), LOGOUT_TIME);
				} 
				else 
				{
					logout();
					mJudgeLogoutRunning = false;
				}
			} 
			else 
			{
				mJudgeLogoutRunning = false;
			}

		}

	}

	/**
	 * 判断是否为相同设备
	 * @param rhsObj 
	 * 			输入对象
	 * @return 如果为相同设备返回true，否则返回false
	 */
	public boolean isSameDevice(Object rhsObj) 
	{
	
		boolean result = false;
		// 如果两个对象实际引用的是同一个对象
		if (rhsObj == this) {
			result = true;

		}

		// 如果对象具有相同的实现
		if (rhsObj instanceof DeviceInfo) 
		{
			DeviceInfo rhsInfo = (DeviceInfo) rhsObj;

			if (rhsInfo.getRegMode() == mRegMode) 
			{
				if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode) 
				{
					if (mIpDomainAddress.equals(rhsInfo.getAddress())
							&& (mDevicePort == rhsInfo.getPort())) 
					{
						result = true;
					}
				}
				else if (getDDNSAddress().equals(rhsInfo.getDDNSAddress()) &&
						(getDDNSMarker().equals(rhsInfo.getDDNSMarker()) &&(mDDNSPort == rhsInfo.getDDNSPort())))
				{
					result = true;
				}
			}
		} 

		return result;

	}

	/**
	 * 
	 * 登录设备
	 * 
	 */
	public DEVICE_STATUS_ENUM login() {

		synchronized (this) {

			// The instance lock is held for the whole login, so the name thread and logout wait
			// until the channel list is fully built.
			DEVICE_STATUS_ENUM loginStatus = loginAction();

			// Whether login succeeded or failed, an empty list gets one placeholder analog channel
			// named 01. Its number is 1 + byStartChan of the current struct, so the list returned
			// to callers is never empty.
			if (mChannelInfoList.size() < 1) 
			{
				String szTemp = String.format("%02d",1);
				
				ChannelInfo channelInfo = new ChannelInfo(mID, szTemp, FinalInfo.CHANNEL_TYPE_SIMULATION,1 + mDeviceInfoV30.byStartChan,true);
				channelInfo.setDevice(this);
				
				setChannelCount(1);
				setStartChannelNo(1);
			
				mChannelInfoList.add(channelInfo);
			}

			if (DEVICE_STATUS_ENUM.SUCC == loginStatus) 
			{
				// Removes selected items of this device whose channel type and number no longer
				// exist. Example: a selected digital channel 35 is dropped when the device now
				// only reports 33 and 34. Removal happens after the loop to avoid modifying the
				// list while iterating it.
				synchronized (mUpdateSelectedListLock) {
					ArrayList<SelectedItemInfo> updateList = new ArrayList<SelectedItemInfo>();

					for (SelectedItemInfo selectedItemInfo : GlobalAppManager
							.getInstance().getSelectedList()) 
					{
						if (selectedItemInfo.getDeviceID() == getID()) {

							boolean isExist = false;

							for (ChannelInfo channelInfo : mChannelInfoList) {
								if (channelInfo.getChannelType() == selectedItemInfo
										.getChannelType()
										&& channelInfo.getChannelNo() == selectedItemInfo
												.getChannelNo()) {
									isExist = true;

									break;
								}
							}
							
							if (!isExist) 
							{
								updateList.add(selectedItemInfo);
							}

						}
					}

					if (updateList.size() > 0) 
					{
						GlobalAppManager.getInstance().getSelectedList()
								.removeAll(updateList);
					}
				}

			}

			// The name thread starts only after login, so it uses the new user ID. It blocks on
			// this lock until login() returns.
			if (DEVICE_STATUS_ENUM.SUCC == loginStatus)

			{
				(new GetChannelNameThread()).start();
			}

			return loginStatus;
		}
	}
	/**
	 * 注销设备
	 */
	public void logout() 
	{
		synchronized (this) 
		{
			mPlayCount = 0;
			
			if (-1 != mUserID) 
			{
				HCNetSDK.getInstance().NET_DVR_Logout_V30(mUserID);

				mUserID = -1;
			}
		}
	}

	/**
	 * 
	 * 减少播放计数
	 * 
	 */
	private void subPlayCount() {
		// The flag is set when the count reaches zero, and only if no idle check is already
		// pending.
		synchronized (this) {
			mPlayCount--;
			if (mPlayCount == 0 && !mJudgeLogoutRunning) {
				mJudgeLogoutRunning = true;

			}

		}
	}
	
		/**
		 * Asks the device for each channel's display name with NET_DVR_GET_PICCFG_V30, in list
		 * order. It holds the device lock for the whole pass. It stops at the first zero channel,
		 * which login appends last. Names are read up to the first zero byte and decoded as
		 * GB2312. The listener is called once for each channel whose config was read.
		 */
		private class GetChannelNameThread extends Thread
	{	
			@Override
			public void run()
			{
				// A login clears and rebuilds the list under this device's lock.
				synchronized (DeviceInfo.this)
				{
					for(int i = 0; i < mChannelInfoList.size(); i++)
					{
						ChannelInfo channelInfo = mChannelInfoList.get(i);
						int channelType = channelInfo.getChannelType();
					
						if(FinalInfo.CHANNEL_TYPE_ZERO == channelType){
							break;
						}
					
						NET_DVR_PICCFG_V30 strPicCfg = new NET_DVR_PICCFG_V30();
					
						if (HCNetSDK.getInstance().NET_DVR_GetDVRConfig(getUserID(), HCNetSDK.NET_DVR_GET_PICCFG_V30, 
								channelInfo.getChannelNo(), strPicCfg))
						{
							int len = 0;
							
							for(int k = 0; k < strPicCfg.sChanName.length;k++)
							{
								if(strPicCfg.sChanName[k] != 0)
								{
									len++;
								}else
								{
									break;
								}	
							}
							
							byte[] chanName = new byte[len];
							System.arraycopy(strPicCfg.sChanName, 0,chanName, 0, len);
							try 
							{
								channelInfo.setName(new String(chanName, "GB2312"));
								channelInfo.setIsNameUpdated(true);
							} catch (UnsupportedEncodingException e) 
							{
							
								e.printStackTrace();
							}
						
							if(mOnUpdateChannelNameListener != null)
							{
								mOnUpdateChannelNameListener.onUpdateChannelName();
							}
						
						}
					}
				}
			}
	}
		
			/**
			 * Copies settings and counts into the given object. The channel list, user ID, start
			 * channel numbers and alarm data are not copied.
			 */
			public void cloneDevice(DeviceInfo deviceinfo)
			{	
				deviceinfo.setSerialNo(this.getSerialNo());
				deviceinfo.setID(this.getID());
				deviceinfo.setName(this.getName());
				deviceinfo.setRegMode(this.getRegMode());
				deviceinfo.setAddress(this.getAddress());
				deviceinfo.setDDNSAddress(this.getDDNSAddress());
				deviceinfo.setDDNSMarker(this.getDDNSMarker());
				deviceinfo.setPort(this.getPort());
				deviceinfo.setDDNSPort(this.getDDNSPort());
				deviceinfo.setOnline(this.isOnLine());
				deviceinfo.setUserName(this.getUserName());
				deviceinfo.setPassword(this.getPassword());
				deviceinfo.setChannelCount(this.getChannelCount());
				deviceinfo.setIPChannelCount(this.getIPChannelCount());
				deviceinfo.setZeroChannelCount(this.getZeroChannelCount());
			}
			
			/**
			 * 重置设备信息
			 */
			public void reNewDevice()
			{
				setID(-1);
				setChannelCount(0);
				setIPChannelCount(0);
				setZeroChannelCount(0);
				
				if(mChannelInfoList != null)
				{
					 mChannelInfoList.clear();	
				}
				
				setOnline(false);
				
			}
			
			public int getLastErrorCode() {
				return mLastErrorCode;
			}
			
			public void refreshLastActionTime() {
				mLastActionTime = System.currentTimeMillis();
			}


			public int getZeroChannelCount() {
				return mZeroChannelCount;
			}


			public void setZeroChannelCount(int mZeroChannelCount) {
				this.mZeroChannelCount = mZeroChannelCount;
			}


		public int getStartZeroChannelNo() {
				return mStartZeroChannelNo;
			}
			
			


			public void setStartZeroChannelNo(int mStartZeroChannelNo) {
				this.mStartZeroChannelNo = mStartZeroChannelNo;
			}
			
			


	public int getDomainID(){
		
		return mDomainID;
	}


	public void setDomainID(int id){
		
		mDomainID = id;
	}

	
	public interface OnUpdateChannelNameListener {
		public void onUpdateChannelName();
	}
	
	public long getID() 
	{
		return mID;
	}

	/**
	 * The new ID is pushed to every current channel so their device IDs stay in step.
	 */
	public void setID(long id) 
	{
		mID = id;
		
		Iterator<ChannelInfo> it = mChannelInfoList.iterator();
		
		while(it.hasNext())
		{
			ChannelInfo channelInfo = it.next();
			channelInfo.setDeviceID(mID);
		}
	}

	public String getSerialNo() 
	{
		return mSerialNo;
	}

	public void setSerialNo(String serialNo)
	{
		mSerialNo = serialNo;
	}

	public int getRegMode() {
		return mRegMode;
	}

	public void setRegMode(int regMode) {
		mRegMode = regMode;
	}

	public String getAddress() {
		return mIpDomainAddress;
	}

	public void setAddress(String address) {
		mIpDomainAddress = address;
	}

	public String getDDNSAddress() {
		return mDDNSAddress;
	}

	public void setDDNSAddress(String address) {
		mDDNSAddress = address;
	}

	public String getDDNSMarker() {
		return mDDNSMarker;
	}

	public void setDDNSMarker(String marker) {
		mDDNSMarker = marker;
	}

	public int getPort() {
		return mDevicePort;
	}

	public void setPort(int port) 
	{
		mDevicePort = port;
	}


	public int getDDNSPort() {
		return mDDNSPort;
	}

	public void setDDNSPort(int port) {
		mDDNSPort = port;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	public void setChannelCount(int channelCount) {
		this.mChannelCount = channelCount;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return mName;
	}

	public int getUserID() {
		return mUserID;
	}

	public void initUserId() {
		mUserID = -1;
	}

	public DeviceInfo() {
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * Returns the live list, not a copy; login replaces its contents.
	 */
	public ArrayList<ChannelInfo> getChannelList() {
		return mChannelInfoList;
	}

	/**
	 * The previous list object is cleared before being replaced, so a caller still holding it will
	 * see it emptied.
	 */
	public void setChannelList(ArrayList<ChannelInfo> channelList) 
	{
		mChannelInfoList.clear();
		mChannelInfoList = channelList;
	}

	public boolean isOnLine() 
	{
		return mIsOnLine;
	}

	public void setOnline(boolean isOnLine) 
	{
		mIsOnLine = isOnLine;
	}

	/**
	 * Like cloneDevice but in the other direction, and it leaves ID and serial number unchanged.
	 */
	public void setValueDevice(DeviceInfo device) 
	{
		setName(device.getName());
		setRegMode(device.getRegMode());
		setAddress(device.getAddress());
		setDDNSAddress(device.getDDNSAddress());
		setDDNSMarker(device.getDDNSMarker());
		setPort(device.getPort());
		setDDNSPort(device.getDDNSPort());
		setOnline(device.isOnLine());
		setUserName(device.getUserName());
		setPassword(device.getPassword());
		setChannelCount(device.getChannelCount());
		setIPChannelCount(device.getIPChannelCount());
		setZeroChannelCount(device.getZeroChannelCount());

	}

	public void setLastErrorCode(int errCode) {
		this.mLastErrorCode = errCode;

	}

	public int getIPChannelCount() {
		return mIPChannelCount;
	}

	public void setIPChannelCount(int iPChannelCount) {
		this.mIPChannelCount = iPChannelCount;
	}

	/**
	 * Defaults to 33 until a successful IP config read sets the start from dwStartDChan.
	 */
	public int getStartIPChan() 
	{
		return mStartIPChannelNo;
	}

	public void setStartIPChannelNo(int startIPChannelNo) 
	{
		mStartIPChannelNo = startIPChannelNo;
	}

	public int getAlarmCount()
	{
		return mAlarmCount;
	}

	public byte[] getAlarmOutInfo()
	{
		return mAlarmByte;
	}

	public void setAlarmOutInfo(byte[] infoAlarm)
	{
		mAlarmByte = infoAlarm;
	}

	public int getStartChan()
	{
		return mStartChannelNo;
	}
	/**
	 * loginAction sets this from byStartChan; the placeholder path in login() sets it to 1.
	 */
	public void setStartChannelNo(int startChannelNo)
	{
		mStartChannelNo = startChannelNo;
	}

	public int getAlarmExportFlag(){

		return mAlarmExportFlag;

	}


	public void setAlarmExportFlag(int alarmFlag) {

		this.mAlarmExportFlag = alarmFlag;

	}

	/**
	 * The listener is called from GetChannelNameThread, not the UI thread, while the device lock
	 * is held.
	 */
	public void setOnUpdateChannelNameListener(OnUpdateChannelNameListener listener) 
	{
		mOnUpdateChannelNameListener = listener;
	}
	// getter and setter of MsgPushRcvFlag
	public int getMsgPushRcvFlag() {
		return mMsgPushRcvFlag;
	}

	public void setMsgPushRcvFlag(int msgPushRcvFlag) {
		mMsgPushRcvFlag = msgPushRcvFlag;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}
}
