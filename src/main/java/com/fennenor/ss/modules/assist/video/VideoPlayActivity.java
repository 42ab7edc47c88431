/*
 * Plays one video attachment in a VideoView with standard media controls. onCreate reads the
 * attachment and asks getVideoUri for a source, and playback starts right away. getVideoUri tries
 * local copies in a fixed order before it falls back to streaming from the server. Playback is
 * paused in onPause.
 */
package com.fennenor.ss.modules.assist.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.io.File;

/**
 * 播放视频：起动时带一个 AttachmentData（GlobalConstants.KEY_PARAM_DATA）。本地有文件就放本地的，
 * 否则从服务器边下边放。
 */
public class VideoPlayActivity extends SharedDetailTitleActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		AttachmentData data = (AttachmentData) getDataParam();
		// The banner shows the attachment name, or a fixed default when the data or its name is
		// missing.
		sharedTitleView.initTopBanner(data != null && StrUtil.notEmptyOrNull(data.getName()) ? data.getName() : "视频");

		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				L.toastShort("视频无法播放");
				// Returning true marks the error as handled, so only this toast appears and
				// VideoView does not show its own error dialog.
				return true;
			}
		});

		Uri uri = getVideoUri(data);
		// A missing attachment or empty url leaves the view empty and shows only a toast.
		if (uri == null) {
			L.toastShort("视频不存在");
			return;
		}
		videoView.setVideoURI(uri);
		videoView.start();
	}

	private Uri getVideoUri(AttachmentData data) {
		if (data == null || StrUtil.isEmptyOrNull(data.getUrl())) {
			return null;
		}
		String url = data.getUrl();
		// First choice is a url that is already an existing absolute path on disk.
		if (PathUtil.isPathInDisk(url) && new File(url).exists()) {
			return Uri.fromFile(new File(url));
		}
		// Second choice is the local path LnUtil maps this url to, as a VIDEO attachment.
		String localPath = LnUtil.getLocalpath(url, EnumData.AttachType.VIDEO.value());
		if (StrUtil.notEmptyOrNull(localPath) && new File(localPath).exists()) {
			return Uri.fromFile(new File(localPath));
		}
		// AttachService 下载完的文件：下载目录下，url 中的 "/" 换成 "_"、去掉 ":"
		String root = StrUtil.notEmptyOrNull(data.getPathRoot()) ? data.getPathRoot() : PathUtil.getFilePath();
		// Example: a url "a/b:c" gives the file name "a_bc", looked up under pathRoot if the data
		// has one, otherwise under PathUtil.getFilePath().
		File downloaded = new File(root, url.replace("/", "_").replace(":", ""));
		if (downloaded.exists()) {
			return Uri.fromFile(downloaded);
		}
		// When no local file exists, the server download url is played directly, so the video
		// streams while it loads.
		return Uri.parse(UserService.getDownloadUrl(url));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The isPlaying check keeps pause from being called on a player that is already stopped or
		// never started.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}
}
