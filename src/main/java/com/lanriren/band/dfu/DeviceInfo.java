/*
 * Holds a device's hardware and firmware version strings, both null until set, and toString joins
 * them into one line of text.
 */
package com.lanriren.band.dfu;

public class DeviceInfo {

	private String mHwVersion;
	private String mFwVersion;
	
	public DeviceInfo() {
		
	}
	
	public String getHwVersion() {
		return mHwVersion;
	}

	public void setHwVersion(String mHwVersion) {
		this.mHwVersion = mHwVersion;
	}

	public String getFwVersion() {
		return mFwVersion;
	}

	public void setFwVersion(String mFwVersion) {
		this.mFwVersion = mFwVersion;
	}
	
	@Override
	public String toString() {
		return "Hw DeviceInfo: " + mHwVersion + " Fw " + "DeviceInfo: " + mFwVersion;
	}
}
