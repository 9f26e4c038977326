/*
 * Gathers app-wide constants: intent and bundle keys, register modes, main-screen positions,
 * channel, stream and quality codes, database settings, limits and default ports.
 */
package com.elvoro.iVMS.util;

public class FinalInfo {
	//Activity result
	public static final int ACTIVITY_RESULT_REGOPTION = 1;

	public static final String TEST_TAG = "TEST_DEBUG";

	//register mode
	public static final String REG_MODE_KEY = "register_type";
	/**
	 * Register modes run from 0 to 2, and REG_MODE_KEY is the matching key name.
	 */
	public static final int REG_MODE_EASY_DDNS = 0;
	public static final int REG_MODE_IP_DOMAIN = 1;
	public static final int REG_MODE_IPSERVER = 2;
	
	//position in main activity
	public static final int TO_CHANNEL = 0x1;
	public static final int TO_PLAYBACK = 0x2;
	public static final int TO_DEVICE_MANAGER = 0x3;
	public static final int TO_SYSTEM_CONFIG = 0x4;
	
	//DEBUG Mode
	public static final boolean DEBUG = false;
	
	public static final String NEW_FEATURE = "new_feature";
	public enum MAIN_ACTIVITY_ENUM {LIVE, PLAYBACK, DEVICEMANAGER, CONFIGURE};
	
	public static final String DEVICE_ITEM_KEY = "device_item_key";
	public static final String DEVICE_ACTION_KEY = "device_action_key";
	public static final int DEVICE_ACTION_EDIT = 1;
	public static final int DEVICE_ACTION_VIEW = 2;
	public static final int DEVICE_ACTION_SAVE = 3;
	public static final String DATABASE_NAME = "database.hik";
	public static final int DATABASE_VERSION = 2;
	/**
	 * Holds a single space, not an empty string, so isEmpty() on it returns false.
	 */
	public static final String EMPTY_STRING = " ";
	
	//LiveView Window Count
	public static final int LIVEVIEW_COLUMN = 2;
	/**
	 * Two columns by two rows give four live view windows.
	 */
	public static final int LIVEVIEW_ROW = 2;
	
	public static final int VERSION1_DOMAIN_MODE = 1;
	public static final int VERSION1_IPSERVER_MODE = 2;
	/**
	 * Not final and not initialised, so it reads as Java's default 0 until some code assigns it.
	 */
	public static int VERSION1_IP_MODE;
	
	/**
	 * Holds the same text as EASY_DDNS_ADDR below.
	 */
	public static final String EASY_DDNS_DEFAULT_ADDRESS = "www.easyddns.example";
	
	public static final int MAX_FAVORITE_COUNT = 32;
	public static final int MAX_SELECTED_COUNT = 16;
	public enum GROUPTYPE {FAVORITE, DEVICE, PLAY_BACK_START_TIME, PLAY_BACK_END_TIME};
	
	public static final int DEFAULT_CHANNEL_COUNT = 0;
	/**
	 * A third channel type code, 3, alongside 0 for digital and 1 for simulation below.
	 */
	public static final int CHANNEL_TYPE_ZERO = 0X3;
	
	//channel type
	public static final int CHANNEL_TYPE_DIGIT = 0x0;
	public static final int CHANNEL_TYPE_SIMULATION = 0x1;
	
	//quality type
	public static final int QUALITY_TYPE_CLEAR = 0x0;
	/**
	 * Codes 0, 1 and 2 match the clear, balance and fluent cases in Utility.updateQualityText.
	 */
	public static final int QUALITY_TYPE_BALANCE = 0x1;
	public static final int QUALITY_TYPE_FLUENT = 0x2;
	
	//stream type
	public static final int MAINSTREAM = 0x0;
	public static final int SUBSTREAM = 0x1;
	
	//minimum free space of sdcard,56M
	public static final long SDCARD_MINIMUM_CAPACITY = 56 * 1024 * 1024;
	
	/**
	 * Default ports by register mode: 80 here, 7071 for the IP server mode and 8000 for domain/IP.
	 */
	public static final int DEFAULT_PORT_EASY_DDNS = 80;
	
	//web address of easy DDNS
	public static final String EASY_DDNS_ADDR = "www.easyddns.example";

	public static final int DEFAULT_PORT_IPSERVER = 7071;
	
	//default port of domain/IP 
	public static final int DEFAULT_PORT_IP_DOMAIN = 8000;
}
