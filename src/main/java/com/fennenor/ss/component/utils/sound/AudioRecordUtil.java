/*
 * Wraps a MediaRecorder for one voice note at a time: init() picks the target file, start()
 * configures and starts a microphone recorder, and stop() ends the recording and frees the
 * recorder. The recording flag and the recorder field together track the state, and release()
 * resets both, so start() can be called again afterwards.
 */
package com.fennenor.ss.component.utils.sound;

import android.media.MediaRecorder;

import com.sytevio.utils.L;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.io.File;

/**
 * Records a voice note (AMR narrow band) into a file of the app's voice folder
 * (PathUtil.getVoicePath()).
 */
public class AudioRecordUtil {

	private MediaRecorder recorder;
	private String path;
	private boolean recording = false;

	/** The next recording goes to the file name in the voice folder. */
	public void init(String name) {
		File dir = new File(PathUtil.getVoicePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the path is stored here; no recorder exists until start().
		path = PathUtil.getVoicePath() + File.separator + name;
	}

	/** Starts recording; false when the microphone could not be started. */
	public boolean start() {
		// Refuses to start without a prior init() or while a recording is running.
		if (path == null || recording) {
			return false;
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The output format and the encoder must be set after the audio source and before
			// prepare(), in this order.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			recording = true;
			return true;
		} catch (Exception e) {
			L.e("录音启动失败: " + e);
			// Any failure releases the recorder, so a later start() begins with a fresh instance.
			release();
			return false;
		}
	}

	/** Stops and closes the recording, if one runs. */
	public void stop() {
		if (recorder == null) {
			return;
		}
		// stop() is called only on a started recorder; a failing stop still goes on to release.
		if (recording) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped too early: nothing was recorded
				L.e("录音停止失败: " + e);
			}
		}
		release();
	}

	private void release() {
		recording = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
