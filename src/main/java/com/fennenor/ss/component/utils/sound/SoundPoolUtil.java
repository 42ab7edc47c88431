/*
 * Plays a raw sound from one lazily built, static SoundPool.
 */
package com.fennenor.ss.component.utils.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fennenor.ss.R;

/**
 * The short prompt tone played before a voice note is recorded.
 */
public class SoundPoolUtil {

	private static SoundPool soundPool;
	private static int soundId;
	private static boolean loaded = false;

	public static synchronized void playSound(Context ctx) {
		if (soundPool == null) {
			// The first call only creates the pool and starts loading the sound; the tone is
			// played from the load listener once loading succeeds.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Status 0 means the sample loaded; on failure, loaded stays false and later
					// calls play nothing.
					if (status == 0) {
						loaded = true;
						pool.play(sampleId, 1f, 1f, 1, 0, 1f);
					}
				}
			});
			soundId = soundPool.load(ctx.getApplicationContext(), R.raw.voice_sound, 1);
			return;
		}
		// Later calls play only after loading has finished; a call made while the load is still
		// running is silent.
		if (loaded) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}
}
