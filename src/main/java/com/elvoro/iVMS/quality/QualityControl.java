/*
 * Drives the live-view quality controls for RealPlayActivity: four preset buttons in portrait, the
 * quality bar of the landscape toolbar, and a pop-up expandable list for editing stream settings
 * by hand. Preset and toolbar clicks are passed on to an OnQualityButtonClickListener. A click in
 * the pop-up list first updates the CurStreamInfo snapshot and then rebuilds the list from the
 * same indices, so the two stay in step. initCustomListData must run before the pop-up is used,
 * because it sets the channel, window and snapshot that the click handlers read. Both listeners
 * are read only when a click happens, so they must be set before the user touches the controls.
 */
package com.elvoro.iVMS.quality;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.component.LandscapeToolbar.QualityClickListener;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.quality.QualityGroupInfo.QualityGroupTypeEnum;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfig;

import java.util.ArrayList;
import java.util.List;

public class QualityControl {
	private String TAG = "QualityControl";

	private Handler mHandler;
	private RealPlayActivity mRealActivity;

	/**
	 * Only a flag. setQualityOpen, openQuality and closeQuality change it, and it shows or hides
	 * no view on its own.
	 */
	private boolean mIsQualityOpen = false;

	private ChannelInfo mChannelInfo;
	private WindowStruct mWindowStruct;

	private OnCustomSetButtonClickListener mSetListener;
	private OnQualityButtonClickListener mQualityButtonClickListener;

	private LinearLayout mPortraitQualityFrame;
	private LandscapeToolbar mLandControlbar;
	private Button mClearButton;
	private Button mBalanceButton;
	private Button mFluentButton;
	private Button mCustomButton;

	private RelativeLayout mCustomPopFrame;
	private QualityExpandableListAdapter mAdapter;
	private ExpandableListView mCustomListView;
	/**
	 * The one list instance given to the adapter in findView. createListData clears and refills it
	 * in place, so the adapter sees the new groups without being rebuilt.
	 */
	private List<QualityGroupInfo> mListData;
	private int mCurrentQualityLevel = 0;
	private Button mCustomSetButton;
	private Button mCustomCancelButton;
	/**
	 * Tracks whether the custom pop-up counts as open. The Set, Cancel and outside-touch handlers
	 * reset it to false.
	 */
	private boolean mIsCustomOpen;
	/**
	 * The stream settings being edited in the pop-up. It stays null until initCustomListData
	 * creates it, and createListData and the child-click handler both read it.
	 */
	private CurStreamInfo mCurrentStreamInfo;
	private LinearLayout mQualityCustomPopPanel;

	public QualityControl(RealPlayActivity realPlayActivity) {
		// The list must exist before findView runs, because findView hands this same reference to
		// the adapter.
		mListData = new ArrayList<QualityGroupInfo>();
		mRealActivity = realPlayActivity;
		mHandler = mRealActivity.getLiveHandler();
		// Views are looked up before setListener, since setListener attaches handlers to those
		// view fields.
		findView(realPlayActivity);
		setListener();
	}

	/**
	 * Rebuilds four groups in a fixed order: stream, resolution, frame rate and bitrate.
	 * customListChildClickAction relies on positions 0 to 3 to find the clicked group. In each
	 * group, the child whose index equals the passed index is marked selected, and its name
	 * becomes the group's current text.
	 */
	private void createListData(ChannelInfo channelInfo, int streamType, int resolutionIndex, int frameRateIndex, int bitrateIndex) {
		mListData.clear();
		ArrayList<QualityChildInfo> listQualityChildInfo = null;
		String currentText = "";
		// stream type group
		listQualityChildInfo = new ArrayList<QualityChildInfo>();
		QualityChildInfo mainStream = new QualityChildInfo(QualityGroupTypeEnum.STREAM, StreamConfig.MAIN_STREAM, mRealActivity.getString(R.string.main_stream));
		listQualityChildInfo.add(mainStream);
		// The sub stream is offered only when the channel supports it. Without that support, main
		// is shown as selected even if streamType is the sub stream.
		if (channelInfo.getAbilityAndStreamInfo().isAbilitySupportSubStream()) {
			QualityChildInfo subStream = new QualityChildInfo(QualityGroupTypeEnum.STREAM, StreamConfig.SUB_STREAM, mRealActivity.getString(R.string.sub_stream));
			listQualityChildInfo.add(subStream);

			if (StreamConfig.SUB_STREAM == streamType) {
				currentText = subStream.getValueName();
				subStream.setSelected(true);
			} else {
				currentText = mainStream.getValueName();
				mainStream.setSelected(true);
			}
		} else {
			currentText = mainStream.getValueName();
			mainStream.setSelected(true);
		}
		QualityGroupInfo qualityInfo1 = new QualityGroupInfo(mRealActivity.getString(R.string.stream_type), currentText,
				QualityGroupTypeEnum.STREAM, listQualityChildInfo);
		mListData.add(qualityInfo1);

		// resolution group
		Resolution currentResolution = null;
		listQualityChildInfo = new ArrayList<QualityChildInfo>();
		currentText = "";
		// The resolution list depends on the stream type. The matching resolution is kept, because
		// the frame-rate and bitrate options below are read from it. For example, a sub stream
		// with resolutionIndex 2 selects the sub resolution whose index is 2.
		if (StreamConfig.SUB_STREAM == streamType) {
			for (Resolution resolution : channelInfo.getAbilityAndStreamInfo().getAbilitySubResolutions()) {
				QualityChildInfo childInfo = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, resolution.getIndex(), resolution.getName());
				if (resolution.getIndex() == resolutionIndex) {
					childInfo.setSelected(true);
					currentText = resolution.getName();
					currentResolution = resolution;
				} else {
					childInfo.setSelected(false);
				}
				listQualityChildInfo.add(childInfo);
			}
		} else {
			for (Resolution resolution : channelInfo.getAbilityAndStreamInfo().getAbilityMainResolutions()) {
				QualityChildInfo childInfo = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, resolution.getIndex(), resolution.getName());
				if (resolution.getIndex() == resolutionIndex) {
					childInfo.setSelected(true);
					currentText = resolution.getName();
					currentResolution = resolution;
				} else {
					childInfo.setSelected(false);
				}
				listQualityChildInfo.add(childInfo);
			}
		}
		QualityGroupInfo qualityInfo2 = new QualityGroupInfo(mRealActivity.getString(R.string.resolution), currentText,
				QualityGroupTypeEnum.RESOLUTION, listQualityChildInfo);
		mListData.add(qualityInfo2);

		// frame rate group
		listQualityChildInfo = new ArrayList<QualityChildInfo>();
		currentText = "";
		// Both branches walk the same currentResolution. The stream type has already decided which
		// resolution list that came from.
		if (StreamConfig.SUB_STREAM == streamType) {
			for (FrameRate frameRate : currentResolution.getFrameRates()) {
				QualityChildInfo childInfo = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, frameRate.getIndex(), frameRate.getName());
				if (childInfo.getValueIndex() == frameRateIndex) {
					childInfo.setSelected(true);
					currentText = childInfo.getValueName();
				} else {
					childInfo.setSelected(false);
				}
				listQualityChildInfo.add(childInfo);
			}
		} else {
			for (FrameRate frameRate : currentResolution.getFrameRates()) {
				QualityChildInfo childInfo = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, frameRate.getIndex(), frameRate.getName());
				if (childInfo.getValueIndex() == frameRateIndex) {
					childInfo.setSelected(true);
					currentText = childInfo.getValueName();
				} else {
					childInfo.setSelected(false);
				}
				listQualityChildInfo.add(childInfo);
			}
		}
		QualityGroupInfo qualityInfo3 = new QualityGroupInfo(mRealActivity.getString(R.string.frame), currentText, QualityGroupTypeEnum.FRAMERATE,
				listQualityChildInfo);
		mListData.add(qualityInfo3);

		// bitrate group
		listQualityChildInfo = new ArrayList<QualityChildInfo>();
		currentText = "";
		// A bitrate is selected by index. If no predefined bitrate matches, currentText stays
		// empty and is then replaced below.
		if (StreamConfig.SUB_STREAM == streamType) {
			for (Bitrate bitrate : currentResolution.getBitrates()) {
				QualityChildInfo childInfo = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, bitrate.getIndex(), bitrate.getName());
				if (bitrate.getIndex() == bitrateIndex) {
					childInfo.setSelected(true);
					currentText = childInfo.getValueName();
				} else {
					childInfo.setSelected(false);
				}
				listQualityChildInfo.add(childInfo);
			}
			// With no matching predefined bitrate, the group shows the custom name held in
			// mCurrentStreamInfo. That name is the live_custom string, a space and the device's
			// bitrate value.
			if ("".equals(currentText)) {
				currentText = mCurrentStreamInfo.getCustomSubBitrateName();
			}
		} else {
			for (Bitrate bitrate : currentResolution.getBitrates()) {
				QualityChildInfo childInfo = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, bitrate.getIndex(), bitrate.getName());
				if (bitrate.getIndex() == bitrateIndex) {
					childInfo.setSelected(true);
					currentText = childInfo.getValueName();
				} else {
					childInfo.setSelected(false);
				}
				listQualityChildInfo.add(childInfo);
			}
			// This is the main-stream counterpart of the custom fallback above. It needs
			// mCurrentStreamInfo to exist already, which initCustomListData ensures.
			if ("".equals(currentText)) {
				currentText = mCurrentStreamInfo.getCustomMainBitrateName();
			}
		}
		QualityGroupInfo qualityInfo4 = new QualityGroupInfo(mRealActivity.getString(R.string.bitrate), currentText, QualityGroupTypeEnum.BITRATE,
				listQualityChildInfo);
		mListData.add(qualityInfo4);

		// The adapter is told of the change only after all four groups are in the list.
		mAdapter.notifyDataSetChanged();

		// Every group is collapsed, so the rebuilt list reappears with nothing expanded.
		for (int i = 0; i < mListData.size(); i++) {
			mCustomListView.collapseGroup(i);
		}
	}

	/**
	 * The clicked child supplies the new value for its own group, and the other three values come
	 * from mCurrentStreamInfo. Each case then calls updateInfo and createListData with the same
	 * four values, so the snapshot and the list agree.
	 */
	private void customListChildClickAction(int groupPosition, int childPosition) {
		QualityGroupInfo groupInfo = mListData.get(groupPosition);

		switch (groupInfo.getGroupType()) {
		// Switching stream does not carry over the old indices. It loads the new stream's current
		// device parameters instead, because main and sub have separate resolution lists.
		case STREAM: {
			int newStreamType = mListData.get(groupPosition).getChild().get(childPosition).getValueIndex();
			ChannelInfo.ChannelStreamInfo streamInfo = mChannelInfo.getAbilityAndStreamInfo();
			int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(newStreamType);
			int frameRateIndex = streamInfo.getCurStreamPara().GetFrameRate(newStreamType);
			int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(newStreamType);
			mCurrentStreamInfo.updateInfo(mChannelInfo, newStreamType, resolutionIndex, frameRateIndex, bitrateIndex);
			createListData(mChannelInfo, newStreamType, resolutionIndex, frameRateIndex, bitrateIndex);
		}
			break;
		// Only the resolution changes. The current frame rate and bitrate indices are kept, and
		// when no predefined Bitrate is stored, the custom bitrate value is passed in the bitrate
		// slot.
		case RESOLUTION: {
			QualityChildInfo childInfo = mListData.get(groupPosition).getChild().get(childPosition);
			int streamType = mCurrentStreamInfo.getStreamType();
			int resolutionIndex = childInfo.getValueIndex();
			int frameRateIndex = 0;
			int bitrateIndex = 0;
			if (StreamConfig.SUB_STREAM == streamType) {
				frameRateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
				if (null != mCurrentStreamInfo.getSubBitrate()) {
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			} else {
				frameRateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
				if (null != mCurrentStreamInfo.getMainBitrate()) {
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			}
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
		}
			break;
		// The new frame rate is combined with the stored resolution and bitrate of the active
		// stream. The same custom-bitrate fallback is used as for resolution.
		case FRAMERATE: {
			QualityChildInfo childInfo = mListData.get(groupPosition).getChild().get(childPosition);
			int streamType = mCurrentStreamInfo.getStreamType();
			int resolutionIndex = 0;
			if (streamType == StreamConfig.MAIN_STREAM) {
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
			} else {
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
			}
			int frameRateIndex = childInfo.getValueIndex();
			int bitrateIndex = 0;
			if (streamType == StreamConfig.MAIN_STREAM) {
				if (null != mCurrentStreamInfo.getMainBitrate()) {
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			} else {
				if (null != mCurrentStreamInfo.getSubBitrate()) {
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();
				} else {
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			}
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
		}
			break;
		// The new bitrate index is combined with the stored resolution and frame rate of the
		// active stream.
		case BITRATE: {
			QualityChildInfo childInfo = mListData.get(groupPosition).getChild().get(childPosition);
			int streamType = mCurrentStreamInfo.getStreamType();
			int resolutionIndex = 0;
			int frameRateIndex = 0;
			if (StreamConfig.SUB_STREAM == streamType) {
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
				frameRateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
			} else {
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
				frameRateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
			}
			int bitrateIndex = childInfo.getValueIndex();
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * All views are looked up in the activity's layout, so the portrait frame, the landscape
	 * toolbar and the pop-up views must all be in it.
	 */
	private void findView(Activity activity) {
		mPortraitQualityFrame = (LinearLayout) activity.findViewById(R.id.quality_frame);

		mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);

		mClearButton = (Button) activity.findViewById(R.id.quality_clear_button);
		mBalanceButton = (Button) activity.findViewById(R.id.quality_balance_button);
		mFluentButton = (Button) activity.findViewById(R.id.quality_fluent_button);
		mCustomButton = (Button) activity.findViewById(R.id.quality_custom_button);

		mCustomPopFrame = (RelativeLayout) activity.findViewById(R.id.quality_custom_pop_frame);
		mQualityCustomPopPanel = (LinearLayout) activity.findViewById(R.id.quality_custom_pop_panel);
		// The adapter is built on mListData, and its groups are filled only later by
		// createListData.
		mAdapter = new QualityExpandableListAdapter(activity, mListData);
		mCustomListView = (ExpandableListView) activity.findViewById(R.id.quality_custom_expandablelistview);
		mCustomListView.setAdapter(mAdapter);

		mCustomSetButton = (Button) activity.findViewById(R.id.quality_custom_pop_leftbutton);
		mCustomCancelButton = (Button) activity.findViewById(R.id.quality_custom_pop_rightbutton);
	}

	private void setListener() {
		// One listener serves all four preset buttons. The receiver tells them apart by the View
		// it is given.
		OnClickListener quality_button_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(v);
			}
		};
		mClearButton.setOnClickListener(quality_button_listener);
		mBalanceButton.setOnClickListener(quality_button_listener);
		mFluentButton.setOnClickListener(quality_button_listener);
		mCustomButton.setOnClickListener(quality_button_listener);

		// Landscape toolbar quality clicks are routed to the same callback as the portrait
		// buttons.
		mLandControlbar.setOnQualityClickListener(new QualityClickListener() {
			@Override
			public void qualityClick(View v) {
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(v);
			}
		});

		mCustomListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				customListChildClickAction(groupPosition, childPosition);
				// Returning false means the click is not reported as handled to the
				// ExpandableListView.
				return false;
			}
		});

		mCustomSetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The edited settings are reported first, and then the pop-up is hidden and marked
				// closed.
				mSetListener.onCustomSetButtonClick(mWindowStruct, mChannelInfo, mCurrentStreamInfo);
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});
		// Cancel only hides the pop-up. The edits stay in mCurrentStreamInfo until the next
		// initCustomListData replaces it.
		mCustomCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});
		// Any touch on the surrounding frame closes the pop-up like Cancel. Returning true
		// consumes the touch so that it goes no further.
		mCustomPopFrame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showCustomPopFrame(false);
				setIsCustomOpen(false);
				return true;
			}
		});
	}

	/**
	 * setQualityLevel calls this before marking one button, so at most one preset stays selected.
	 */
	private void unSelectedAllButton() {
		mClearButton.setSelected(false);
		mBalanceButton.setSelected(false);
		mFluentButton.setSelected(false);
		mCustomButton.setSelected(false);
	}

	// ////////////////Public///////////////////////
	public void closeQuality() {
		// The flag is cleared first, and then only the frame for the current orientation is
		// hidden.
		setQualityOpen(false);
		hideQualityFrame();
	}

	public void hideQualityFrame() {
		// Orientation is read from GlobalApplication at call time. The portrait frame and the
		// landscape bar are never both changed in one call.
		if (GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.hideQualitybar();
		} else {
			mPortraitQualityFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the window and channel for the Set callback and builds a fresh snapshot from the
	 * device's current parameters. It then builds the list for the channel's active stream type.
	 */
	public void initCustomListData(WindowStruct windowStruct, ChannelInfo channelInfo) {
		mWindowStruct = windowStruct;
		mChannelInfo = channelInfo;
		ChannelInfo.ChannelStreamInfo streamInfo = channelInfo.getAbilityAndStreamInfo();
		int streamType = channelInfo.getStreamType();
		int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
		int frameRateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
		int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
		mCurrentStreamInfo = new CurStreamInfo(mChannelInfo);
		createListData(channelInfo, streamType, resolutionIndex, frameRateIndex, bitrateIndex);
	}

	public boolean isCustomOpen() {
		return mIsCustomOpen;
	}

	public boolean isQualityOpen() {
		return mIsQualityOpen;
	}

	public void openQuality() {
		setQualityOpen(true);
		showQualityFrame();
	}

	public void setCustomSetButtonListener(OnCustomSetButtonClickListener listener) {
		mSetListener = listener;
	}

	public void setIsCustomOpen(boolean isCustomOpen) {
		mIsCustomOpen = isCustomOpen;
	}

	public void setPortraitQualityButtonClickListener(OnQualityButtonClickListener listener) {
		mQualityButtonClickListener = listener;
	}

	/**
	 * The landscape toolbar always receives the level. A portrait button is selected only for the
	 * four known levels, and any other value leaves all four unselected.
	 */
	public void setQualityLevel(int level) {
		unSelectedAllButton();
		mLandControlbar.setQualityLevel(level);
		switch (level) {
		case StreamConfig.CLEAR_LEVEL:
			mClearButton.setSelected(true);

			break;
		case StreamConfig.BALANCE_LEVEL:
			mBalanceButton.setSelected(true);
			break;
		case StreamConfig.FLUENT_LEVEL:
			mFluentButton.setSelected(true);
			break;
		case StreamConfig.CUSTOM_LEVEL:
			mCustomButton.setSelected(true);
			break;

		default:
			break;
		}
	}

	public void setQualityOpen(boolean isQualityOpen) {
		mIsQualityOpen = isQualityOpen;
	}

	/**
	 * Only shows or hides the frame. The open flag is kept separately through setIsCustomOpen.
	 */
	public void showCustomPopFrame(boolean isShow) {
		if (isShow) {
			mCustomPopFrame.setVisibility(View.VISIBLE);
		} else {
			mCustomPopFrame.setVisibility(View.GONE);
		}
	}

	public void showQualityFrame() {
		if (GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.showQualityControlBar();
		} else {
			mPortraitQualityFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The portrait and landscape buttons for a preset are always enabled or disabled together. The
	 * three methods below follow the same pattern.
	 */
	public void supportBalance(boolean support) {
		mBalanceButton.setEnabled(support);
		mLandControlbar.getBalanceButton().setEnabled(support);
	}

	public void supportClear(boolean support) {
		mClearButton.setEnabled(support);
		mLandControlbar.getClearButton().setEnabled(support);
	}

	public void supportCustom(boolean support) {
		mCustomButton.setEnabled(support);
		mLandControlbar.getCustomButton().setEnabled(support);
	}

	public void supportFluent(boolean support) {
		mFluentButton.setEnabled(support);
		mLandControlbar.getFluentButton().setEnabled(support);
	}

	/**
	 * The dimension is truncated to int. The margin is written into the panel's existing
	 * LayoutParams, so it takes effect at the panel's next layout pass.
	 */
	public void upDatePopPanelMargin(boolean isLandscape) {
		int margin = 0;
		if (isLandscape) {
			margin = (int) mRealActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		} else {
			margin = (int) mRealActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}
		LayoutParams param = (LayoutParams) mQualityCustomPopPanel.getLayoutParams();
		param.bottomMargin = margin;
	}

	// ///////////////////// Class////////////////////
	public class CurStreamInfo {
		/**
		 * Main and sub values are held in separate fields, so switching streams keeps the other
		 * stream's last values.
		 */
		private Resolution mMainResolution;
		private Resolution mSubResolution;
		private FrameRate mMainFrameRate;
		private FrameRate mSubFrameRate;
		private Bitrate mMainBitrate;
		private Bitrate mSubBitrate;
		/**
		 * The stream type last given to updateInfo, either by initInfo or by a click in the list.
		 */
		private int mStreamType = 0;
		private String mStreamStr = "";
		/**
		 * The custom name and value are written only when updateInfo finds no predefined bitrate
		 * for that stream.
		 */
		private String mCustomMainBitrateName;
		private String mCustomSubBitrateName;
		private int mCustomMainBitrateValue;
		private int mCustomSubBitrateValue;

		/**
		 * Built by initCustomListData each time the pop-up data is initialised.
		 */
		public CurStreamInfo(ChannelInfo channelInfo) {
			initInfo(channelInfo);
		}

		public String getCustomMainBitrateName() {
			return mCustomMainBitrateName;
		}

		public int getCustomMainBitrateValue() {
			return mCustomMainBitrateValue;
		}

		public String getCustomSubBitrateName() {
			return mCustomSubBitrateName;
		}

		public int getCustomSubBitrateValue() {
			return mCustomSubBitrateValue;
		}

		public Bitrate getMainBitrate() {
			return mMainBitrate;
		}

		public FrameRate getMainFrameRate() {
			return mMainFrameRate;
		}

		public Resolution getMainResolution() {
			return mMainResolution;
		}

		public String getStreamStr() {
			return mStreamStr;
		}

		public int getStreamType() {
			return mStreamType;
		}

		public Bitrate getSubBitrate() {
			return mSubBitrate;
		}

		public FrameRate getSubFrameRate() {
			return mSubFrameRate;
		}

		public Resolution getSubResolution() {
			return mSubResolution;
		}

		/**
		 * Main values are always loaded first. Sub values are loaded only when the channel
		 * supports sub streams and its active stream is sub, so mStreamType ends as sub only in
		 * that case. For example, a channel set to sub without sub support ends with the main
		 * stream type.
		 */
		public void initInfo(ChannelInfo channelInfo) {

			ChannelInfo.ChannelStreamInfo streamInfo = channelInfo.getAbilityAndStreamInfo();

			int resolutionIndex = streamInfo.getCurStreamPara().GetResolution(StreamConfig.MAIN_STREAM);
			int frameRateIndex = streamInfo.getCurStreamPara().GetFrameRate(StreamConfig.MAIN_STREAM);
			int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(StreamConfig.MAIN_STREAM);
			updateInfo(channelInfo, StreamConfig.MAIN_STREAM, resolutionIndex, frameRateIndex, bitrateIndex);

			if (channelInfo.getAbilityAndStreamInfo().isAbilitySupportSubStream() && StreamConfig.SUB_STREAM == channelInfo.getStreamType()) {
				resolutionIndex = streamInfo.getCurStreamPara().GetResolution(StreamConfig.SUB_STREAM);
				frameRateIndex = streamInfo.getCurStreamPara().GetFrameRate(StreamConfig.SUB_STREAM);
				bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(StreamConfig.SUB_STREAM);
				updateInfo(channelInfo, StreamConfig.SUB_STREAM, resolutionIndex, frameRateIndex, bitrateIndex);
			}
		}

		/**
		 * Changes only the given stream's fields. It finds the resolution by index, then looks up
		 * the frame rate and bitrate inside that resolution. The loops assign only on a match, so
		 * an index with no match leaves the earlier field value in place, and with duplicate
		 * indices the last match wins.
		 */
		public void updateInfo(ChannelInfo channelInfo, int streamType, int resolutionIndex, int frameRateIndex, int bitrateIndex) {

			ChannelInfo.ChannelStreamInfo streamInfo = channelInfo.getAbilityAndStreamInfo();

			mStreamType = streamType;
			// The stream label is left unchanged for any type other than main or sub.
			if (streamType == StreamConfig.MAIN_STREAM) {
				mStreamStr = mRealActivity.getString(R.string.main_stream);
			} else if (StreamConfig.SUB_STREAM == streamType) {
				mStreamStr = mRealActivity.getString(R.string.sub_stream);
			}

			if (streamType == StreamConfig.MAIN_STREAM) {
				for (Resolution resolution : streamInfo.getAbilityMainResolutions()) {
					if (resolution.getIndex() == resolutionIndex) {
						mMainResolution = resolution;
					}
				}
			} else {
				for (Resolution resolution : streamInfo.getAbilitySubResolutions()) {
					if (resolution.getIndex() == resolutionIndex) {
						mSubResolution = resolution;
					}
				}
			}

			// Frame rates are searched in the resolution picked just above, so the resolution step
			// must come first.
			if (StreamConfig.MAIN_STREAM == streamType) {
				for (FrameRate frameRate : mMainResolution.getFrameRates()) {
					if (frameRate.getIndex() == frameRateIndex) {
						mMainFrameRate = frameRate;
					}
				}
			} else {
				for (FrameRate frameRate : mSubResolution.getFrameRates()) {
					if (frameRate.getIndex() == frameRateIndex) {
						mSubFrameRate = frameRate;
					}
				}
			}

			if (StreamConfig.MAIN_STREAM == streamType) {
				for (Bitrate bitrate : mMainResolution.getBitrates()) {
					if (bitrate.getIndex() == bitrateIndex) {
						mMainBitrate = bitrate;
					}
				}
				// no predefined bitrate matched: fall back to the device's custom value
				if (null == mMainBitrate) {
					mCustomMainBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomMainBitrateName = mRealActivity.getResources().getString(R.string.live_custom) + " " + mCustomMainBitrateValue;
				}
			} else {
				for (Bitrate bitrate : mSubResolution.getBitrates()) {
					if (bitrate.getIndex() == bitrateIndex) {
						mSubBitrate = bitrate;
					}
				}
				// This mirrors the main-stream fallback. The custom value comes from the device's
				// current sub-stream parameters, not from bitrateIndex.
				if (null == mSubBitrate) {
					mCustomSubBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomSubBitrateName = mRealActivity.getResources().getString(R.string.live_custom) + " " + mCustomSubBitrateValue;
				}
			}
		}
	}

	/**
	 * Called by the pop-up's Set button with the window, the channel and the edited CurStreamInfo.
	 */
	public interface OnCustomSetButtonClickListener {
		public void onCustomSetButtonClick(WindowStruct windowStruct, ChannelInfo channelInfo, CurStreamInfo curStreamInfo);
	}

	/**
	 * A single callback receives clicks from both the portrait preset buttons and the landscape
	 * toolbar's quality controls.
	 */
	public interface OnQualityButtonClickListener {
		public void onPortraitQualityButtonClickListener(View v);
	}
}
