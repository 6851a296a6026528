/*
 * Keeps an in-memory list of DownloadInfo records built from a content provider's download rows,
 * and starts a g worker per record when the rules allow. onCreate registers d as a content
 * observer, and onStart calls startThread, which creates a single f. insertDownload and
 * updateDownload each take a cursor on one row plus a list position, network flags and the current
 * time. They fill or refresh the record, then either mark it status 192 in the provider and start
 * a worker, or mark it 190 when hasFreeSlot finds no room. Media scanning goes through a
 * reflective scanFile call on mediaScanner.
 */
package com.igexin.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class DownloadService extends Service {
	static boolean enabled = false;
	/**
	 * Records are addressed by position: every index-taking method reads entry i, and
	 * insertDownload and removeDownload shift the later entries, so callers must keep their
	 * indexes in step.
	 */
	ArrayList downloadInfos = new ArrayList();
	private d contentObserver;
	boolean ready;
	Object mediaScanner;
	/**
	 * Scratch buffers for readStringColumn, created on first use: copyCharBuffer receives the
	 * column text and cachedCharBuffer receives the old value.
	 */
	CharArrayBuffer copyCharBuffer;
	CharArrayBuffer cachedCharBuffer;
	f dispatchThread;
	boolean started;

	public DownloadService() {
	}

	/**
	 * Returns -1 for a completed download, 0 when it may run now, or else the milliseconds left
	 * until restartTime(). Only status 193 with at least one failure can wait: restartTime 5000
	 * with now 3000 gives 2000, while restartTime 2500 gives 0.
	 */
	private long getRestartDelay(int i, long now) {
		DownloadInfo state = (DownloadInfo) downloadInfos.get(i);
		if (Downloads.isStatusCompleted(state.mStatus))
			return -1L;
		if (state.mStatus != 193)
			return 0L;
		if (state.mNumFailed == 0) {
			return 0L;
		} else {
			long restartTime = state.restartTime();
			return restartTime <= now ? 0L : restartTime - now;
		}
	}

	/**
	 * Static forwarder so other classes in the package can reach the private getRestartDelay.
	 */
	static long access$900(DownloadService service, int i, long now) {
		return service.getRestartDelay(i, now);
	}

	/**
	 * Returns the column's text and reuses the oldValue instance itself when the text is
	 * unchanged. A null oldValue or a length mismatch falls back to getString; equal lengths are
	 * compared char by char from the end. With oldValue "abc", a column "abc" returns the same
	 * instance, "abd" breaks at the last char and builds a new String, and "abcd" fails the length
	 * test.
	 */
	private String readStringColumn(String oldValue, Cursor cursor, String columnName) {
		int index = cursor.getColumnIndexOrThrow(columnName);
		String value;
		if (oldValue == null) {
			value = cursor.getString(index);
		} else {
			if (copyCharBuffer == null)
				copyCharBuffer = new CharArrayBuffer(128);
			cursor.copyStringToBuffer(index, copyCharBuffer);
			int size = copyCharBuffer.sizeCopied;
			if (size != oldValue.length()) {
				value = cursor.getString(index);
			} else {
				if (cachedCharBuffer == null || cachedCharBuffer.sizeCopied < size)
					cachedCharBuffer = new CharArrayBuffer(size);
				char oldChars[] = cachedCharBuffer.data;
				char newChars[] = copyCharBuffer.data;
				oldValue.getChars(0, size, oldChars, 0);
				// Walks back from the last char; reaching -1 means every char matched.
				int j = size - 1;
				do {
					if (j < 0)
						return oldValue;
					if (oldChars[j] != newChars[j])
						break;
					j--;
				} while (true);
				value = new String(newChars, 0, size);
			}
		}
		return value;
	}

	/**
	 * Sets started, then constructs and starts an f only while dispatchThread is null, all under
	 * this service's lock, so repeated start requests keep the first one.
	 */
	final void startThread() {
		synchronized (this) {
			started = true;
			if (dispatchThread == null) {
				dispatchThread = new f(this);
				dispatchThread.start();
			}
			return;
		}
	}

	/**
	 * 插入一条新的下载记录
	 */
	final void insertDownload(Cursor cursor, int i, boolean networkAvailable,
			boolean networkRoaming, long now) {
		// Builds a DownloadInfo from the cursor's current row and inserts it at position i. It
		// then applies the start rules in order: the network must be allowed, a "wifi" value in
		// mData9 requires h.b(this), isReadyToStart(now) must hold, and a slot must be free.
		int statusIndex = cursor.getColumnIndexOrThrow("status");
		int numFailedIndex = cursor.getColumnIndexOrThrow("numfailed");
		// The method column packs two values, which updateDownload names mRetryAfter (the low 28
		// bits) and mRedirectCount (the bits above them). For example, 0x30000005 gives 5 and 3;
		// the shift is signed, so a set top bit yields a negative value.
		int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
		DownloadInfo downloadinfo = new DownloadInfo(cursor.getInt(cursor
				.getColumnIndexOrThrow("_id")), cursor.getString(cursor
				.getColumnIndexOrThrow("uri")), cursor.getInt(cursor
				.getColumnIndexOrThrow("no_integrity")) == 1, cursor
				.getString(cursor.getColumnIndexOrThrow("hint")),
				cursor.getString(cursor.getColumnIndexOrThrow("_data")),
				cursor.getString(cursor.getColumnIndexOrThrow("mimetype")),
				cursor.getInt(cursor.getColumnIndexOrThrow("destination")),
				cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
				cursor.getInt(cursor.getColumnIndexOrThrow("control")),
				cursor.getInt(statusIndex), cursor.getInt(numFailedIndex), 
				method & 0x0fffffff, method >> 28,
				cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")),
				cursor.getLong(cursor.getColumnIndexOrThrow("createmod")),
				cursor.getString(cursor.getColumnIndexOrThrow("extras")),
				cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")),
				cursor.getString(cursor.getColumnIndexOrThrow("useragent")),
				cursor.getString(cursor.getColumnIndexOrThrow("referer")),
				cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
				cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
				cursor.getString(cursor.getColumnIndexOrThrow("etag")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_1")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_2")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_3")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_4")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_5")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_6")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_7")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_8")),
				cursor.getString(cursor.getColumnIndexOrThrow("data_9")),
				cursor.getLong(cursor.getColumnIndexOrThrow("data_10")),
				cursor.getInt(cursor.getColumnIndexOrThrow("iswebicon")),
				cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1);
		downloadInfos.add(i, downloadinfo);

		// 是否可以启动下载线程
		if (downloadinfo.canUseNetwork(networkAvailable, networkRoaming)) {
			// 只允许在wifi下下载的任务,要求当前网络为wifi
			if (!"wifi".equals(downloadinfo.mData9)
					|| h.b(this)) {
				// 是否可以开始下载
				if (downloadinfo.isReadyToStart(now)) {
					if (hasFreeSlot(SdkDownLoader.a)) {// 是否有空闲位置
						if (!downloadinfo.mHasActiveThread) {// 是否有下载线程
							// The provider row is written only when the status actually changes.
							if (downloadinfo.mStatus != 192) {// 是否已标记为下载中
								downloadinfo.mStatus = 192;
								ContentValues contentvalues = new ContentValues();
								contentvalues.put("status",
										Integer.valueOf(downloadinfo.mStatus));
								getContentResolver().update(
										ContentUris.withAppendedId(
												Downloads.a,
												downloadinfo.mId),
										contentvalues, null, null);
							}
							g downloadThread = new g(this, downloadinfo);
							// The flag is set before start(), so it is already true when the
							// worker begins and a later pass skips this record.
							downloadinfo.mHasActiveThread = true;
							downloadThread.start();
							downloadinfo.mNotice = false;
						}
					} else if (downloadinfo.mStatus != 190) {
						// No slot is free, so the record waits as status 190, which is written to
						// the provider only once.
						downloadinfo.mStatus = 190;
						ContentValues contentvalues1 = new ContentValues();
						contentvalues1.put("status",
								Integer.valueOf(downloadinfo.mStatus));
						getContentResolver()
								.update(ContentUris.withAppendedId(
										Downloads.a, downloadinfo.mId),
										contentvalues1, null, null);
					}
				}
			}
		}
	}

	/**
	 * 判断是否超过允许最高下载数量
	 * 
	 * @param maxDownloads
	 *            最高下载数量
	 * @return true:允许次下载数 false: 超过最高下载数量
	 */
	private boolean hasFreeSlot(int maxDownloads) {
		// Counts provider rows whose status is 192: with maxDownloads 2, one such row gives true
		// and two give false. A null cursor yields false, so nothing starts.
		boolean flag = false;
		Cursor cursor = getContentResolver().query(Downloads.a,
				new String[] { "_id" }, "status == '192'", null, null);
		if (cursor != null) {
			flag = cursor.getCount() < maxDownloads;// 给出允许下载数量范围
			cursor.close();
		}
		return flag;

	}

	/**
	 * Calls scanFile(fileName, mimeType) on mediaScanner by reflection while holding this
	 * service's lock. Returns false when there is no scanner or when the call throws anything. On
	 * success it sets mMediaScanned and, given a cursor, writes scanned = 1 to the row named by
	 * the cursor's _id.
	 */
	private boolean scanMediaFile(Cursor cursor, int i) {
		DownloadInfo downloadinfo = (DownloadInfo) downloadInfos.get(i);
		synchronized (this) {
			if (mediaScanner == null) {
				return false;
			}
			try {
				mediaScanner.getClass()
						.getMethod("scanFile", new Class[] {
								java.lang.String.class, java.lang.String.class })
						.invoke(mediaScanner,
								new Object[] { downloadinfo.mFileName,
										downloadinfo.mMimeType });
				downloadinfo.mMediaScanned = true;
				if (cursor != null) {
					ContentValues contentvalues = new ContentValues();
					contentvalues.put("scanned", Integer.valueOf(1));
					getContentResolver()
							.update(ContentUris.withAppendedId(
									Downloads.a,
									cursor.getLong(cursor
											.getColumnIndexOrThrow("_id"))),
									contentvalues, null, null);
				}
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			} catch (IllegalArgumentException e) {
				return false;
			} catch (IllegalAccessException e) {
				return false;
			} catch (InvocationTargetException e) {
				return false;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Static forwarder to scanMediaFile for other classes in the package.
	 */
	static boolean access$3600(DownloadService service, Cursor cursor, int i) {
		return service.scanMediaFile(cursor, i);
	}

	private boolean isExemptFromScan(String mimeType) {
		return true;
	}

	/**
	 * A record at status 192 is only switched to 490 in memory and its file is kept; otherwise, a
	 * file with a nonzero destination is deleted. In either case the entry leaves the list,
	 * shifting later positions down by one.
	 */
	final void removeDownload(int i) {
		DownloadInfo downloadinfo = (DownloadInfo) downloadInfos.get(i);
		if (downloadinfo.mStatus == 192) {
			downloadinfo.mStatus = 490;
		} else if (downloadinfo.mDestination != 0
				&& downloadinfo.mFileName != null) {
			(new File(downloadinfo.mFileName)).delete();
		}
		downloadInfos.remove(i);
	}

	/**
	 * Refreshes record i from the current row, reusing unchanged strings through readStringColumn.
	 * The data_1 to data_10, iswebicon and scanned columns are not re-read, so mData9 keeps its
	 * value from insertDownload.
	 */
	final void updateDownload(Cursor cursor, int i, boolean networkAvailable,
			boolean networkRoaming, long now) {
		DownloadInfo downloadinfo = (DownloadInfo) downloadInfos.get(i);
		int statusIndex = cursor.getColumnIndexOrThrow("status");
		int numFailedIndex = cursor.getColumnIndexOrThrow("numfailed");
		downloadinfo.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		downloadinfo.mUri = readStringColumn(downloadinfo.mUri, cursor, "uri");
		downloadinfo.mNoIntegrity = cursor.getInt(cursor
				.getColumnIndexOrThrow("no_integrity")) == 1;
		downloadinfo.mHint = readStringColumn(downloadinfo.mHint, cursor,
				"hint");
		downloadinfo.mFileName = readStringColumn(downloadinfo.mFileName,
				cursor, "_data");
		downloadinfo.mMimeType = readStringColumn(downloadinfo.mMimeType,
				cursor, "mimetype");
		downloadinfo.mDestination = cursor.getInt(cursor
				.getColumnIndexOrThrow("destination"));
		downloadinfo.mVisibility = cursor.getInt(cursor
				.getColumnIndexOrThrow("visibility"));
		synchronized (downloadinfo) {
			downloadinfo.mControl = cursor.getInt(cursor
					.getColumnIndexOrThrow("control"));
		}
		downloadinfo.mStatus = cursor.getInt(statusIndex);
		downloadinfo.mNumFailed = cursor.getInt(numFailedIndex);
		int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
		// Same packing as in insertDownload: the low 28 bits, then the signed high bits.
		downloadinfo.mRetryAfter = method & 0x0fffffff;
		downloadinfo.mRedirectCount = method >> 28;
		downloadinfo.mLastMod = cursor.getLong(cursor
				.getColumnIndexOrThrow("lastmod"));
		downloadinfo.mCreateMod = cursor.getLong(cursor
				.getColumnIndexOrThrow("createmod"));
		downloadinfo.mCookies = readStringColumn(downloadinfo.mCookies, cursor,
				"cookiedata");
		downloadinfo.mExtras = readStringColumn(downloadinfo.mExtras, cursor,
				"extras");
		downloadinfo.mUserAgent = readStringColumn(downloadinfo.mUserAgent,
				cursor, "useragent");
		downloadinfo.mReferer = readStringColumn(downloadinfo.mReferer, cursor,
				"referer");
		downloadinfo.mTotalBytes = cursor.getInt(cursor
				.getColumnIndexOrThrow("total_bytes"));
		downloadinfo.mCurrentBytes = cursor.getInt(cursor
				.getColumnIndexOrThrow("current_bytes"));
		downloadinfo.mETag = readStringColumn(downloadinfo.mETag, cursor,
				"etag");

		// 当前网络环境允许时才启动下载
		if (downloadinfo.canUseNetwork(networkAvailable, networkRoaming)
				// 只允许通过wifi
				&& (!"wifi".equals(downloadinfo.mData9) || h
						.b(this))) {
			// 允许启动下载
			if (downloadinfo.isReadyToRestart(now)) {
				if (hasFreeSlot(SdkDownLoader.a)) {
					if (!downloadinfo.mHasActiveThread) {
						// Unlike insertDownload, this writes status 192 to the provider even when
						// the record already holds it.
						downloadinfo.mStatus = 192;
						ContentValues contentvalues = new ContentValues();
						contentvalues.put("status",
								Integer.valueOf(downloadinfo.mStatus));
						getContentResolver().update(
								ContentUris.withAppendedId(
										Downloads.a,
										downloadinfo.mId), contentvalues, null,
								null);
						g downloadThread = new g(this, downloadinfo);
						downloadinfo.mHasActiveThread = true;
						downloadThread.start();
						downloadinfo.mNotice = false;
					}
				} else if (downloadinfo.mStatus != 190) {
					downloadinfo.mStatus = 190;
					ContentValues contentvalues1 = new ContentValues();
					contentvalues1.put("status",
							Integer.valueOf(downloadinfo.mStatus));
					getContentResolver().update(
							ContentUris.withAppendedId(Downloads.a,
									downloadinfo.mId), contentvalues1, null,
							null);
				}
			}
		}
	}

	final boolean hasMediaScanner() {
		return mediaScanner != null;
	}

	final boolean shouldNotifyCompletion(int i) {
		return ((DownloadInfo) downloadInfos.get(i)).hasCompletionNotification();
	}

	/**
	 * True only for an unscanned file with destination 0 and a success status whose mime type
	 * isExemptFromScan does not exempt.
	 */
	final boolean needsMediaScan(int i) {
		DownloadInfo downloadinfo = (DownloadInfo) downloadInfos.get(i);
		return !downloadinfo.mMediaScanned && downloadinfo.mDestination == 0
				&& Downloads.isStatusSuccess(downloadinfo.mStatus)
				&& !isExemptFromScan(downloadinfo.mMimeType);
	}

	/**
	 * Binding is refused; the service is driven only by start requests reaching onStart.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Swaps in a list from com.google.android.collect.Lists by reflection; if any of the
			// caught exceptions occurs, the field initializer's list stays in use.
			downloadInfos = (ArrayList) Class
					.forName("com.google.android.collect.Lists")
					.getMethod("newArrayList", new Class[0]).invoke(null);
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		contentObserver = new d(this);
		
		// Watches descendant URIs too, since notifyForDescendants is true; onDestroy unregisters
		// this same d.
		getContentResolver().registerContentObserver(
				Downloads.a, true, contentObserver);
		mediaScanner = null;
		ready = false;
		notifier = new e(this);
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int i) {
		super.onStart(intent, i);
		// 启动sdk下载
		startThread();
	}

	e notifier;
}
