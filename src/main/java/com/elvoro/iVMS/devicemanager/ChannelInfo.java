/*
 * ChannelInfo holds one device channel's state (name, number, type, enabled and selected flags,
 * stream type, bound views, and a live-play counter) and supplies the three callbacks that its
 * StreamConfig uses to talk to the device. The constructor builds StreamConfig with this object as
 * the video-ability reader, the compression-config reader and the compression-config writer; each
 * callback calls HCNetSDK with the user ID of the DeviceInfo given through setDevice. getAbility
 * asks StreamConfig what the channel supports and caches the answers in the ChannelStreamInfo it
 * owns, using the success flag that GetCompressInfoImpl records. setQualityLevel pushes either a
 * preset level or custom stream parameters back through StreamConfig and updates the cached level
 * and stream type. Until setDevice supplies a device with a non-negative user ID, every SDK
 * callback logs and returns without contacting the device.
 */
package com.elvoro.iVMS.devicemanager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.quality.QualityControl;
import com.elvoro.iVMS.util.FinalInfo;
import com.elvoro.iVMS.util.StringByteUtils;
import com.mobile.streamconfig.IGetCompressInfo;
import com.mobile.streamconfig.IGetVideoAbility;
import com.mobile.streamconfig.ISetCompressInfo;
import com.mobile.streamconfig.IntValue;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChannelInfo implements IGetVideoAbility, IGetCompressInfo, ISetCompressInfo {
    private long STREAM_CONFIG_FAIL_TIME_SPACE = 5 * 1000;
    public final static String TAG = "ChannelInfo";
    private boolean mIsSelected = false;
    private String mName = "";
    private boolean mIsNameUpdated = false;
    private int mChannelNo = -1;
    private boolean mEnable = true;
    /**
     * Starts as the sub stream; setQualityLevel changes it after a successful change, and
     * getAbility reads it when picking the current quality level.
     */
    private int mStreamType = StreamConfig.SUB_STREAM;
    private boolean isCustomType = false;
    private DeviceInfo mDevice;
    private int mChannelType = 0;
    private long mDeviceID = -1;
    private View mFavoriteView;
    private View mChannelView;
    private boolean mIsPlaying = false;
    /**
     * Final, so getCompressCFG always hands out this same object and callers that modify it share
     * the changes.
     */
    private final NET_DVR_COMPRESSIONCFG_V30 mCompressCfg = new NET_DVR_COMPRESSIONCFG_V30();
    private boolean mIsAbilityDefault = false;

    private StreamConfig mStreamConfig;
    private boolean mIsHavePlayFile;
    /**
     * Open mode for live view, NORMAL until setRealPlayOpenType changes it; nothing in this class
     * reads it.
     */
    private REALPLAY_OPEN_TYPE_ENUM mRealPlayOpenType = REALPLAY_OPEN_TYPE_ENUM.NORMAL;
    /**
     * Final and returned by getAbilityAndStreamInfo, so callers hold this live instance and see
     * later updates from getAbility and setQualityLevel.
     */
    private final ChannelStreamInfo mChannelStreamInfo = new ChannelStreamInfo();

    /**
     * Number of outstanding setPlaying(true) calls, kept at zero or above; read and written only
     * inside synchronized (this).
     */
    private int mLivePlayingCount = 0;
    /**
     * Written by GetCompressInfoImpl after each read attempt; getAbility keeps the quality
     * abilities only while it is true.
     */
    private boolean mIsCompressSuccess = false;

    public static enum REALPLAY_OPEN_TYPE_ENUM {
        NORMAL, CODE_COMPRESS
    }


    /**
     * Inner holder for the cached ability results and current stream settings; its setters store
     * values without checks, and it is filled by getAbility and setQualityLevel.
     */
    public class ChannelStreamInfo {
        private Resolution[] mAbilityMainResolutions;
        private Resolution[] mAbilitySubResolutions;
        private boolean mAbilityIsSupportSubStream;
        private boolean mAbilityIsSupportClear = false;
        private boolean mAbilityIsSupportBalance = false;
        private boolean mAbilityIsSupportFluent = false;
        private boolean mAbilityIsSupportCustom = false;
        /**
         * Stays UNKOWN_LEVEL until getAbility or setQualityLevel stores a level; getAbility keeps
         * a CUSTOM_LEVEL value instead of recomputing it.
         */
        private int mCurQualityLevel = StreamConfig.UNKOWN_LEVEL;
        /**
         * Null until getAbility stores a parameter set; the custom branch of setQualityLevel edits
         * this object in place.
         */
        private StreamPara mCurStreamPara;

        public boolean isAbilitySupportSubStream() {
            return mAbilityIsSupportSubStream;
        }

        public void setAbilityIsSupportSubStream(boolean isSupport) {
            this.mAbilityIsSupportSubStream = isSupport;
        }

        public void setAbilityIsSupportClear(boolean isSupport) {
            this.mAbilityIsSupportClear = isSupport;
        }

        public boolean isAbilitySupportClear() {
            return mAbilityIsSupportClear;
        }

        public void setAbilityIsSupportBalance(boolean isSupport) {
            this.mAbilityIsSupportBalance = isSupport;
        }

        public boolean isAbilitySupportBalance() {
            return mAbilityIsSupportBalance;
        }

        public void setAbilityIsSupportFluent(boolean isSupport) {
            this.mAbilityIsSupportFluent = isSupport;
        }

        public boolean isAbilitySupportFluent() {
            return mAbilityIsSupportFluent;
        }

        public void setAbilityIsSupportCustom(boolean isSupport) {
            this.mAbilityIsSupportCustom = isSupport;
        }

        public boolean isAbilitySupportCustom() {
            return mAbilityIsSupportCustom;
        }

        public void setCurQualityLevel(int qualityLevel) {
            this.mCurQualityLevel = qualityLevel;
        }

        public int getCurQualityLevel() {
            return mCurQualityLevel;
        }

        public void setCurStreamPara(StreamPara streamPara) {
            this.mCurStreamPara = streamPara;
        }

        public StreamPara getCurStreamPara() {
            return mCurStreamPara;
        }

        public void setAbilityMainResolutions(Resolution[] resolutions) {
            this.mAbilityMainResolutions = resolutions;
        }

        public Resolution[] getAbilityMainResolutions() {
            return mAbilityMainResolutions;
        }

        public void setAbilitySubResolutions(Resolution[] resolutions) {
            this.mAbilitySubResolutions = resolutions;
        }

        public Resolution[] getAbilitySubResolutions() {
            return mAbilitySubResolutions;
        }
    }


    /**
     * mDevice stays null here, so the SDK callbacks do nothing until setDevice is called.
     */
    public ChannelInfo(long deviceID, String name, int channelType, int channelNo,
                       boolean enable) {
        mName = name;
        setChannelType(channelType);
        mChannelNo = channelNo;
        mEnable = enable;
        mDeviceID = deviceID;
        // The channel number goes to StreamConfig by value now, so a later setChannelNo changes
        // what the SDK callbacks send but not the number StreamConfig was built with.
        mStreamConfig = new StreamConfig(mChannelNo, this, this, this);
    }

    /**
     * Reads the channel's compression settings into compressCfg and records the outcome in
     * mIsCompressSuccess; returns 0 on success or the SDK's last error code on failure.
     */
    public int GetCompressInfoImpl(int channelIndex, NET_DVR_COMPRESSIONCFG_V30 compressCfg) {
        int errorCode = 0;
        // With no device or a negative user ID it returns 0, the same value as success, so callers
        // must check isGetCompressSuccess, which is set to false here.
        if (null == mDevice || mDevice.getUserID() < 0) {
            Log.e(TAG, "GetCompressInfoImpl device invalide : " + mDevice);
            setCompressSuccess(false);
            return errorCode;
        }

        // Command code 1040 is sent for the channel in mChannelNo; the SDK fills the compressCfg
        // passed in.
        if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mDevice.getUserID(),
                1040, mChannelNo, compressCfg)) {
            Log.e(TAG, "GetCompressInfoImpl fail" + HCNetSDK.getInstance().NET_DVR_GetLastError());
            setCompressSuccess(false);
            errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
        } else {
            setCompressSuccess(true);
        }
        return errorCode;
    }

    /**
     * Builds an XML request for this channel, asks the device for its ability XML and returns the
     * text; returns an empty string when there is no usable device and null when encoding or the
     * retry fails.
     */
    public String GetVideoAbilityImpl(int channelIndex) {
        String xmlAbility = null;
        if (null == mDevice || mDevice.getUserID() < 0) {
            Log.e(TAG, "GetCompressInfoImpl device invalide : " + mDevice);
            return xmlAbility = "";
        }

        byte[] bin = null;
        // 构造XML请求命令
        String reqXml = createRequestXml(mChannelNo);
        byte[] inBuf;
        try {
            // If createRequestXml returned null, getBytes throws a NullPointerException that this
            // catch handles, so the method returns null.
            inBuf = reqXml.getBytes("UTF-8");
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            return xmlAbility;
        }

        // First attempt uses a 65536-byte buffer; the reply length in retLen is not used later,
        // since the text is recovered by scanning for non-zero bytes.
        bin = new byte[65536];
        // 获取能力集
        INT_PTR retLen = new INT_PTR();
        // Ability type 8 is sent with the UTF-8 request bytes.
        if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(mDevice.getUserID(),
                8, inBuf, inBuf.length, bin,
                bin.length, retLen)) {
            int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            Log.e(TAG, "Get xml ability failed 1! Error: "
                    + HCNetSDK.getInstance().NET_DVR_GetLastError());
            // Only error code 1001 leads to a second call with a 131072-byte buffer; any other
            // error skips the retry and goes on to parse the first buffer.
            if (1001 == errorCode) {
                bin = new byte[131072];
                retLen = new INT_PTR();
                // 用更大的缓冲区再次获取能力集
                if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
                        mDevice.getUserID(), 8,
                        inBuf, inBuf.length, bin, bin.length, retLen)) {
                    Log.e(TAG, "Get xml ability failed 2! Error: "
                            + HCNetSDK.getInstance().NET_DVR_GetLastError());
                    return xmlAbility;
                }
            }
        }
        // Reached after a first-call success, a successful retry, or a first-call failure with an
        // error other than 1001.
        xmlAbility = parseByteToString(bin);
        return xmlAbility;
    }

    /**
     * Writes compressCfg to the channel with command code 1041 and returns 0 or the SDK's last
     * error code; it never changes mIsCompressSuccess, and it returns 0 without a call when there
     * is no usable device.
     */
    public int SetCompressInfoImpl(int channelIndex, NET_DVR_COMPRESSIONCFG_V30 compressCfg) {
        int errorCode = 0;
        if (null == mDevice || mDevice.getUserID() < 0) {
            Log.e(TAG, "SetCompressInfoImpl device invalide : " + mDevice);
            return errorCode;
        }

        if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(mDevice.getUserID(),
                1041, mChannelNo, compressCfg)) {
            errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
        }
        return errorCode;
    }

    /**
     * Refreshes the cached abilities and current settings from StreamConfig; call it after
     * setDevice, since StreamConfig reaches the device only through this object's callbacks.
     */
    public void getAbility() {
        boolean isSupportSubStream = mStreamConfig.isSupportSubStream();
        mChannelStreamInfo.setAbilityIsSupportSubStream(isSupportSubStream);
        // Sub-stream resolutions are fetched only when a sub stream is supported; otherwise the
        // earlier cached array stays as it was.
        if (isSupportSubStream) {
            mChannelStreamInfo.setAbilitySubResolutions(mStreamConfig
                    .getSupportedResolutions(StreamConfig.SUB_STREAM));
        }
        mChannelStreamInfo.setAbilityMainResolutions(mStreamConfig
                .getSupportedResolutions(StreamConfig.MAIN_STREAM));
        mChannelStreamInfo.setAbilityIsSupportClear(mStreamConfig
                .isSupportQualityLevel(StreamConfig.CLEAR_LEVEL));
        mChannelStreamInfo.setAbilityIsSupportBalance(mStreamConfig
                .isSupportQualityLevel(StreamConfig.BALANCE_LEVEL));
        mChannelStreamInfo.setAbilityIsSupportFluent(mStreamConfig
                .isSupportQualityLevel(StreamConfig.FLUENT_LEVEL));
        mChannelStreamInfo.setAbilityIsSupportCustom(mStreamConfig
                .isSupportQualityLevel(StreamConfig.CUSTOM_LEVEL));

        // A user-chosen custom level is kept; any other level is recomputed for the current stream
        // type and for Wi-Fi or, when Wi-Fi is not connected, 3G.
        if (StreamConfig.CUSTOM_LEVEL != mChannelStreamInfo.getCurQualityLevel()) {
            if (isWifiConnect()) {
                mChannelStreamInfo.setCurQualityLevel(mStreamConfig.getQualityLevel(getStreamType(),
                        StreamConfig.NETWORK_WIFI));
            } else {
                mChannelStreamInfo.setCurQualityLevel(mStreamConfig.getQualityLevel(getStreamType(),
                        StreamConfig.NETWORK_3G));
            }
        }

        StreamPara para = mStreamConfig.getStreamParameter();

        // If the last compression read failed or no parameters came back, all four quality
        // abilities are cleared and the level is reset to unknown, while resolutions and the
        // earlier parameter set stay cached.
        if (isGetCompressSuccess() && null != para) {
            mChannelStreamInfo.setCurStreamPara(para);
        } else {
            mChannelStreamInfo.setAbilityIsSupportClear(false);
            mChannelStreamInfo.setAbilityIsSupportBalance(false);
            mChannelStreamInfo.setAbilityIsSupportFluent(false);
            mChannelStreamInfo.setAbilityIsSupportCustom(false);
            mChannelStreamInfo.setCurQualityLevel(StreamConfig.UNKOWN_LEVEL);
        }
    }

    public ChannelStreamInfo getAbilityAndStreamInfo() {
        return mChannelStreamInfo;
    }


    /**
     * Builds the ability request with the XML declaration omitted; for channel 3 it yields an
     * AudioVideoCompressInfo root holding a VideoChannelNumber element whose text is 3.
     */
    private String createRequestXml(int channelNo) {
        String xmlReq = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element infoTagElem = doc.createElement("AudioVideoCompressInfo");

            Element channelNoElem = doc.createElement("VideoChannelNumber");
            channelNoElem.setTextContent(String.valueOf(channelNo));

            infoTagElem.appendChild(channelNoElem);
            doc.appendChild(infoTagElem);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transf = tf.newTransformer();
            transf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            StringWriter writer = new StringWriter();
            transf.transform(new DOMSource(doc), new StreamResult(writer));

            xmlReq = writer.toString();
        } catch (Exception e) {
            // Any parser or transformer error gives null, which GetVideoAbilityImpl turns into a
            // null return.
            xmlReq = null;
        }
        return xmlReq;
    }

    /**
     * Zero-type channels and custom-type channels show the name as given; other channels get the
     * localized channel word, a space and the name, prefixed with Ip for digital channels. If the
     * string resource reads Channel, a digital channel named 2 becomes IpChannel 2. A null name
     * with + "" becomes the text null.
     */
    public static String getChannelName(int channelType, String name,
                                        boolean isCustomType) {
        String channelName = "";
        if (FinalInfo.CHANNEL_TYPE_ZERO == channelType) {
            channelName = name + "";
        } else if (isCustomType) {
            channelName = name + "";
        } else {
            String cName = GlobalApplication.getInstance()
                    .getApplicationContext().getResources()
                    .getString(R.string.channel);
            StringBuilder builder = new StringBuilder();
            if (FinalInfo.CHANNEL_TYPE_DIGIT == channelType) {
                builder.append("Ip");
            }
            builder.append(cName + " " + name);
            channelName = builder.toString();
        }
        return channelName;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    public int getChannelType() {
        return mChannelType;
    }

    /**
     * Returns the shared final instance, not a copy.
     */
    public NET_DVR_COMPRESSIONCFG_V30 getCompressCFG() {
        return mCompressCfg;
    }

    public DeviceInfo getDevice() {
        return mDevice;
    }

    public long getDeviceID() {
        return mDeviceID;
    }

    public View getFavoriteBindItemView() {
        return mFavoriteView;
    }

    public String getName() {
        return mName;
    }

    public REALPLAY_OPEN_TYPE_ENUM getRealPlayOpenType() {
        return mRealPlayOpenType;
    }

    public StreamConfig getStreamConfig() {
        return mStreamConfig;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public View getTagView() {
        return mChannelView;
    }

    public boolean isAbilityDefault() {
        return mIsAbilityDefault;
    }

    /**
     * Locks on this so the read sees the latest value written by setPlaying.
     */
    public boolean isChannelPlaying() {
        synchronized (this) {
            return mIsPlaying;
        }
    }

    public boolean isEnable() {
        return mEnable;
    }

    public boolean isGetCompressSuccess() {
        return mIsCompressSuccess;
    }

    public boolean isHavePlayFile() {
        return mIsHavePlayFile;
    }

    public boolean isNameUpdated() {
        return mIsNameUpdated;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setChannelType(int channelType) {
        mChannelType = channelType;
    }

    public void setCompressSuccess(boolean compressSuccess) {
        mIsCompressSuccess = compressSuccess;
    }

    public void setDevice(DeviceInfo device) {
        mDevice = device;
    }

    public void setDeviceID(long deviceID) {
        mDeviceID = deviceID;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setFavoriteBindItemView(View favoriteItemView) {
        mFavoriteView = favoriteItemView;
    }

    public void setHavePlayFile(boolean havePlayFile) {
        mIsHavePlayFile = havePlayFile;
    }

    public void setIsAbilityDefault(boolean isDefault) {
        mIsAbilityDefault = isDefault;
    }

    public void setIsNameUpdated(boolean isNameUpdated) {
        mIsNameUpdated = isNameUpdated;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Counts overlapping plays instead of storing the flag directly: true, true, false leaves the
     * count at 1 and the channel still playing; an extra false at zero is clamped so the count
     * never goes negative.
     */
    public void setPlaying(boolean playing) {
        synchronized (this) {
            if (playing) {
                mLivePlayingCount++;
            } else {
                mLivePlayingCount--;
            }
            if (mLivePlayingCount < 0) {
                mLivePlayingCount = 0;
            }

            if (mLivePlayingCount > 0) {
                mIsPlaying = true;
            } else {
                mIsPlaying = false;
            }
        }
    }

    /**
     * Applies a quality level for this channel and returns whether StreamConfig accepted it;
     * curStreamInfo is read only for CUSTOM_LEVEL, and on failure the cached level and stream type
     * stay unchanged.
     */
    public boolean setQualityLevel(int qualityLevel, QualityControl.CurStreamInfo curStreamInfo) {
        boolean isSuccess = false;
        boolean isWifiConnect = isWifiConnect();
        IntValue errorCode = new IntValue();

        // Custom settings edit the cached StreamPara in place with the resolution, frame-rate and
        // bitrate indexes of the chosen stream; when no bitrate entry is chosen, the raw custom
        // bitrate value is set instead.
        if (qualityLevel == StreamConfig.CUSTOM_LEVEL) {
            StreamPara streamPara = getAbilityAndStreamInfo().getCurStreamPara();
            if (curStreamInfo.getStreamType() == StreamConfig.MAIN_STREAM) {
                streamPara.SetResolution(StreamConfig.MAIN_STREAM, curStreamInfo.getMainResolution().getIndex());
                streamPara.SetFrameRate(StreamConfig.MAIN_STREAM, curStreamInfo.getMainFrameRate().getIndex());
                if (null != curStreamInfo.getMainBitrate()) {
                    streamPara.SetBitrate(StreamConfig.MAIN_STREAM, curStreamInfo.getMainBitrate().getIndex());
                } else {
                    streamPara.SetBitrateValue(StreamConfig.MAIN_STREAM, curStreamInfo.getCustomMainBitrateValue());
                }
            } else {
                streamPara.SetResolution(StreamConfig.SUB_STREAM, curStreamInfo.getSubResolution().getIndex());
                streamPara.SetFrameRate(StreamConfig.SUB_STREAM, curStreamInfo.getSubFrameRate().getIndex());
                if (null != curStreamInfo.getSubBitrate()) {
                    streamPara.SetBitrate(StreamConfig.SUB_STREAM, curStreamInfo.getSubBitrate().getIndex());
                } else {
                    streamPara.SetBitrateValue(StreamConfig.SUB_STREAM, curStreamInfo.getCustomSubBitrateValue());
                }
            }
            // Sends the edited parameter set, so the cached StreamPara already holds the new
            // values even if this call fails.
            isSuccess = mStreamConfig.setStreamParameter(streamPara);
        } else if (isWifiConnect) {
            isSuccess = mStreamConfig.setQualityLevel(
                    qualityLevel,
                    StreamConfig.NETWORK_WIFI,
                    errorCode);
        } else {
            isSuccess = mStreamConfig.setQualityLevel(
                    qualityLevel,
                    StreamConfig.NETWORK_3G,
                    errorCode);
        }

        // After a successful change the stream type follows the level: clear uses the main stream,
        // balance and fluent use the sub stream, custom uses the stream chosen in curStreamInfo,
        // and any other level leaves it unchanged.
        if (isSuccess) {
            getAbilityAndStreamInfo().setCurQualityLevel(qualityLevel);

            switch (qualityLevel) {
                case StreamConfig.CLEAR_LEVEL:
                    setStreamType(StreamConfig.MAIN_STREAM);
                    break;
                case StreamConfig.BALANCE_LEVEL:
                    setStreamType(StreamConfig.SUB_STREAM);
                    break;
                case StreamConfig.FLUENT_LEVEL:
                    setStreamType(StreamConfig.SUB_STREAM);
                    break;
                case StreamConfig.CUSTOM_LEVEL:
                    setStreamType(curStreamInfo.getStreamType());
                    break;
            }
        }

        return isSuccess;
    }

    public void setRealPlayOpenType(REALPLAY_OPEN_TYPE_ENUM type) {
        mRealPlayOpenType = type;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public void setbindItemView(View channelView) {
        mChannelView = channelView;
    }

    /**
     * True only when the Wi-Fi network info exists and its state is CONNECTED; a null info or any
     * other state counts as not connected, which selects the 3G settings.
     */
    private boolean isWifiConnect() {
        boolean isConn = false;
        NetworkInfo info = GlobalApplication.getInstance()
                .getConnectivityManager()
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != info) {
            State state = info.getState();
            if (State.CONNECTED == state) {
                isConn = true;
            }
        }
        return isConn;
    }

    /**
     * Counts every non-zero byte in the whole buffer, then copies that many bytes from the start
     * and converts them; for a buffer holding a, b and then only zeros the count is 2 and the
     * first two bytes are converted. Any exception is logged and null is returned.
     */
    private String parseByteToString(byte[] xmlAbilityArray) {
        String xmlAbility = null;
        try {
            // 统计非零字节数，取出能力集字符串
            int dataLen = 0;
            for (int i = 0; i < xmlAbilityArray.length; ++i) {
                if (xmlAbilityArray[i] != 0) {
                    ++dataLen;
                }
            }
            byte[] pABFile = new byte[dataLen];
            for (int i = 0; i < dataLen; ++i) {
                pABFile[i] = xmlAbilityArray[i];
            }
            xmlAbility = StringByteUtils.byteToString(pABFile);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return xmlAbility;
    }
}
