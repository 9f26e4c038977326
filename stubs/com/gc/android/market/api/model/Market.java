/*
 * Stand-in for the app-store client's messages (outside code; there is no app store here): the
 * request and the answer the app's update check builds and reads. The MarketSession stand-in
 * fills the answers.
 */
package com.gc.android.market.api.model;

import java.util.List;

public final class Market {
	public static class AppsRequest {
		private final String mQuery;
		private final boolean mWithExtendedInfo;

		private AppsRequest(String query, boolean withExtendedInfo) {
			mQuery = query;
			mWithExtendedInfo = withExtendedInfo;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public String getQuery() {
			return mQuery;
		}

		public boolean getWithExtendedInfo() {
			return mWithExtendedInfo;
		}

		public static class Builder {
			private String mQuery = "";
			private boolean mWithExtendedInfo;

			public Builder setQuery(String query) {
				mQuery = query;
				return this;
			}

			/**
			 * The start index is dropped in this stub, unlike the library's builder, which sets it
			 * on the built request.
			 */
			public Builder setStartIndex(long startIndex) {
				return this;
			}

			/**
			 * The entries count is dropped in this stub, unlike the library's builder, which sets
			 * it on the built request.
			 */
			public Builder setEntriesCount(int entriesCount) {
				return this;
			}

			public Builder setWithExtendedInfo(boolean withExtendedInfo) {
				mWithExtendedInfo = withExtendedInfo;
				return this;
			}

			public AppsRequest build() {
				return new AppsRequest(mQuery, mWithExtendedInfo);
			}
		}
	}

	public static class AppsResponse {
		private final List<App> mApps;

		public AppsResponse(List<App> apps) {
			mApps = apps;
		}

		public int getAppCount() {
			return mApps.size();
		}

		public App getApp(int index) {
			return mApps.get(index);
		}
	}

	public static class App {
		private final int mVersionCode;
		private final String mVersion;
		private final ExtendedInfo mExtendedInfo;

		public App(int versionCode, String version, ExtendedInfo extendedInfo) {
			mVersionCode = versionCode;
			mVersion = version;
			mExtendedInfo = extendedInfo;
		}

		public int getVersionCode() {
			return mVersionCode;
		}

		public String getVersion() {
			return mVersion;
		}

		public boolean hasExtendedInfo() {
			return mExtendedInfo != null;
		}

		public ExtendedInfo getExtendedInfo() {
			return mExtendedInfo;
		}

		public static class ExtendedInfo {
			private final String mRecentChanges;

			public ExtendedInfo(String recentChanges) {
				mRecentChanges = recentChanges;
			}

			public String getRecentChanges() {
				return mRecentChanges;
			}
		}
	}

	public static class ResponseContext {
	}
}
