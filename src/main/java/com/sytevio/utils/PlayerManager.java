package com.sytevio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

/**
 * Plays one voice file (local path or URL) at a time, through the loudspeaker or, in earpiece
 * mode, through the earpiece. Callbacks run on the thread that called play (the main thread).
 */
public class PlayerManager {

	public interface PlayCallback {
		/** Playback has started. */
		void onPlaying();

		/** The file could not be played. */
		void onPlayError();

		/** Playback reached the end of the file. */
		void onPlayEnd();
	}

	private static PlayerManager manager;

	private final AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private boolean earpieceMode = false;

	private PlayerManager(Context ctx) {
		audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public static PlayerManager getManager(Context ctx) {
		if (manager == null)
			manager = new PlayerManager(ctx);
		return manager;
	}

	/**
	 * Stops what is playing and plays path.
	 */
	public void play(String path, final PlayCallback callback) {
		stop();
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setAudioStreamType(getStreamType());
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mediaPlayer != player)
					return;
				mp.start();
				if (callback != null)
					callback.onPlaying();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release(player);
				if (callback != null)
					callback.onPlayEnd();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				L.e("play error " + what + "," + extra);
				release(player);
				if (callback != null)
					callback.onPlayError();
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			L.e("play " + path + " " + e.getMessage());
			release(player);
			if (callback != null)
				callback.onPlayError();
		}
	}

	/**
	 * Stops playback without calling the callback.
	 */
	public void stop() {
		MediaPlayer player = mediaPlayer;
		if (player != null) {
			try {
				if (player.isPlaying())
					player.stop();
			} catch (IllegalStateException e) {
				L.e("stop " + e.getMessage());
			}
			release(player);
		}
	}

	private void release(MediaPlayer player) {
		player.release();
		if (mediaPlayer == player)
			mediaPlayer = null;
	}

	public boolean isPlaying() {
		try {
			return mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * The screen that plays voice comes to the front: the chosen output is set up again.
	 */
	public void onStart() {
		applyMode();
	}

	/**
	 * The screen leaves the front: playback stops and the audio mode goes back to normal.
	 */
	public void onStop() {
		stop();
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * While playing, the volume keys change the volume of the stream in use.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isPlaying())
			return false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return false;
	}

	/**
	 * Later playback goes through the earpiece.
	 */
	public void changeToEarpieceMode() {
		earpieceMode = true;
		applyMode();
	}

	/**
	 * Later playback goes through the loudspeaker.
	 */
	public void changeToSpeakerMode() {
		earpieceMode = false;
		applyMode();
	}

	private void applyMode() {
		if (earpieceMode) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	private int getStreamType() {
		return earpieceMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
	}
}
