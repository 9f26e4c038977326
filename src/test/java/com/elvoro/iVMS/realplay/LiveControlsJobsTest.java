package com.elvoro.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.AlarmScrollBar;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.component.Toolbar;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

/**
 * Live view's device controls (jobs 20-23): PTZ, quality, two-way talk and alarm outputs, run on
 * the playing windows of simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsJobsTest {

	private static final String DVR = "8000,admin,12345", NVR = "8001,admin,nvr54321", IPC = "8002,operator,cam2024";
	/** The simulated channels' compression settings when the process starts: main, then sub stream. */
	private static final int[] FIRST_COMPRESSION = {19, 12, 23, 1, 7, 13};

	private ActivityController<RealPlayActivity> mController;
	private ShadowAudioTrack.OnAudioDataWrittenListener mSpeaker;
	private RealPlayActivity mLive;
	private final List<String> mDevices = new ArrayList<String>();
	/** Devices whose channel 1 the test sets the quality of, back to FIRST_COMPRESSION at the end. */
	private final List<String> mCompressed = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		if (mController != null) {
			TestApp.closeLive(mController);
			GlobalAppManager.getInstance().getDbEngine().closeDB();
		}
		// This first cleanup ends what the closed live view left with the SDK, so the restore
		// below starts from fresh logins of its own.
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		ShadowAudioRecord.clearSource();
		if (mSpeaker != null) {
			ShadowAudioTrack.removeAudioDataListener(mSpeaker);
		}
		// the simulated devices keep their settings for the process: put back what the tests changed
		for (String device : mDevices) {
			NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
			int uid = HCNetSDK.getInstance().NET_DVR_Login_V30("127.0.0.1", port(device), field(device, 1),
					field(device, 2), info);
			// The login fills byAlarmOutPortNum, so every output of the device is switched back
			// off, not only the ones a test touched.
			for (int i = 0; i < info.byAlarmOutPortNum; i++) {
				HCNetSDK.getInstance().NET_DVR_SetAlarmOut(uid, i, 0);
			}
			HCNetSDK.getInstance().NET_DVR_Logout_V30(uid);
		}
		for (String device : mCompressed) {
			// Channel 1 goes back to FIRST_COMPRESSION, since the simulated devices keep it for
			// the process.
			setCompression(device, 1, FIRST_COMPRESSION);
		}
		// A second cleanup ends the logins the restore itself made.
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}

	/**
	 * Job 20 from the toolbar: PTZ opens its bar and takes the 2x2 view to 1x1; a drag on the video
	 * sends the direction's start and stop, a pinch zooms, the zoom, focus and iris panels' + and -
	 * send while held, auto scan toggles, a preset is set and called; closing PTZ brings the 2x2 view back.
	 */
	@Test
	public void ptzMovesTheWindowsCamera() throws Exception {
		addDevice(DVR, 0, 1, 2, 3);
		startLive();
		waitPlaying(4);
		LiveViewGroup group = (LiveViewGroup) mLive.findViewById(R.id.liveview_liveviewgroup);
		assertTrue(group.isManyMode());
		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		frames(100);
		assertTrue(mLive.findViewById(R.id.ptz_frame).isShown());
		assertFalse(group.isManyMode());
		View video = window(0).getPlayViewItemContainer().getPTZControlFrame();
		assertTrue(video.isShown());
		int sent = ptzLog(DVR, 1).size();

		float[] c = center(video);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0] - 60, c[1]);
		sent = expectPTZ(DVR, 1, sent, "ptz 23 0 4");
		// The drag is held 250 ms of real time so its stop goes on release; a quicker drag's stop
		// is held back about a second, as ptzKeepsItsRulesAndReportsDeviceErrors checks.
		Thread.sleep(250);
		touch(MotionEvent.ACTION_UP, c[0] - 60, c[1]);
		sent = expectPTZ(DVR, 1, sent, "ptz 23 1 4");

		pinch(c, 20, 100);
		sent = expectPTZ(DVR, 1, sent, "ptz 11 0 4");
		// A pinch's zoom stops a second after the fingers lift, so the clock is moved on by that
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sent = expectPTZ(DVR, 1, sent, "ptz 11 1 4");

		// zoom, focus and iris panels: + and - send while held
		int[][] panels = {
			{R.id.ptz_focal_length, R.id.ptz_pop_focal_length_add, 11, R.id.ptz_pop_focal_length_subtract, 12},
			{R.id.ptz_focus, R.id.ptz_pop_focus_add, 13, R.id.ptz_pop_focus_subtract, 14},
			{R.id.ptz_aperture, R.id.ptz_pop_aperture_add, 15, R.id.ptz_pop_aperture_subtract, 16}};
		for (int[] panel : panels) {
			mLive.findViewById(panel[0]).performClick();
			frames(50);
			for (int i = 1; i < panel.length; i += 2) {
				float[] button = center(mLive.findViewById(panel[i]));
				touch(MotionEvent.ACTION_DOWN, button[0], button[1]);
				sent = expectPTZ(DVR, 1, sent, "ptz " + panel[i + 1] + " 0 4");
				touch(MotionEvent.ACTION_UP, button[0], button[1]);
				sent = expectPTZ(DVR, 1, sent, "ptz " + panel[i + 1] + " 1 4");
			}
			mLive.findViewById(panel[0]).performClick();
		}

		View auto = mLive.findViewById(R.id.ptz_auto);
		auto.performClick();
		sent = expectPTZ(DVR, 1, sent, "ptz 29 0 4");
		waitSelected(auto, true);
		auto.performClick();
		sent = expectPTZ(DVR, 1, sent, "ptz 29 1 4");
		waitSelected(auto, false);

		mLive.findViewById(R.id.ptz_preset_point).performClick();
		((EditText) mLive.findViewById(R.id.ptz_pop_preset_edit)).setText("256");
		mLive.findViewById(R.id.ptz_pop_preset_set).performClick();
		sent = expectPTZ(DVR, 1, sent, "preset 8 256");
		mLive.findViewById(R.id.ptz_pop_preset_get).performClick();
		expectPTZ(DVR, 1, sent, "preset 39 256");

		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		assertFalse(mLive.findViewById(R.id.ptz_frame).isShown());
		assertTrue(group.isManyMode());
		waitPlaying(4);
	}

	/** A press on the zoom panel's + that the system cancels (not released) stops the zoom as a release does. */
	@Test
	public void ptzPressCancelledBySystemStopsTheCamera() throws Exception {
		addDevice(DVR, 0);
		startLive();
		waitPlaying(1);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		frames(100);
		mLive.findViewById(R.id.ptz_focal_length).performClick();
		frames(50);
		int sent = ptzLog(DVR, 1).size();
		float[] button = center(mLive.findViewById(R.id.ptz_pop_focal_length_add));
		touch(MotionEvent.ACTION_DOWN, button[0], button[1]);
		sent = expectPTZ(DVR, 1, sent, "ptz 11 0 4");
		touch(MotionEvent.ACTION_CANCEL, button[0], button[1]);
		expectPTZ(DVR, 1, sent, "ptz 11 1 4");
	}

	/** A pinch the system cancels zooms nothing; the tap after it is a tap, and a pinch then zooms. */
	@Test
	public void aCancelledPinchLeavesTheNextTapATap() throws Exception {
		addDevice(DVR, 0);
		startLive();
		waitPlaying(1);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		frames(100);
		float[] c = center(window(0).getPlayViewItemContainer().getPTZControlFrame());
		int sent = ptzLog(DVR, 1).size();
		long down = SystemClock.uptimeMillis();
		dispatch(event(down, MotionEvent.ACTION_DOWN, c, 20));
		dispatch(event(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c, 20, 20));
		dispatch(event(down, MotionEvent.ACTION_MOVE, c, 100, 100));
		dispatch(event(down, MotionEvent.ACTION_CANCEL, c, 100, 100));
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
		// With no commands this asserts that the tap sent nothing.
		sent = expectPTZ(DVR, 1, sent);
		pinch(c, 20, 100);
		expectPTZ(DVR, 1, sent, "ptz 11 0 4");
	}

	/**
	 * PTZ's rules and errors: a preset outside 1..256 (or none) gives the range text and sends
	 * nothing, one the device doesn't hold gives its error; a drag first stops auto scan; a quick
	 * drag's stop goes a second later; a channel without PTZ (the zero channel) gives the device's error.
	 */
	@Test
	public void ptzKeepsItsRulesAndReportsDeviceErrors() throws Exception {
		addDevice(DVR, 0, 6);
		startLive();
		waitPlaying(2);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		frames(100);
		int sent = ptzLog(DVR, 1).size();
		mLive.findViewById(R.id.ptz_preset_point).performClick();
		EditText preset = (EditText) mLive.findViewById(R.id.ptz_pop_preset_edit);
		// The empty text, 0 and 257 all lie outside 1..256; each must give the range text.
		for (String index : new String[] {"", "0", "257"}) {
			ShadowToast.reset();
			preset.setText(index);
			mLive.findViewById(R.id.ptz_pop_preset_set).performClick();
			assertEquals(mLive.getString(R.string.ptz_preset_range), ShadowToast.getTextOfLatestToast());
		}
		preset.setText("17");
		mLive.findViewById(R.id.ptz_pop_preset_get).performClick();
		// Preset 17 isn't held by the device. The error comes back and the log gains nothing.
		waitToast(mLive.getString(R.string.sdk_paraminvilid_err));
		sent = expectPTZ(DVR, 1, sent);
		// A second click closes the preset panel.
		mLive.findViewById(R.id.ptz_preset_point).performClick();

		mLive.findViewById(R.id.ptz_auto).performClick();
		sent = expectPTZ(DVR, 1, sent, "ptz 29 0 4");
		waitSelected(mLive.findViewById(R.id.ptz_auto), true);
		frames(100);
		float[] c = center(window(0).getPlayViewItemContainer().getPTZControlFrame());
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0], c[1] + 60);
		// The drag first stops auto scan, then starts moving down; expectPTZ takes them in any
		// order.
		sent = expectPTZ(DVR, 1, sent, "ptz 29 1 4", "ptz 22 0 4");
		waitSelected(mLive.findViewById(R.id.ptz_auto), false);
		touch(MotionEvent.ACTION_UP, c[0], c[1] + 60);
		// 1100 ms covers the one-second delay on a drag's stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		sent = expectPTZ(DVR, 1, sent, "ptz 22 1 4");

		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0] + 60, c[1]);
		touch(MotionEvent.ACTION_UP, c[0] + 60, c[1]);
		sent = expectPTZ(DVR, 1, sent, "ptz 24 0 4");
		// 900 ms after a quick drag's release the stop hasn't gone yet; 200 ms more, past the
		// second, it has.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		sent = expectPTZ(DVR, 1, sent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		expectPTZ(DVR, 1, sent, "ptz 24 1 4");

		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		// Window 1 plays the zero channel (channel index 6), which has no PTZ. PTZ is closed and
		// reopened so it acts on that window.
		select(1);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.PTZ).performClick();
		ShadowToast.reset();
		mLive.findViewById(R.id.ptz_auto).performClick();
		waitToast(mLive.getString(R.string.sdk_dvrnosupport_err));
		assertFalse(mLive.findViewById(R.id.ptz_auto).isSelected());
	}

	/**
	 * Job 21 from the toolbar: the panel enables the channel's levels and marks the current one;
	 * balance, clear and fluent write their presets to the device and name the level in the
	 * window's text, live restarting on the other stream; a custom main stream chosen in the list is
	 * written and read back.
	 */
	@Test
	public void qualityLevelsAreWrittenToTheDevice() throws Exception {
		startCompression(DVR);
		addDevice(DVR, 0);
		startLive();
		waitPlaying(1);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.QUALITY).performClick();
		TestApp.idle(500);
		assertTrue(mLive.findViewById(R.id.quality_frame).isShown());
		// The first argument is the marked level and the rest are the enabled ones; the settings
		// at start are marked custom.
		assertQualityButtons(CUSTOM, CLEAR, BALANCE, FLUENT, CUSTOM);
		// The sub stream plays at first. Balance keeps it, so the width must stay the same.
		int subWidth = pictureWidth(0);

		mLive.findViewById(R.id.quality_balance_button).performClick();
		waitInfo(0, R.string.live_balance);
		int[] balance = compression(DVR, 1);
		// Balance keeps the main stream's three values and changes only the sub stream's.
		assertEquals(Arrays.toString(Arrays.copyOf(FIRST_COMPRESSION, 3)), Arrays.toString(Arrays.copyOf(balance, 3)));
		assertFalse(Arrays.equals(FIRST_COMPRESSION, balance));
		assertEquals(subWidth, pictureWidth(0));
		assertQualityButtons(BALANCE, CLEAR, BALANCE, FLUENT, CUSTOM);

		mLive.findViewById(R.id.quality_clear_button).performClick();
		waitInfo(0, R.string.live_clear);
		int[] clear = compression(DVR, 1);
		assertFalse(Arrays.equals(balance, clear));
		// Clear plays the main stream, so the picture takes the main resolution's width.
		assertEquals(widthOf(clear[0]), pictureWidth(0));

		mLive.findViewById(R.id.quality_fluent_button).performClick();
		waitInfo(0, R.string.live_fluent);
		int[] fluent = compression(DVR, 1);
		assertFalse(Arrays.equals(clear, fluent));
		// Fluent plays the sub stream, so the width follows the sub resolution at index 3.
		assertEquals(widthOf(fluent[3]), pictureWidth(0));
		assertQualityButtons(FLUENT, CLEAR, BALANCE, FLUENT, CUSTOM);

		mLive.findViewById(R.id.quality_custom_button).performClick();
		ExpandableListView list = (ExpandableListView) mLive.findViewById(R.id.quality_custom_expandablelistview);
		assertTrue(list.isShown());
		assertEquals(mLive.getString(R.string.sub_stream), groupValue(list, 0));
		pick(list, 0, 0);
		pick(list, 1, 2);
		pick(list, 2, 5);
		pick(list, 3, 1);
		List<String> chosen = Arrays.asList(groupValue(list, 0), groupValue(list, 1), groupValue(list, 2), groupValue(list, 3));
		assertEquals(Arrays.asList(mLive.getString(R.string.main_stream), "1920*1080", "10", "1280K"), chosen);
		mLive.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		waitInfo(0, R.string.live_custom);
		// These are the three main-stream values the device holds for the choice picked above.
		assertEquals("[27, 5, 20]", Arrays.toString(Arrays.copyOf(compression(DVR, 1), 3)));
		assertEquals(1920, pictureWidth(0));
		mLive.findViewById(R.id.quality_custom_button).performClick();
		// Reopening the list shows the choice that was last written.
		assertEquals(chosen, Arrays.asList(groupValue(list, 0), groupValue(list, 1), groupValue(list, 2), groupValue(list, 3)));
	}

	/**
	 * Quality's rules and errors: a camera without sub stream offers clear and custom only, the
	 * zero channel clear only; the level already set writes nothing; a setting the device refuses
	 * shows the failure text, and the level's text comes back 5 s later.
	 */
	@Test
	public void qualityFollowsTheChannelAndShowsRefusedSettings() throws Exception {
		startCompression(IPC);
		addDevice(IPC, 0);
		addDevice(DVR, 6);
		startLive();
		waitPlaying(2);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.QUALITY).performClick();
		TestApp.idle(500);
		// A camera without a sub stream marks custom and enables only clear and custom.
		assertQualityButtons(CUSTOM, CLEAR, CUSTOM);

		mLive.findViewById(R.id.quality_clear_button).performClick();
		waitInfo(0, R.string.live_clear);
		int[] clear = compression(IPC, 1);
		TextView info = window(0).getPlayViewItemContainer().getWindowInfoText();
		String clearText = info.getText().toString();
		// The level already set writes nothing, so the window's text must not change.
		mLive.findViewById(R.id.quality_clear_button).performClick();
		assertEquals(clearText, info.getText().toString());

		mLive.findViewById(R.id.quality_custom_button).performClick();
		ExpandableListView list = (ExpandableListView) mLive.findViewById(R.id.quality_custom_expandablelistview);
		pick(list, 1, 2);
		pick(list, 3, 7);
		pick(list, 1, 0);
		mLive.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!info.getText().toString().endsWith("[" + mLive.getString(R.string.configure_stream_fail) + "]")) {
			assertTrue(info.getText().toString(), System.currentTimeMillis() < end);
			TestApp.idle(50);
		}
		// A refused setting leaves the device's compression as it was.
		assertTrue(Arrays.equals(clear, compression(IPC, 1)));

		select(1);
		TestApp.idle(500);
		// For the zero channel only clear is enabled, and it is marked.
		assertQualityButtons(CLEAR, CLEAR);

		// the failure text stays 5 s (of the wall clock the app reads), then the level's text is back
		end = System.currentTimeMillis() + 10000;
		while (!clearText.equals(info.getText().toString())) {
			assertTrue(info.getText().toString(), System.currentTimeMillis() < end);
			// Both clocks are moved on: the main looper by a second and real time by 100 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
	}

	/**
	 * Job 22 from the toolbar: talk starts with the window's device, the microphone's PCM reaches it
	 * encoded and its audio comes back decoded to the AudioTrack while live sound is off; the button
	 * shows talk on; pressing again stops it and live sound is back; a link the device drops ends
	 * talk with the exception toast.
	 */
	@Test
	public void twoWayTalkCarriesVoiceBothWays() throws Exception {
		final short[] pcm = new short[160];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (short) (8000 * Math.sin(i * 0.3));
		}
		final List<AudioRecord> microphones = new ArrayList<AudioRecord>();
		// Every recorder the app creates is kept, so a period can be signalled on the newest one.
		ShadowAudioRecord.setSourceProvider(record -> {
			microphones.add(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
					// The samples are written as little-endian 16-bit, low byte first, and repeat
					// every 160 samples whatever size is asked for.
					for (int i = 0; i < size / 2; i++) {
						data[offset + 2 * i] = (byte) pcm[i % pcm.length];
						data[offset + 2 * i + 1] = (byte) (pcm[i % pcm.length] >> 8);
					}
					return size;
				}
			};
		});
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		mSpeaker = (track, bytes, format) -> played.write(bytes, 0, bytes.length);
		ShadowAudioTrack.addAudioDataListener(mSpeaker);
		addDevice(DVR, 0);
		startLive();
		waitPlaying(1);
		waitSound(window(0).getRealPlay().getPort());
		// This is the baseline of voice bytes the device already holds, so only talk's bytes are
		// counted below.
		int received = HCNetSDK.getInstance().getVoiceDataReceived(port(DVR)).length;

		View talk = toolbar().getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK);
		talk.performClick();
		waitSelected(talk, true);
		// Live sound is off while talking, so no Player port plays sound.
		assertEquals(-1, soundPort());
		for (int i = 0; i < 3; i++) {
			microphonePeriod(microphones.get(microphones.size() - 1));
		}
		TestApp.idle(100);
		// Each microphone period of 160 samples (320 PCM bytes) reaches the device as 160 encoded
		// bytes; the count is taken from the baseline read before talk started.
		assertEquals(3 * 160, HCNetSDK.getInstance().getVoiceDataReceived(port(DVR)).length - received);
		byte[] heard = played.toByteArray();
		// Coming back, each period is decoded to 320 bytes of 16-bit PCM, so three periods give
		// 960.
		assertEquals(3 * 320, heard.length);
		for (int i = 0; i < heard.length / 2; i++) {
			// The samples are little-endian. The low byte is masked with 0xff so its sign doesn't
			// spread, while the high byte keeps its sign.
			short sample = (short) ((heard[2 * i] & 0xff) | (heard[2 * i + 1] << 8));
			// The round trip through encoding isn't exact, so each sample may be off by up to 300
			// of the 8000 amplitude.
			assertTrue("sample " + i, Math.abs(sample - pcm[i % pcm.length]) <= 300);
		}

		talk.performClick();
		waitSelected(talk, false);
		waitSound(window(0).getRealPlay().getPort());
		assertFalse(window(0).isVoiceTalking());

		talk.performClick();
		waitSelected(talk, true);
		HCNetSDK.getInstance().dropLink(port(DVR));
		waitToast(mLive.getString(R.string.two_way_audio_exception));
		waitSelected(talk, false);
	}

	/**
	 * Talk while another app holds the microphone (the recorder can't start): talk fails with the
	 * audio error and the button stays off; with the microphone free, the next press talks.
	 */
	@Test
	@Config(shadows = BusyMicrophone.class)
	public void talkWithABusyMicrophoneFailsAndTalksOnceItIsFree() throws Exception {
		addDevice(DVR, 0);
		startLive();
		waitPlaying(1);
		// The flag is static because Robolectric creates the shadow instances itself; the test
		// flips it between presses.
		BusyMicrophone.sBusy = true;
		View talk = toolbar().getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK);
		talk.performClick();
		waitToast(GlobalApplication.getInstance().getInfoManager().getErrorStringByID(8023));
		assertFalse(talk.isSelected());
		BusyMicrophone.sBusy = false;
		talk.performClick();
		waitSelected(talk, true);
		assertTrue(window(0).isVoiceTalking());
	}

	/** The platform's recorder set-up, which fails while another app holds the microphone. */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone {
		static boolean sBusy;

		@Implementation
		protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int indexMask,
				int format, int bufferSize, int[] session, Parcel source, long nativeRecord, int history, int flags) {
			// A non-zero result fails the platform's set-up, which leaves the recorder unable to
			// start.
			return sBusy ? -1 : 0;
		}
	}

	/**
	 * Job 23 from the toolbar: the panel lists 8 of the recorder's 12 outputs with their state; a
	 * tap switches one on on the device, another tap off; the panel pages to the outputs beyond 4.
	 */
	@Test
	public void alarmOutputsSwitchOnTheDevice() throws Exception {
		addDevice(NVR, 0);
		startLive();
		waitPlaying(1);
		int uid = login(NVR);
		// Output 2 is switched on before the panel opens, so the panel must read the state from
		// the device.
		HCNetSDK.getInstance().NET_DVR_SetAlarmOut(uid, 2, 1);
		toolbar().getActionButton(Toolbar.ACTION_ENUM.ALARM).performClick();
		frames(100);
		assertTrue(mLive.findViewById(R.id.alarm_frame).isShown());
		// Four outputs show per page, and "|" marks where the bar pages.
		assertEquals("0 1 2* 3 | 4 5 6 7", outputs(R.id.alarm_scrollbar));

		tap(output(R.id.alarm_scrollbar, 1));
		assertEquals(1, alarmOut(uid, 1));
		assertEquals("0 1* 2* 3 | 4 5 6 7", outputs(R.id.alarm_scrollbar));
		tap(output(R.id.alarm_scrollbar, 1));
		assertEquals(0, alarmOut(uid, 1));
		assertEquals("0 1 2* 3 | 4 5 6 7", outputs(R.id.alarm_scrollbar));

		// Output 6 is off screen until the bar is paged.
		assertFalse(output(R.id.alarm_scrollbar, 6).getGlobalVisibleRect(new android.graphics.Rect()));
		dragLeft(mLive.findViewById(R.id.alarm_scrollbar));
		tap(output(R.id.alarm_scrollbar, 6));
		assertEquals(1, alarmOut(uid, 6));
		assertEquals("0 1 2* 3 | 4 5 6* 7", outputs(R.id.alarm_scrollbar));
		HCNetSDK.getInstance().NET_DVR_Logout_V30(uid);
	}

	/**
	 * Talk and alarms follow the selected window's device: talk with a recorder another client
	 * talks to is refused with the in-use text and the button stays off; the alarm panel paged to
	 * the recorder's second page shows, for the other recorder's window, its four outputs on the
	 * first page, and doesn't page; talk on that window goes to that recorder.
	 */
	@Test
	public void talkAndAlarmsFollowTheSelectedWindowsDevice() throws Exception {
		addDevice(NVR, 0);
		addDevice(DVR, 0);
		startLive();
		waitPlaying(2);
		// Another client talks to the recorder that window 0 (added first) plays.
		int other = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(login(NVR), 1, null);
		View talk = toolbar().getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK);
		talk.performClick();
		waitToast(mLive.getString(R.string.sdk_two_way_audio_occupied));
		assertFalse(talk.isSelected());
		HCNetSDK.getInstance().NET_DVR_StopVoiceCom(other);

		toolbar().getActionButton(Toolbar.ACTION_ENUM.ALARM).performClick();
		frames(100);
		View bar = mLive.findViewById(R.id.alarm_scrollbar);
		assertEquals("0 1 2 3 | 4 5 6 7", outputs(R.id.alarm_scrollbar));
		dragLeft(bar);
		assertTrue(bar.getScrollX() > 0);
		select(1);
		frames(400);
		// The other recorder has four outputs, which fill one page, so the bar scrolls back to 0
		// and can't page.
		assertEquals("0 1 2 3", outputs(R.id.alarm_scrollbar));
		assertEquals(0, bar.getScrollX());
		dragLeft(bar);
		assertEquals(0, bar.getScrollX());

		talk.performClick();
		waitSelected(talk, true);
		assertTrue(window(1).isVoiceTalking());
		// The app's talk now holds the recorder, so another client is refused, while the first
		// recorder is free again.
		assertEquals(-1, HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(login(DVR), 1, null));
		int nvrTalk = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(login(NVR), 1, null);
		assertTrue(nvrTalk >= 0);
		HCNetSDK.getInstance().NET_DVR_StopVoiceCom(nvrTalk);
	}

	/**
	 * Jobs 20-23 from the landscape bar: its PTZ, quality, talk and alarm buttons open their bars
	 * and panels and act on the device as the toolbar's do.
	 */
	@Test
	public void landscapeBarRunsTheControls() throws Exception {
		startCompression(DVR);
		addDevice(DVR, 0, 1, 2, 3);
		startLive();
		waitPlaying(4);
		rotate("+land");
		LiveViewGroup group = (LiveViewGroup) mLive.findViewById(R.id.liveview_liveviewgroup);
		int sent = ptzLog(DVR, 1).size();

		tap(mLive.findViewById(R.id.landscape_liveview_ptz_button));
		assertTrue(mLive.findViewById(R.id.landscape_liveview_ptz_bar).isShown());
		assertFalse(group.isManyMode());
		tap(mLive.findViewById(R.id.landscape_liveview_ptz_auto));
		expectPTZ(DVR, 1, sent, "ptz 29 0 4");
		waitSelected(mLive.findViewById(R.id.landscape_liveview_ptz_auto), true);
		tap(mLive.findViewById(R.id.landscape_liveview_ptz_bar_back));
		assertTrue(mLive.findViewById(R.id.landscape_liveview_main_bar).isShown());
		assertTrue(group.isManyMode());
		waitPlaying(4);

		tap(mLive.findViewById(R.id.landscape_liveview_quality_button));
		TestApp.idle(500);
		assertTrue(mLive.findViewById(R.id.landscape_liveview_quality_bar).isShown());
		assertQualityButtons(CUSTOM, CLEAR, BALANCE, FLUENT, CUSTOM);
		tap(mLive.findViewById(R.id.landscape_liveview_quality_balance_button));
		waitInfo(0, R.string.live_balance);
		assertTrue(mLive.findViewById(R.id.landscape_liveview_quality_balance_button).isSelected());
		assertFalse(Arrays.equals(FIRST_COMPRESSION, compression(DVR, 1)));
		tap(mLive.findViewById(R.id.landscape_liveview_quality_back_button));

		tap(mLive.findViewById(R.id.landscape_liveview_alarm_button));
		assertTrue(mLive.findViewById(R.id.landscape_alarm_frame).isShown());
		assertEquals("0 1 2 3", outputs(R.id.landscape_alarm_bar));
		tap(output(R.id.landscape_alarm_bar, 3));
		int uid = login(DVR);
		assertEquals(1, alarmOut(uid, 3));
		HCNetSDK.getInstance().NET_DVR_Logout_V30(uid);
		assertEquals("0 1 2 3*", outputs(R.id.landscape_alarm_bar));

		// talk while the alarm panel keeps the landscape bar shown
		View talk = mLive.findViewById(R.id.landscape_liveview_voicetalk_button);
		tap(talk);
		waitSelected(talk, true);
		assertTrue(window(0).isVoiceTalking());
		tap(talk);
		waitSelected(talk, false);
		// The test returns to portrait before the activity closes.
		rotate("+port");
	}

	// ---------------------------------------------------------------- helpers

	private int[] compression(String device, int channel) {
		HCNetSDK sdk = HCNetSDK.getInstance();
		int uid = login(device);
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		assertTrue(sdk.NET_DVR_GetDVRConfig(uid, 1040, channel, cfg));
		sdk.NET_DVR_Logout_V30(uid);
		// The order matches FIRST_COMPRESSION: resolution, frame rate and bitrate of the main
		// stream, then of the sub stream.
		return new int[] {cfg.struMainStream.dwResolution, cfg.struMainStream.dwVideoFrameRate,
				cfg.struMainStream.dwVideoBitrate, cfg.struSubStream.dwResolution, cfg.struSubStream.dwVideoFrameRate,
				cfg.struSubStream.dwVideoBitrate};
	}

	/** Channel 1 of the device starts at FIRST_COMPRESSION, whatever other tests wrote, and goes back to it. */
	private void startCompression(String device) {
		setCompression(device, 1, FIRST_COMPRESSION);
		mCompressed.add(device);
	}

	private static void setCompression(String device, int channel, int[] values) {
		HCNetSDK sdk = HCNetSDK.getInstance();
		int uid = login(device);
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		cfg.struMainStream.dwResolution = values[0];
		cfg.struMainStream.dwVideoFrameRate = values[1];
		cfg.struMainStream.dwVideoBitrate = values[2];
		cfg.struSubStream.dwResolution = values[3];
		cfg.struSubStream.dwVideoFrameRate = values[4];
		cfg.struSubStream.dwVideoBitrate = values[5];
		assertTrue(sdk.NET_DVR_SetDVRConfig(uid, 1041, channel, cfg));
		sdk.NET_DVR_Logout_V30(uid);
	}

	/** The simulated streams' picture widths by resolution index. */
	private static int widthOf(int resolution) {
		switch (resolution) {
		case 1:
			return 352;
		case 2:
			return 176;
		case 3:
			return 704;
		case 19:
			return 1280;
		default:
			// Any other index, 27 among them, is 1920 wide.
			return 1920;
		}
	}

	private int pictureWidth(int window) throws Exception {
		Player.MPInteger width = new Player.MPInteger(), height = new Player.MPInteger();
		assertTrue(Player.getInstance().getPictureSize(window(window).getRealPlay().getPort(), width, height));
		return width.value;
	}

	/**
	 * These index the rows of button ids in assertQualityButtons and must follow their order:
	 * clear, balance, fluent, custom.
	 */
	private static final int CLEAR = 0, BALANCE = 1, FLUENT = 2, CUSTOM = 3;

	/**
	 * In both bars (portrait and landscape) the buttons of the given levels are enabled, the others
	 * not, and the button of the level {@code marked} is the one marked.
	 */
	private void assertQualityButtons(int marked, int... enabled) {
		int[][] bars = {
			{R.id.quality_clear_button, R.id.quality_balance_button, R.id.quality_fluent_button, R.id.quality_custom_button},
			{R.id.landscape_liveview_quality_clear_button, R.id.landscape_liveview_quality_balance_button,
				R.id.landscape_liveview_quality_fluent_button, R.id.landscape_liveview_quality_custom_button}};
		for (int[] bar : bars) {
			for (int level = CLEAR; level <= CUSTOM; level++) {
				View button = mLive.findViewById(bar[level]);
				String name = mLive.getResources().getResourceEntryName(bar[level]);
				boolean isEnabled = false;
				for (int e : enabled) {
					isEnabled |= e == level;
				}
				assertEquals(name + " enabled", isEnabled, button.isEnabled());
				assertEquals(name + " marked", marked == level, button.isSelected());
			}
		}
	}

	/** Waits until the window plays again with the quality level's name in its text. */
	private void waitInfo(int window, int level) throws Exception {
		// The window's text ends with the level's name in parentheses.
		String end = "(" + mLive.getString(level) + ")";
		long until = System.currentTimeMillis() + 20000;
		TextView info = window(window).getPlayViewItemContainer().getWindowInfoText();
		while (window(window).getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
				|| !info.getText().toString().endsWith(end)) {
			assertTrue(info.getText().toString(), System.currentTimeMillis() < until);
			TestApp.idle(50);
		}
	}

	/** The value a group of the custom list shows beside its name. */
	private static String groupValue(ExpandableListView list, int group) {
		View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) view.findViewById(R.id.quality_custom_list_right_textview)).getText().toString().trim();
	}

	/** Opens a group of the custom list and clicks one of its items. */
	private static void pick(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		// The flat position counts the children of expanded groups, which the click needs.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
	}

	private static List<String> ptzLog(String device, int channel) {
		return HCNetSDK.getInstance().getPTZLog(port(device), channel);
	}

	/** Waits (without moving the clock) until the commands after the first {@code sent} are these, in any order. */
	private static int expectPTZ(String device, int channel, int sent, String... commands) throws Exception {
		// The deadline is wall-clock time and the wait ends as soon as enough entries are logged.
		// The comparison is exact, so an extra command fails too. With no commands, this is a
		// single idle round followed by a check that nothing was sent.
		long end = System.currentTimeMillis() + 5000;
		List<String> log;
		do {
			TestApp.idle(20);
			log = ptzLog(device, channel);
		} while (log.size() < sent + commands.length && System.currentTimeMillis() < end);
		List<String> got = new ArrayList<String>(log.subList(sent, log.size()));
		List<String> expected = new ArrayList<String>(Arrays.asList(commands));
		// Both lists are sorted so that the order of commands doesn't matter.
		java.util.Collections.sort(got);
		java.util.Collections.sort(expected);
		assertEquals(expected, got);
		// The new size is returned to serve as the next call's sent.
		return log.size();
	}

	/** Two fingers on the view, {@code from} px either side of c, spread to {@code to} px, lifted. */
	private void pinch(float[] c, float from, float to) {
		long down = SystemClock.uptimeMillis();
		// The pointer index 1 goes into the action's index bits.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		dispatch(event(down, MotionEvent.ACTION_DOWN, c, from));
		dispatch(event(down, MotionEvent.ACTION_POINTER_DOWN | second, c, from, from));
		dispatch(event(down, MotionEvent.ACTION_MOVE, c, to, to));
		dispatch(event(down, MotionEvent.ACTION_POINTER_UP | second, c, to, to));
		dispatch(event(down, MotionEvent.ACTION_UP, c, to));
	}

	private void dispatch(MotionEvent event) {
		mLive.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** An event with a finger at c - offsets[0] and, with a second offset, one at c + offsets[1]. */
	private static MotionEvent event(long downTime, int action, float[] c, float... offsets) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[offsets.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[offsets.length];
		for (int i = 0; i < offsets.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The first finger is left of c and the second is right of it, so a larger offset
			// spreads them.
			coords[i].x = i == 0 ? c[0] - offsets[i] : c[0] + offsets[i];
			coords[i].y = c[1];
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, offsets.length, properties, coords, 0, 0,
				1, 1, 0, 0, 0, 0);
	}

	/** The outputs the alarm bar lists ("n", "n*" when on), "|" where it pages. */
	private String outputs(int bar) {
		// The bar's child 0 is the row of items, and each item's child 0 is its button.
		ViewGroup items = (ViewGroup) ((ViewGroup) mLive.findViewById(bar)).getChildAt(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.getChildCount(); i++) {
			AlarmScrollBar.AlarmImageButton button =
					(AlarmScrollBar.AlarmImageButton) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (button.getItemData() instanceof AlarmScrollBar.AlarmItemData) {
				int index = ((AlarmScrollBar.AlarmItemData) button.getItemData()).getAlarmIndex();
				// Items with an index below 0 are left out.
				if (index >= 0) {
					text.append(text.length() > 0 ? " " : "").append(index).append(button.isSelected() ? "*" : "");
				}
			} else if (button.getVisibility() == View.VISIBLE) {
				text.append(" |");
			}
		}
		return text.toString();
	}

	/** A drag from right to left over the middle of the view, then the frames of the snap. */
	private void dragLeft(View view) {
		float[] c = center(view);
		touch(MotionEvent.ACTION_DOWN, c[0] + 100, c[1]);
		// There are moves at +50, 0 and -50, 150 px in all from the +100 where the finger went
		// down.
		for (int x = 50; x >= -50; x -= 50) {
			touch(MotionEvent.ACTION_MOVE, c[0] + x, c[1]);
		}
		touch(MotionEvent.ACTION_UP, c[0] - 50, c[1]);
		// These frames let the page snap finish before anything is read.
		frames(400);
	}

	private View output(int bar, int index) {
		ViewGroup items = (ViewGroup) ((ViewGroup) mLive.findViewById(bar)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			AlarmScrollBar.AlarmImageButton button =
					(AlarmScrollBar.AlarmImageButton) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (button.getItemData() instanceof AlarmScrollBar.AlarmItemData
					&& ((AlarmScrollBar.AlarmItemData) button.getItemData()).getAlarmIndex() == index) {
				return button;
			}
		}
		throw new AssertionError("no output " + index);
	}

	private static int alarmOut(int uid, int output) {
		NET_DVR_ALARMOUTSTATUS_V30 status = new NET_DVR_ALARMOUTSTATUS_V30();
		assertTrue(HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(uid, status));
		return status.Output[output];
	}

	/** The platform's microphone driver: one period of samples is ready (AudioRecord's new-position event). */
	private static void microphonePeriod(AudioRecord record) throws Exception {
		Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
				int.class, Object.class);
		post.setAccessible(true);
		// Recycling is left to the caller of the event; the weak reference is what the platform's
		// event entry takes.
		post.invoke(null, new WeakReference<AudioRecord>(record), 3, 0, 0, null);
		// This runs the handler the event posted.
		TestApp.idle(0);
	}

	/** The Player port whose live sound plays, -1 for none. */
	private static int soundPort() throws Exception {
		// The field is private to Player, so it is read by reflection.
		Field field = Player.class.getDeclaredField("mSoundPort");
		field.setAccessible(true);
		return field.getInt(Player.getInstance());
	}

	private static void waitSound(int port) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (soundPort() != port) {
			assertTrue("live sound of port " + port, System.currentTimeMillis() < end);
			TestApp.idle(20);
		}
	}

	private static void waitSelected(View view, boolean selected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (view.isSelected() != selected) {
			assertTrue("selected " + selected, System.currentTimeMillis() < end);
			TestApp.idle(20);
		}
	}

	private static void waitToast(String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			TestApp.idle(20);
		}
	}

	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		mController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		frames(100);
	}

	/** A tap on the view, where it shows on the screen. */
	private void tap(View view) throws Exception {
		// The frames come first so that layout is current before the centre is read.
		frames(50);
		float[] c = center(view);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
		TestApp.idle(50);
	}

	/** Taps the window at {@code index}, the way a user selects it. */
	private void select(int index) throws Exception {
		frames(50);
		float[] c = center(window(index).getPlayViewItemContainer().getWindowLayout());
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
		assertTrue(window(index).getPlayViewItemContainer().getWindowLayout().isWindowSelected());
	}


	private static int port(String device) {
		return Integer.parseInt(field(device, 0));
	}

	private static String field(String device, int index) {
		// The device string is port, user and password, split on commas: 0, 1 and 2.
		return device.split(",")[index];
	}

	/** A login of the test's own on the simulated device (as another client would have). */
	private static int login(String device) {
		return HCNetSDK.getInstance().NET_DVR_Login_V30("127.0.0.1", port(device), field(device, 1), field(device, 2),
				new NET_DVR_DEVICEINFO_V30());
	}

	/**
	 * Adds the device as the device screen does (log in, store it) and selects its channels at the
	 * given indexes of its channel list, as the channel screen does when it returns.
	 */
	private void addDevice(String device, int... channels) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GlobalAppManager global = GlobalAppManager.getInstance();
		// Only the first device marks the app as not on a first run and opens the database, so the
		// later ones add to it.
		if (mDevices.isEmpty()) {
			context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
					.putInt("current_version_code", 1).putBoolean("real_play", false).commit();
			global.initDB(context);
		}
		mDevices.add(device);
		DeviceInfo info = TestApp.addDevice("dev" + port(device), port(device), field(device, 1), field(device, 2));
		for (int channel : channels) {
			global.getSelectedList().add(new SelectedItemInfo(info.getID(), info.getChannelList().get(channel).getChannelType(),
					info.getChannelList().get(channel).getChannelNo()));
		}
		// The device is left logged out before the app starts.
		info.logout();
	}

	/** Starts the app (not a first run) and follows it to live view. */
	private RealPlayActivity startLive() throws Exception {
		GlobalAppManager global = GlobalAppManager.getInstance();
		// The selection is saved and the database closed before reset, so the launched app reads
		// both from storage.
		global.getSelectedChannelManager().reCreateAllSelected(true);
		global.getDbEngine().closeDB();
		global.getDeviceManager().stopWatchDeviceThread();
		TestApp.reset();
		Activity loading = TestApp.launch();
		// The live activity is built from the intent the loading screen starts.
		mController = Robolectric.buildActivity(RealPlayActivity.class, TestApp.waitForNext(loading, 10000)).setup();
		mLive = mController.get();
		return mLive;
	}

	private LiveManager manager() throws Exception {
		return TestApp.liveManager(mLive);
	}

	private WindowStruct window(int index) throws Exception {
		return manager().getWindowStructList().get(index);
	}

	/** Waits until the first {@code count} windows play. */
	private void waitPlaying(int count) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (int i = 0; i < count; i++) {
			while (window(i).getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
					|| !window(i).getPlayViewItemContainer().getWindowInfoText().getText().toString().endsWith(")")) {
				assertTrue("window " + i + " does not play", System.currentTimeMillis() < end);
				TestApp.idle(50);
			}
		}
	}

	private Toolbar toolbar() {
		return (Toolbar) mLive.findViewById(R.id.base_toolbar);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		mLive.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Shows frames for {@code millis} as the display does: the clock moves on and the screen is drawn. */
	private void frames(long millis) {
		View root = mLive.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The frames are 16 ms apart; 100 ms gives 7 frames, at 0, 16 and on through 96.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Drawing each frame lets layout and animations proceed as on a screen.
			root.draw(new Canvas(bitmap));
		}
	}

	private static float[] center(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The coordinates are in window terms, matching events dispatched to the decor view.
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}
}
