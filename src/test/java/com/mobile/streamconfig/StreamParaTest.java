/*
 * Checks StreamPara's bitrate encoding: a kbps value of the bitrate table is stored as its index
 * (1024 kbps gives 19), any other as 0x80000000 | kbps*1024, separately for main and sub stream.
 */
package com.mobile.streamconfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StreamParaTest {

	@Test
	public void bitrateValueIsStoredAsTableIndexOrAsScaledRawValue() {
		StreamPara para = new StreamPara(0, 0, 0, 0, 0, 0);
		para.SetBitrateValue(StreamConfig.MAIN_STREAM, 1024);
		assertEquals(19, para.GetBitrate(StreamConfig.MAIN_STREAM));
		assertEquals(1024, para.GetBitrateValue(StreamConfig.MAIN_STREAM));

		para.SetBitrateValue(StreamConfig.SUB_STREAM, 2000);
		assertEquals(0x80000000 | 2000 * 1024, para.GetBitrate(StreamConfig.SUB_STREAM));
		assertEquals(2000, para.GetBitrateValue(StreamConfig.SUB_STREAM));
		assertEquals(1024, para.GetBitrateValue(StreamConfig.MAIN_STREAM));
	}
}
