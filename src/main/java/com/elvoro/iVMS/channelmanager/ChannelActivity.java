/*
 * Lets the user pick camera channels from an expandable list and hands the selection back to the
 * caller. The list shows saved favorites first and then devices. Selections are counted only on
 * device channels. Each toggle is copied onto every matching child (same device ID, channel type
 * and channel number) by bindChildClick. refreshSelectedList then rebuilds the selected list that
 * was obtained from GlobalAppManager. Leaving with the start button finishes with RESULT_OK, while
 * the back button or back key restores a backup taken in onCreate and finishes with
 * RESULT_CANCELED. The screen can also save the current selection as a named favorite, delete
 * favorites and devices on long press, and show first-use guide overlays whose dismissal is stored
 * in the "system_config" preferences.
 */
package com.elvoro.iVMS.channelmanager;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CheckBoxImageView;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.devicemanager.BuildDeviceDialog;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.devicemanager.OnDeleteDeviceListener;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ChannelActivity extends BaseActivity implements  OnListItemCheckBoxClickListener {
  public static String TAG = "ChannelActivity";
  private static final int DELETE_DEVICE = 1;
  private static final int DELETE_FAVORITE = 2;
  private static int FAVORITE_INPUTNAME;
  /**
   * Favorite groups in the same order as they appear at the head of mListData, so its size is also
   * the index of the first device group.
   */
  private ArrayList<ShowFavoriteInfo> mFavoriteListData;
  /**
   * Device groups in list order; every selection count and the rebuilt selected list are derived
   * from these children only, never from favorite children.
   */
  private ArrayList<ShowDeviceInfo> mDeviceListData;
  private ShowFavoriteInfo mDeleteShowFavorite;
  private FavoriteManager mFavoriteManager;
  private DeviceManager mDeviceManager;
  private SelectedChannelManager mSelectedChannelManager;
  /**
   * Selected list taken from GlobalAppManager in onCreate; refreshSelectedList clears and refills
   * it from the device children after every change.
   */
  private ArrayList<SelectedItemInfo> mSelectedList;
  /**
   * Copy of the selection as it was on entry, handed back to GlobalAppManager when the user
   * cancels; deletedDevice also prunes it so a cancelled exit cannot restore a removed device.
   */
  private ArrayList<SelectedItemInfo> mLastSelectedList;

  // 视图控件
  private int mExpandedGroupPosition = -1;
  /**
   * Adapter over mListData; mListData must be changed before notifyDataSetChanged is called, and
   * mExpandedGroupPosition (-1 when no group is open) keeps at most one group expanded.
   */
  private ChannelExpandableListAdapter mAdapter = null;
  /**
   * Group rows backing the list: all favorites first, then all devices, as built by initListData
   * and kept by doFavorite.
   */
  private List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();
  private ExpandableListView mListView;
  private Button mStartButton;
  private OnDeleteDeviceListener deleteDeviceListener;
  private AlertDialog mErrorDialog;

  // 新手导航
  private RelativeLayout mGuideCheckChannelLayout;
  private LinearLayout mGuideCheckButtonTop;
  private ImageView mGuideCheckButtonLeft;
  private ImageView mGuideCheckButtonRight;
  private FrameLayout mGuideCheckButtonBottom;
  private ImageView mGuideWordCheck;
  private RelativeLayout mGuideStartLiveFrame;
  private RelativeLayout mGuideStartLiveButtonTop;
  private ImageView mGuideStartLiveButtonLeft;
  private ImageView mGuideStartLiveButtonRight;
  private ImageView mGuideWordStart;
  
  private OnClickListener mGuideCheckListener;
  private OnClickListener mGuideStartLiveListener;
  /**
   * Both flags start true and are re-read from preferences when a guide is shown; once a guide is
   * hidden the flag turns false so the preference is written only once per screen.
   */
  private boolean mIsFirstCheckChannel = true;
  private boolean mIsFirstStartLive = true;
  

  /**
   * Allocates the lists that onCreate and initListData fill; the selected list itself is attached
   * later in onCreate.
   */
  public ChannelActivity() {
    super();
    mDeviceListData = new ArrayList<ShowDeviceInfo>();
    mFavoriteListData = new ArrayList<ShowFavoriteInfo>();
    mLastSelectedList = new ArrayList<SelectedItemInfo>();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.channel_activity);

    super.setToolbarVisible(false);
    super.setUnderBarVisible(true);
    super.getLeftButton().setVisibility(View.GONE);

    mFavoriteManager = GlobalAppManager.getInstance().getFavoriteManager();
    mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
    mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
    mSelectedList = GlobalAppManager.getInstance().getSelectedList();
    // Must run after mSelectedList is assigned and before any click can change it, so the backup
    // reflects the selection on entry.
    saveSelectedInfo();

    findViews();
    // initListData needs mAdapter from findViews and mSelectedList to mark which rows start
    // selected.
    initListData();
    setListener();
    upDateStartButton(); // 开始按钮初始化
    // The channel guide is only offered when there is at least one favorite or device to tap.
    if (mListData.size() > 0) {
      showGuideCheckChannel(); // 如果数据不空 提示新手该如何选择通道
    }

    createErrorDialog();
  }

  // 把上次选中的通道备份
  private void saveSelectedInfo() {
    // Each entry is cloned into a new SelectedItemInfo through cloneValue, so the backup holds its
    // own objects rather than the ones refreshSelectedList clears.
    mLastSelectedList.clear();
    for (SelectedItemInfo info : mSelectedList) {
      SelectedItemInfo selectedInfo = new SelectedItemInfo();
      info.cloneValue(selectedInfo);
      mLastSelectedList.add(selectedInfo);
    }
  }

  // 创建错误提示对话框
  private void createErrorDialog() {
    // The dialog is built once and reused; OnPositiveClickListener replaces its message with the
    // specific error before each show.
    String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
    Builder b = new AlertDialog.Builder(this);
    b.setTitle(R.string.hint);
    b.setMessage(tip);
    b.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Reopens the favorite-name dialog (id 0) so the user can correct the name after
        // dismissing the error.
        showDialog(0);
      }
    });
    mErrorDialog = b.create();
  }

  // 查找视图组件
  private void findViews() {
    findViewById(R.id.base_content).setBackgroundResource(R.drawable.list_view_bg);
    setTitle(R.string.channel_title);
    getRightButton().setBackgroundResource(R.drawable.channel_backbutton_selector);
    getRightButton().setText(R.string.back);
    getUnderBarRightButton().setBackgroundResource(R.drawable.underbar_favoritebutton_selector);
    getUnderBarRightButton().setText(R.string.favorite);
    mAdapter = new ChannelExpandableListAdapter(this, mListData);
    mAdapter.setOnListItemCheckBoxClickListener(this);
    mListView = (ExpandableListView) findViewById(R.id.channel_expandablelistview);
    mListView.setAdapter(mAdapter);
    mStartButton = super.getUnderBarCenterButton();

    // ////////////////////////// 新手导航
    mGuideCheckChannelLayout = (RelativeLayout) findViewById(R.id.guide_channel_frame);
    mGuideCheckButtonTop = (LinearLayout) findViewById(R.id.guide_channel_select_channel_button_top);
    mGuideCheckButtonLeft = (ImageView) findViewById(R.id.guide_channel_select_channel_button_left);
    mGuideCheckButtonRight = (ImageView) findViewById(R.id.guide_channel_select_channel_button_right);
    mGuideCheckButtonBottom = (FrameLayout) findViewById(R.id.guide_channel_select_channel_button_bottom);
    mGuideWordCheck = (ImageView) findViewById(R.id.guide_channel_word_check);
    mGuideStartLiveFrame = (RelativeLayout) findViewById(R.id.guide_start_live_frame);
    mGuideStartLiveButtonTop = (RelativeLayout) findViewById(R.id.guide_start_live_button_top);
    mGuideStartLiveButtonLeft = (ImageView) findViewById(R.id.guide_start_live_button_left);
    mGuideStartLiveButtonRight = (ImageView) findViewById(R.id.guide_start_live_button_right);
    mGuideWordStart = (ImageView) findViewById(R.id.guide_start_live_word_start);
  // 对于中文版和国际版，加载不同的图片
    String language = Locale.getDefault().getLanguage();
    
    // Only the language code is compared, so every "zh" locale gets the Chinese guide images and
    // every other locale gets the English ones.
    if("zh".equals(language)) {
      mGuideWordCheck.setBackgroundResource(R.drawable.guide2_1);
      mGuideWordStart.setBackgroundResource(R.drawable.guide2_2);
    } else {
      mGuideWordCheck.setBackgroundResource(R.drawable.en_guide2_1);
      mGuideWordStart.setBackgroundResource(R.drawable.en_guide2_2);
    }
    
    // The topmargin dimension is applied as a negative top margin, pulling the guide word image
    // upward by that amount; the value differs between the Chinese and English images.
    int marginTop = (int) getResources().getDimension(R.dimen.guide_check_channel_topmargin_zh);
    if(!"zh".equals(language)) {
     marginTop = (int) getResources().getDimension(R.dimen.guide_check_channel_topmargin_en);
    }
    
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGuideWordCheck.getLayoutParams();
    params.topMargin = -marginTop;
  }

  /**
   * 初始化列表中的数据，每个设备的通道信息初始化
   */
  private void initListData() {
    // Rebuilds every group from the global favorite and device lists, so expansion state and any
    // unsaved display objects are discarded; callers that need a consistent view collapse groups
    // afterwards.
    mListData.clear();
    mDeviceListData.clear();
    mFavoriteListData.clear();

    // Favorites are added before devices, which keeps the favorites-first order that doFavorite's
    // insert index depends on.
    Iterator<FavoriteInfo> favoriteInfoIterator = GlobalAppManager.getInstance().getFavoriteList().iterator();
    while (favoriteInfoIterator.hasNext()) {
      ShowFavoriteInfo showFavoriteInfo = createShowFavoriteData(favoriteInfoIterator.next());
      mListData.add(showFavoriteInfo);
      mFavoriteListData.add(showFavoriteInfo);
    }
    Iterator<DeviceInfo> deviceInfoIterator = GlobalAppManager.getInstance().getDeviceList().iterator();
    while (deviceInfoIterator.hasNext()) {
      ShowDeviceInfo showDeviceInfo = createShowDeviceData(deviceInfoIterator.next());
      mListData.add(showDeviceInfo);
      mDeviceListData.add(showDeviceInfo);
    }

    mAdapter.notifyDataSetChanged();
  }

  /**
   * 添加更改收藏后的 显示的数据处理
   * 
   * @param name 收藏名字
   * @param deviceListData 设备 下面包含了收藏的数据
   */
  private void doFavorite(String name, ArrayList<ShowDeviceInfo> deviceListData) {
    // The -1 ID is passed for a favorite not yet stored; the ID shown afterwards comes from
    // whatever favoriteInfo holds once addFavorite returns.
    FavoriteInfo favoriteInfo = new FavoriteInfo(-1, name);
    Vector<FavoriteItemInfo> favoriteItemVector = favoriteInfo.getFavoriteItemVector();
    favoriteItemVector.clear();

    // -------------------设置收藏的子项---------------------
    Iterator<ShowDeviceInfo> itGroup = deviceListData.iterator();
    while (itGroup.hasNext()) {
      ShowDeviceInfo showDeviceInfo = itGroup.next();
      List<ShowChildInfo> showChildInfoList = showDeviceInfo.getChild();
      Iterator<ShowChildInfo> itChild = showChildInfoList.iterator();
      while (itChild.hasNext()) {
        // Device children are always built as ShowChannelInfo by createShowDeviceData, which is
        // what makes this cast hold.
        ShowChannelInfo showChannelInfo = (ShowChannelInfo) itChild.next();
        if (showChannelInfo.isItemSelected()) {
          FavoriteItemInfo favoriteItemInfo = new FavoriteItemInfo(-1, showDeviceInfo.getDeviceID(), showChannelInfo.getChannelType(),
                  showChannelInfo.getChannelNo(), showDeviceInfo.getName(), showChannelInfo.getName());
          favoriteInfo.addFavoriteItem(favoriteItemInfo);
        }
      }
    }
    mFavoriteManager.addFavorite(favoriteInfo);

    // 显示数据
    ShowFavoriteInfo localShowFavoriteInfo = createShowFavoriteData(favoriteInfo);
    // Inserting at mFavoriteListData.size() before appending to it places the new favorite after
    // the last existing favorite and ahead of the first device; with 2 favorites it lands at index
    // 2.
    mListData.add(mFavoriteListData.size(), localShowFavoriteInfo);
    mFavoriteListData.add(localShowFavoriteInfo);
    mAdapter.notifyDataSetChanged();
    // 设置所有收藏属性为 折叠状态 ， 只有新增的设置为展开状态
    for (int i = 0; i < mListData.size(); i++) {
      // After the append, mFavoriteListData.size() - 1 equals the insert index used above, so only
      // the new favorite is expanded and recorded as the open group.
      if (i == (mFavoriteListData.size() - 1)) { // 如果是新添加的 ， 下标为mFavoriteListData.size()-1
        mListView.expandGroup(i);
        mExpandedGroupPosition = i;
      } else {
        mListView.collapseGroup(i);
      }
    }
  }

  /**
   * 删除设备的操作
   * 
   * @param deviceId 设备id
   */
  private void deletedDevice(long deviceId) {
    mDeviceManager.removeDevice(deviceId);
    // The device is removed from the live selection and, with the second call, from the entry
    // backup, so neither confirming nor cancelling can return its channels.
    mSelectedChannelManager.deleteDevice(deviceId);
    mSelectedChannelManager.deleteDevice(deviceId, mLastSelectedList);
    // 判断是否要清除普通回放中已选的item
    SelectedItemInfo item = GlobalAppManager.getInstance().getPlayBackSelectedItem();
    if (item != null) {
      if (item.getDeviceID() == deviceId) {
        GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
      }
    }
    // The list is rebuilt from scratch, and since group indexes shift after a removal all groups
    // are collapsed and the open-group index is reset.
    initListData();
    for (int i = 0; i < mListData.size(); i++) {
      mListView.collapseGroup(i);
    }
    mExpandedGroupPosition = -1;
    // 更新
    upDateStartButton();
  }

  /**
   * 设置事件监听
   */
  private void setListener() {
    // 完全返回
    super.getRightButton().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Cancelling discards every change made on this screen by handing the entry backup back to
        // GlobalAppManager.
        GlobalAppManager.getInstance().setSelectedList(mLastSelectedList);
        ChannelActivity.this.setResult(RESULT_CANCELED);
        ChannelActivity.this.finish();
      }
    });
    // 保存为收藏
    super.getUnderBarRightButton().setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The favorite count limit is checked before the selection, so a full favorite list
        // reports that error even when nothing is selected.
        if (GlobalAppManager.getInstance().getFavoriteList().size() >= FinalInfo.MAX_FAVORITE_COUNT) {
          String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
          CustomToast.makeText(ChannelActivity.this, tip, Toast.LENGTH_SHORT).show();
        } else {
          if (GlobalAppManager.getInstance().getSelectedList().size() == 0) {
            CustomToast.makeText(ChannelActivity.this, R.string.channel_no_selected, Toast.LENGTH_SHORT).show();
          }else {
            ChannelActivity.this.showDialog(0);
          }
        }
      }
    });
    // 对ExpandableListView组别的监听事件
    mListView.setOnGroupClickListener(new OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A device group with fewer than two channels (zero or one) is toggled as a checkbox
        // instead of being expanded; favorite groups always take the expand/collapse path.
        if (mListData.get(groupPosition).getChildSize() < 2 && mListData.get(groupPosition) instanceof ShowDeviceInfo) {
          ShowDeviceInfo showDeviceInfo = (ShowDeviceInfo) mListData.get(groupPosition);
          if (showDeviceInfo instanceof ShowDeviceInfo) {
            View childView = parent.findViewById(R.id.channel_listitem_state_imageview);
            CheckBoxImageView checkBoxImageView = (CheckBoxImageView) childView;
            // The current selection is mapped to a checkbox state and passed unchanged to
            // onCheckBoxClick, whose handlers treat ALL and SOME as "clear" and NO as "select", so
            // a tap inverts the state.
            if (showDeviceInfo.isAllSelected()) {
              checkBoxImageView.setCheckBoxType(CheckBoxImageView.ALL); // 全选
            } else if (showDeviceInfo.isHaveChannelSelected()) {
              checkBoxImageView.setCheckBoxType(CheckBoxImageView.SOME); // 部分选中
            } else {
              checkBoxImageView.setCheckBoxType(CheckBoxImageView.NO); // 未选
            }
            onCheckBoxClick(true, groupPosition, checkBoxImageView.getCheckBoxType());
          }
        } else if (-1 == mExpandedGroupPosition) { // 当前没有展开的group
          mListView.expandGroup(groupPosition); // 展开被单击的
          mListView.setSelectedGroup(groupPosition);// 将展开的Group置于列表顶端
          mExpandedGroupPosition = groupPosition;
        } else if (groupPosition == mExpandedGroupPosition) { // 单击已经展开的group
          mListView.collapseGroup(mExpandedGroupPosition); // 关闭被单击的group
          mExpandedGroupPosition = -1;
        } else { // 单击其他group
          mListView.collapseGroup(mExpandedGroupPosition); // 先关闭已展开的group
          mListView.expandGroup(groupPosition); // 展开被单击的
          mListView.setSelectedGroup(groupPosition);
          mExpandedGroupPosition = groupPosition;
        }
        // Returning true consumes the click so the list's own expand toggle does not undo the
        // state set above.
        return true;
      }
    });

    // 对ExpandableListView子项的监听事件
    mListView.setOnChildClickListener(new OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        ShowChildInfo showChildInfo = mListData.get(groupPosition).getChild().get(childPosition);
        // The cap counts device channels only; when it is reached a new selection is refused, but
        // an already selected child can still be cleared.
        if (calChannelCount() >= FinalInfo.MAX_SELECTED_COUNT) {
          if (!showChildInfo.isItemSelected()) {
            String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
            CustomToast.makeText(ChannelActivity.this, tip, Toast.LENGTH_SHORT).show();
            return false;
          }
        }
        // 通知它的Group父组件，因为它其他组同样有可能ItemSelected
        if (showChildInfo.isItemSelected()) {
          onCheckBoxClick(false, groupPosition, CheckBoxImageView.ALL);
        } else {
          onCheckBoxClick(false, groupPosition, CheckBoxImageView.NO);
        }

        // Toggle first, then copy the new state to matching children, then rebuild the selected
        // list, in that order, so the count and button label reflect every copy of the channel.
        showChildInfo.setItemSelected(!showChildInfo.isItemSelected()); // 选中的相反
        bindChildClick(showChildInfo);

        refreshSelectedList();
        upDateStartButton();
        mAdapter.notifyDataSetChanged();
        return false;
      }
    });

    // 子项长按删除监听
    mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isConsumed = false;
        // The adapter tags each row view with its kind and its data object; only device and
        // favorite rows offer deletion, and any other kind leaves the long press unconsumed.
        ChannelExpandableListAdapter.ITEM_ENUM tag = (ChannelExpandableListAdapter.ITEM_ENUM) view.getTag(R.id.channel_type_key);
        switch (tag) {
        case DEVICE:
          ShowDeviceInfo showDeviceInfo = (ShowDeviceInfo) view.getTag(R.id.channel_item_data_key);
          showDeleteDeviceDialog(showDeviceInfo);
          isConsumed = true;
          break;
        case FAVORITE:
          ShowFavoriteInfo showFavoriteInfo = (ShowFavoriteInfo) view.getTag(R.id.channel_item_data_key);
          showDeleteFavoriteDialog(showFavoriteInfo);
          isConsumed = true;
          break;
        default:
          isConsumed = false;
          break;
        }
        return isConsumed;
      }
    });

    // 开始预览
    super.getUnderBarCenterButton().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // An empty selection blocks leaving with RESULT_OK, so the caller only receives a
        // confirmed result when at least one channel is selected.
        if (GlobalAppManager.getInstance().getSelectedList().size() == 0) {
          CustomToast.makeText(ChannelActivity.this, R.string.channel_no_selected, Toast.LENGTH_SHORT).show();
          return;
        }
        hideGuideStartLiveFrame(); // 隐藏新手了
        
        // -------------------完成返回---------------------
          setResult(RESULT_OK);
          ChannelActivity.this.finish();
      }
    });

    // 删除设备的监听
    deleteDeviceListener = new OnDeleteDeviceListener() {

      @Override
      public void onDevice(long deviceId) {

        deletedDevice(deviceId);
      }

    };
    Iterator<DeviceInfo> deviceInfoIterator = GlobalAppManager.getInstance().getDeviceList().iterator();
    while (deviceInfoIterator.hasNext()) {
      DeviceInfo deviceInfo = deviceInfoIterator.next();
      // Each device gets a listener that rebuilds the list when channel names change; onDestroy
      // clears these listeners so the devices stop holding this screen.
      deviceInfo.setOnUpdateChannelNameListener(new DeviceInfo.OnUpdateChannelNameListener() {

        @Override
        public void onUpdateChannelName() {
          // The rebuild is posted to the main looper so initListData and the adapter notification
          // run on the UI thread whichever thread reports the change.
          Handler handler = new Handler(getMainLooper());
          handler.post(new Runnable() {

            @Override
            public void run() {
              initListData();
            }
          });
        }
      });
    }

    // ///////////////////////////////// 新手导航向导
    mGuideCheckListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        hideGuideCheckChannel();
      }
    };
    // All four areas around the highlighted control share one listener, so a tap on any of them
    // dismisses the channel guide.
    mGuideCheckButtonTop.setOnClickListener(mGuideCheckListener);
    mGuideCheckButtonLeft.setOnClickListener(mGuideCheckListener);
    mGuideCheckButtonRight.setOnClickListener(mGuideCheckListener);
    mGuideCheckButtonBottom.setOnClickListener(mGuideCheckListener);

    mGuideStartLiveListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        hideGuideStartLiveFrame();
      }
    };
    mGuideStartLiveButtonTop.setOnClickListener(mGuideStartLiveListener);
    mGuideStartLiveButtonLeft.setOnClickListener(mGuideStartLiveListener);
    mGuideStartLiveButtonRight.setOnClickListener(mGuideStartLiveListener);
  }

  private void showDeleteDeviceDialog(ShowDeviceInfo showDeviceInfo) {

    // BuildDeviceDialog receives deleteDeviceListener, whose onDevice runs deletedDevice with the
    // given ID.
    Dialog deviceDialog = BuildDeviceDialog.buildDeleteDeviceDialog(deleteDeviceListener, this, showDeviceInfo.getName(), showDeviceInfo.getDeviceID());
    deviceDialog.show();

  }

  private void showDeleteFavoriteDialog(ShowFavoriteInfo showFavoriteInfo) {
    // The chosen favorite is kept in a field, and the dialog's confirm button also captures it
    // directly.
    mDeleteShowFavorite = showFavoriteInfo;
    Dialog favoriteDialog = buildDeleteFavoriteDialog(this, mDeleteShowFavorite);
    favoriteDialog.show();
  }

  @Override
  public void onCheckBoxClick(boolean isParent, int groupPosition, int checkButtonType) {
    if (isParent) {
      ShowGroupInfo groupInfo = mListData.get(groupPosition);
      int checkedChannelCount = calChannelCount();
      // 该组没有已选通道时，检查已选通道总数是否超出限制
      if (!groupInfo.isHaveChannelSelected() && checkedChannelCount >= 32) {
        String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
        CustomToast.makeText(ChannelActivity.this, tip, Toast.LENGTH_SHORT).show();
        return;
      } else if (!groupInfo.isHaveChannelSelected() && checkedChannelCount + groupInfo.getChildSize() > FinalInfo.MAX_SELECTED_COUNT) {
        String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_SELECTED_MAX);
        CustomToast.makeText(ChannelActivity.this, tip, Toast.LENGTH_SHORT).show();
      }

      if (groupInfo instanceof ShowFavoriteInfo) {
        clickFavorite((ShowFavoriteInfo) groupInfo, checkButtonType);
      } else if (groupInfo instanceof ShowDeviceInfo) {
        clickDevice((ShowDeviceInfo) groupInfo, checkButtonType);
      }
    }
    // ////////////////////////////// 隐藏新手导航 ////////////////////////////
    hideGuideCheckChannel();
    // 显示新手指南
    showGuideStartLiveFrame();
  }

  private void clickDevice(ShowDeviceInfo deviceInfo, int checkButtonType) {
    switch (checkButtonType) {
    // SOME and ALL both clear every selected channel of the device, so tapping a partly selected
    // device empties it rather than filling it.
    case CheckBoxImageView.SOME: // 部分选中
    case CheckBoxImageView.ALL: // 取消全选
      for (ShowChildInfo childInfo : deviceInfo.getChild()) {
        if (childInfo.isItemSelected()) {
          childInfo.setItemSelected(false);
          bindChildClick(childInfo); // 绑定
        }
      }
      refreshSelectedList();
      upDateStartButton();
      mAdapter.notifyDataSetChanged();
      break;
    // 不管设备选中多少子项，用户选中此按钮，该设备中所有子项全部被选中
    case CheckBoxImageView.NO: // 全选
      // The quota excludes this device's own channels, so reselecting a device counts only what
      // the other devices already use.
      int checkedChannelCountOtherGroup = calChannelCountExcept(deviceInfo); // 获得其他组已选的数量
      int latestChannelCount = FinalInfo.MAX_SELECTED_COUNT - checkedChannelCountOtherGroup; // 允许的通道数
      int deviceChildCount = deviceInfo.getChildSize();
      int checkChannelCount = 0;
      // Takes the smaller of quota and channel count; for example with a limit of 16, 10 channels
      // chosen elsewhere and 8 on this device, the quota is 6 and only the first 6 channels are
      // selected. A zero or negative quota selects nothing.
      if (latestChannelCount > deviceChildCount) {
        checkChannelCount = deviceChildCount;
      } else {
        checkChannelCount = latestChannelCount;
      }
      for (int i = 0; i < checkChannelCount; i++) {// 只选中N个
        ShowChildInfo showChannelInfo = deviceInfo.getChild().get(i);
        showChannelInfo.setItemSelected(true);
        bindChildClick(showChannelInfo); // 绑定
      }
      refreshSelectedList();
      upDateStartButton();
      mAdapter.notifyDataSetChanged();
      break;
    }
  }

  // 绑定子项点击 同步其它地方子项状态
  private void bindChildClick(ShowChildInfo showChildInfoBase) {
    // Matches by device ID, channel type and channel number, so the same camera shown under a
    // device and under any favorite stays in step; the clicked object itself is skipped.
    for (ShowGroupInfo groupInfo : mListData) {
      for (ShowChildInfo childInfo : groupInfo.getChild()) {
        if (childInfo == showChildInfoBase) {
          continue;
        }
        if (childInfo.getDeviceID() == showChildInfoBase.getDeviceID() && childInfo.getChannelType() == showChildInfoBase.getChannelType()
                && childInfo.getChannelNo() == showChildInfoBase.getChannelNo()) {
          childInfo.setItemSelected(showChildInfoBase.isItemSelected());
        }
      }
    }
  }

  private void clickFavorite(ShowFavoriteInfo favoriteInfo, int checkButtonType) {
    switch (checkButtonType) {
    case CheckBoxImageView.SOME: // 部分选中
    case CheckBoxImageView.ALL: // 取消全选
      // Clearing a favorite also clears the matching device channels through bindChildClick, which
      // removes them from the rebuilt selected list.
      for (ShowChildInfo childInfo : favoriteInfo.getChild()) {
        if (childInfo.isItemSelected()) {
          childInfo.setItemSelected(false);
          bindChildClick(childInfo);
        }
      }
      refreshSelectedList();
      upDateStartButton();
      mAdapter.notifyDataSetChanged();
      break;
    // 选中收藏时，最终选中通道数不超过16，超出的通道不被选中
    case CheckBoxImageView.NO: // 全选
      // Unlike clickDevice, the quota here subtracts every selected device channel, including any
      // that this favorite's items point to.
      int checkedChannelCount = calChannelCount();
      int latestChannelCount = FinalInfo.MAX_SELECTED_COUNT - checkedChannelCount;
      int checkChannelCount = 0;
      int deviceChildCount = favoriteInfo.getChildSize();
      if (latestChannelCount > deviceChildCount) {
        checkChannelCount = deviceChildCount;
      } else {
        checkChannelCount = latestChannelCount;
      }
      // Items are taken in favorite order, so when the quota is short the later items stay
      // unselected.
      for (int i = 0; i < checkChannelCount; i++) {
        ShowChildInfo showFavoriteItemInfo = favoriteInfo.getChild().get(i);
        showFavoriteItemInfo.setItemSelected(true);
        bindChildClick(showFavoriteItemInfo);
      }
      refreshSelectedList();
      upDateStartButton();
      mAdapter.notifyDataSetChanged();
      break;
    }
  }

  private Dialog buildFavoriteDialog(Context context) {
    final AlertDialog.Builder builder;
    LayoutInflater inflate = LayoutInflater.from(context);
    // Inflated without a parent; the managed dialog built from it is reused by showDialog, which
    // is why the name field is cleared on cancel and after saving.
    View addFavorite = inflate.inflate(R.layout.channel_favorite_inputedit, null);
    final EditText favoriteName = (EditText) addFavorite.findViewById(R.id.channel_favorite_nameedit);

    builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.channel_favorite_name);
    builder.setView(addFavorite);
    builder.setPositiveButton(R.string.ok, new OnPositiveClickListener(favoriteName));
    builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        favoriteName.setText("");
      }
    });
    return builder.create();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Every dialog id produces the favorite-name dialog; the code only ever requests id 0.
    return buildFavoriteDialog(this);
  }

  private class OnPositiveClickListener implements android.content.DialogInterface.OnClickListener {
    private EditText mFavoriteEditText;

    public OnPositiveClickListener(EditText favoriteEditText) {
      super();
      mFavoriteEditText = favoriteEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { // 点击了确定 弹出对话框

      boolean channelHaveSelected = false;
      // The name is rejected when it is empty after trimming, while the existence check and the
      // stored name below use the untrimmed text.
      if (mFavoriteEditText.getText() == null || "".equals(mFavoriteEditText.getText().toString().trim())) {
        String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_NULL);
        mErrorDialog.setMessage(tip);
        mErrorDialog.show();
        return;
      }
      if (mFavoriteManager.favoriteExist(mFavoriteEditText.getText().toString())) {
        String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_EXIST);
        mErrorDialog.setMessage(tip);
        mErrorDialog.show();
        return;
      }
      // 检查是否有已选通道
      for (ShowDeviceInfo d : mDeviceListData) {

        for (ShowChildInfo c : d.getChild()) {
          if (c.isItemSelected()) {
            channelHaveSelected = true;
            break;
          }
        }
      }

      if (!channelHaveSelected) {// 全都没有选中
        String tip = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_FAVORITE_NO_SELECTED_CHANNEL);
        CustomToast.makeText(ChannelActivity.this, tip, Toast.LENGTH_SHORT).show();
        return;
      }
      // 存数据
      doFavorite(mFavoriteEditText.getText().toString(), mDeviceListData);

      mFavoriteEditText.setText("");
    }

  }

  private Dialog buildDeleteFavoriteDialog(Context context, final ShowFavoriteInfo favorite) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.hint);

    // The message reads as the delete_favorite string, then ": ", the favorite's name and "?".
    StringBuilder msg = new StringBuilder();
    String messageView = context.getResources().getString(R.string.delete_favorite);
    msg.append(messageView);
    msg.append(": ");
    msg.append(favorite.getName());
    msg.append("?");
    builder.setMessage(msg.toString());

    builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteFavorite(favorite);
      }
    });
    builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    return builder.create();
  }

  // 更新选中的列表
  private void refreshSelectedList() {
    // The selected list is rebuilt from device children only, so each selected channel appears
    // once even when it also sits in one or more favorites.
    mSelectedList.clear();
    for (ShowDeviceInfo deviceInfo : mDeviceListData) {
      for (ShowChildInfo channelInfo : deviceInfo.getChild()) {
        if (channelInfo.isItemSelected()) {
          SelectedItemInfo itemInfo = new SelectedItemInfo(channelInfo.getDeviceID(), channelInfo.getChannelType(), channelInfo.getChannelNo());
          mSelectedList.add(itemInfo);
        }
      }

    }

  }

  // 计算所有设备中已选通道的总数
  private int calChannelCount() {
    // Counts selected device channels; favorite items are not counted because they mirror device
    // channels and would count the same channel twice.
    int checkedChannelCount = 0;
    for (ShowDeviceInfo deviceInfo : mDeviceListData) {
      for (ShowChildInfo channelInfo : deviceInfo.getChild()) {
        if (channelInfo.isItemSelected()) {
          checkedChannelCount++;
        }
      }
    }
    return checkedChannelCount;
  }

  // 获得除该设备以外已选中的通道数量
  private int calChannelCountExcept(ShowDeviceInfo exceptDeviceInfo) {
    int checkedChannelCountExceptGroup = 0;
    for (ShowDeviceInfo deviceInfo : mDeviceListData) {
      for (ShowChildInfo channelInfo : deviceInfo.getChild()) {
        // Every child of a device carries that device's ID, so this skips all channels of the
        // given device.
        if (channelInfo.getDeviceID() == exceptDeviceInfo.getDeviceID()) { // 排除该组
          continue;
        }
        if (channelInfo.isItemSelected()) {
          checkedChannelCountExceptGroup++;
        }
      }
    }
    return checkedChannelCountExceptGroup;
  }

  private ShowDeviceInfo createShowDeviceData(DeviceInfo deviceInfo) {
    ArrayList<ShowChildInfo> childList = new ArrayList<ShowChildInfo>();
    Iterator<ChannelInfo> it = deviceInfo.getChannelList().iterator();
    while (it.hasNext()) {
      ChannelInfo channelInfo = it.next();
      // The display name comes from ChannelInfo.getChannelName, which is given the channel type,
      // the stored name and whether the name was updated.
      ShowChannelInfo showChildInfoTemp = new ShowChannelInfo(deviceInfo.getID(), channelInfo.getChannelType(), channelInfo.getChannelNo(),
              ChannelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(), channelInfo.isNameUpdated()));
      // Initial selection is taken from mSelectedList, so a rebuild by initListData keeps whatever
      // was selected before it.
      boolean isSelected = checkChannelSelected(showChildInfoTemp);
      showChildInfoTemp.setItemSelected(isSelected);
      childList.add(showChildInfoTemp);
    }
    return new ShowDeviceInfo(deviceInfo.getID(), deviceInfo.getName(), childList, FinalInfo.GROUPTYPE.DEVICE, deviceInfo.isOnLine());
  }

  // 根据设备相关信息是否已经被选中，来更新显示界面
  private ShowFavoriteInfo createShowFavoriteData(FavoriteInfo favoriteInfo) {
    ArrayList<ShowChildInfo> childList = new ArrayList<ShowChildInfo>();
    Iterator<FavoriteItemInfo> it = favoriteInfo.getFavoriteItemVector().iterator();
    while (it.hasNext()) {
      FavoriteItemInfo favoriteItemInfo = it.next();
      ShowFavoriteItemInfo showFavoriteItemInfo = new ShowFavoriteItemInfo(favoriteItemInfo.getFavoriteID(), favoriteItemInfo.getDeviceID(),
              favoriteItemInfo.getChannelType(), favoriteItemInfo.getChannelNo(), favoriteItemInfo.getDeviceName(), favoriteItemInfo.getChannelName());
      boolean isSelected = checkChannelSelected(showFavoriteItemInfo);
      showFavoriteItemInfo.setItemSelected(isSelected);
      childList.add(showFavoriteItemInfo);
    }

    return new ShowFavoriteInfo(favoriteInfo.getID(), favoriteInfo.getName(), childList, FinalInfo.GROUPTYPE.FAVORITE);
  }

  /**
   * Linear scan over the selected list matching device ID, channel type and channel number; the
   * loop does not stop early, and the result is true if any entry matches.
   */
  private boolean checkChannelSelected(ShowChildInfo showChildInfo) {
    boolean isExist = false;
    for (SelectedItemInfo selectedInfo : mSelectedList) {
      if (showChildInfo.getDeviceID() == selectedInfo.getDeviceID() && showChildInfo.getChannelType() == selectedInfo.getChannelType()
              && showChildInfo.getChannelNo() == selectedInfo.getChannelNo()) {
        isExist = true;
      }
    }
    return isExist;
  }

  /**
   * 删除收藏
   */
  private void deleteFavorite(ShowFavoriteInfo showFavoriteInfo) {
    // Removes the favorite from storage by ID and then the same display object from both lists,
    // after which all groups are collapsed because indexes have shifted.
    mFavoriteManager.removeFavorite(showFavoriteInfo.getFavoriteID());
    mListData.remove(showFavoriteInfo);
    mFavoriteListData.remove(showFavoriteInfo);
    mAdapter.notifyDataSetChanged();

    for (int i = 0; i < mListData.size(); i++) {
      mListView.collapseGroup(i);
    }
    mExpandedGroupPosition = -1;

  }

  // 更新开始预览的按钮值（其中数量根据已选的动态改变）
  public void upDateStartButton() {
    // The label is the start-live text followed by the selection size in brackets, for example
    // three selected channels gives the text followed by "(3)".
    StringBuffer sb = new StringBuffer();
    sb.append(getResources().getString(R.string.channel_start_live));
    sb.append("(");
    sb.append(GlobalAppManager.getInstance().getSelectedList().size());
    sb.append(")");
    mStartButton.setText(sb.toString());

  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean b = true;
    // Handles the back key on release the same way as the back button: restore the entry backup,
    // report RESULT_CANCELED and finish.
    if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
      GlobalAppManager.getInstance().setSelectedList(mLastSelectedList);
      ChannelActivity.this.setResult(RESULT_CANCELED);
      ChannelActivity.this.finish();
    } else {
      b = super.onKeyUp(keyCode, event);
    }
    return b;
  }

  //隐藏第一次加载引导页
  private void hideGuideCheckChannel() {
    // Writes check_channel as false with commit, so showGuideCheckChannel will not show this guide
    // again on later visits.
    if(mIsFirstCheckChannel) {
      SharedPreferences preferences = getSharedPreferences("system_config", MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("check_channel", false);
      editor.commit();
      mGuideCheckChannelLayout.setVisibility(View.INVISIBLE);
      mIsFirstCheckChannel = false;
    }
  }
  
  //隐藏第一次加载引导页
  private void hideGuideStartLiveFrame() {
    // Writes start_live as false with commit, so showGuideStartLiveFrame will not show this guide
    // again on later visits.
    if(mIsFirstStartLive) {
      SharedPreferences preferences = getSharedPreferences("system_config", MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("start_live", false);
      editor.commit();
      mIsFirstStartLive = false;
      mGuideStartLiveFrame.setVisibility(View.INVISIBLE);
    }
  }

  //显示指导点击按钮布局
  private void showGuideCheckChannel() {
    SharedPreferences preferences = getSharedPreferences("system_config", MODE_PRIVATE);
    // A missing key defaults to true, so the guide appears until hideGuideCheckChannel first
    // writes false.
    mIsFirstCheckChannel = preferences.getBoolean("check_channel", true);
    if(mIsFirstCheckChannel) {
      mGuideCheckChannelLayout.setVisibility(View.VISIBLE);
    }
  }
  
  //显示指导点击按钮布局
  private void showGuideStartLiveFrame() {
    SharedPreferences preferences = getSharedPreferences("system_config", MODE_PRIVATE);
    // Re-read on each call, so once hideGuideStartLiveFrame has written false this guide stays
    // hidden.
    mIsFirstStartLive = preferences.getBoolean("start_live", true);
    if(mIsFirstStartLive) {
      mGuideStartLiveFrame.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    for (DeviceInfo deviceInfo : GlobalAppManager.getInstance().getDeviceList()) {
      deviceInfo.setOnUpdateChannelNameListener(null);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Runs on every stop, including when the screen finishes with either result.
    mSelectedChannelManager.reCreateAllSelected(true);
  }
}
