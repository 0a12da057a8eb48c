/*
 * A started service that runs one update check and then stops itself. onStartCommand posts the
 * app's version to config/version. A reply with a nonzero code and a download URL starts a
 * three-thread download into an apk folder on external storage, and a finished download opens the
 * package installer. Every ending calls stopSelf: no update, request error, missing storage,
 * finished download or failed download.
 */
package com.dordelio.post.utils.version;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.dordelio.post.BaseClient;
import com.dordelio.post.utils.DownLoader.DownloadProgressListener;
import com.dordelio.post.utils.DownLoader.DownloaderConfig;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.PostConstants;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.SystemUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 新版本下载：向 config/version 取新版本安装包的地址（update_url），下载后打开系统安装界面
 */
public class VersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getVersion();
		// If the process dies during a check, the system does not restart the service; the next
		// start runs a fresh check.
		return START_NOT_STICKY;
	}

	private void getVersion() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "0");
		try {
			params.put("version", SystemUtils.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			// If the version lookup fails, the request is still sent, just without the version
			// field.
			e.printStackTrace();
		}
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
			@Override
			public void reqSuccess(String response) {
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				Object url = map.get(PostConstants.TxdaiAppInfo.APK_UPDATE_URL);
				// The download starts only when code is not "0" and the URL is a non-empty string.
				// A missing code concatenates to "null", so it also counts as nonzero.
				if (!"0".equals("" + map.get("code")) && url != null && !StringUtils.isEmpty(url.toString())) {
					downLoadApk(url.toString());
				} else {
					stopSelf();
				}
			}

			@Override
			public void reqError(String error) {
				MyToast.showToast(VersionService.this, "新版本下载失败");
				stopSelf();
			}
		};
		// The request is tagged with the endpoint name, so it can be cancelled by that tag.
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "config/version", params, volleyRequest, "config/version");
	}

	private void downLoadApk(String url) {
		// Downloading needs mounted external storage; otherwise the user is told and the service
		// stops without downloading.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			MyToast.showToast(this, "SDCard不存在或者写保护");
			stopSelf();
			return;
		}
		File saveDir = new File(Environment.getExternalStorageDirectory() + "/com.dordelio.post/apk/");
		MyToast.showToast(this, "正在下载新版本");
		// Only the success and failure callbacks act, while the size, progress, stop and pause
		// callbacks are empty.
		new DownloaderConfig()
				.setThreadNum(3)
				.setDownloadUrl(url)
				.setSaveDir(saveDir)
				.setDownloadListener(new DownloadProgressListener() {
					@Override
					public void onDownloadTotalSize(int size) {
					}

					@Override
					public void updateDownloadProgress(int size, float speed, float progress) {
					}

					@Override
					public void onDownloadSuccess(String path) {
						// The installer is launched first, and only then does the service end.
						installApk(path);
						stopSelf();
					}

					@Override
					public void onStopDownload() {
					}

					@Override
					public void onPauseDownload() {
					}

					@Override
					public void onDownloadFailed() {
						MyToast.showToast(VersionService.this, "新版本下载失败");
						stopSelf();
					}
				}).buildWolf(this).startDownload();
	}

	/**
	 * 打开系统安装界面
	 */
	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package archive MIME type is what makes the system open its
		// installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is required because a Service has no Activity task to start the installer in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
