/*
 * Mutable int holder, passed as the errorCode argument to setQualityLevel.
 */
package com.mobile.streamconfig;

public class IntValue {
	public int value;
}
