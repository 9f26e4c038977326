/*
 * Plain holder for one release's version name, numeric version code and change notes; CheckUpdates
 * compares its code with the installed version code.
 */
package com.elvoro.iVMS.sysconfig;

/**
 * APP版本info
 */
public class AppVersionInfo {
    private String mRecentChanges;
    private String mVersion;
    private int mVersionCode;

    public String getRecentChanges() {
        return mRecentChanges;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setRecentChanges(String recentChanges) {
        this.mRecentChanges = recentChanges;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }
}
