/*
 * Loads sounds into a SoundPool by index and plays them at the music stream's current volume. All
 * state is static, and initSounds creates it, so initSounds must run before any play or stop.
 * cleanup releases the pool and drops the instance, so initSounds must run again before the next
 * use.
 */
package com.fenvotor.android.kernel;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

	private static SoundManager _instance;
	private static SoundPool mSoundPool;
	private static AudioManager mAudioManager;
	private static Context mContext;
	private static int[] mSoundPoolMap;
	private static int[] mStreamMap;

	private SoundManager() {

	}

	public synchronized static SoundManager getInstance() {

		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}

	public void initSounds(Context theContext, int[] soundsID) {

		mContext = theContext;
		// At most 4 streams play at once.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		int nSounds = soundsID.length;
		mSoundPoolMap = new int[nSounds];
		// SoundPool stops a stream, not a sound, so the stream that play returns is kept.
		mStreamMap = new int[nSounds];
		mAudioManager = (AudioManager) mContext.getSystemService(
				Context.AUDIO_SERVICE);
		for (int i = 0; i < nSounds; i++)
			setSound(i, soundsID[i]);

	}

	public void setSound(int index, int SoundID) {
		// The pool's own sound id is kept at the caller's index.
		mSoundPoolMap[index] = mSoundPool.load(mContext, SoundID, 1);
	}

	public static void playSound(int index) {
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume is the ratio of current to maximum music volume; 6 of 15 gives 0.4 on both
		// channels.
		streamVolume = streamVolume
				/ mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.play(mSoundPoolMap[index], streamVolume, streamVolume, 1, 0,
				1f);
	}

	public static void playLoopedSound(int index) {
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume
				/ mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A loop value of -1 repeats without end, and the returned stream id is kept so that
		// stopSound can stop it.
		mStreamMap[index] = mSoundPool.play(mSoundPoolMap[index], streamVolume, streamVolume, 1,
				-1, 1f);
	}

	public static void stopSound(int index) {
		// Only playLoopedSound stores stream ids, so this stops the latest looped play of that
		// index.
		mSoundPool.stop(mStreamMap[index]);
	}

	public static void cleanup() {

		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap = null;
		mAudioManager.unloadSoundEffects();
		_instance = null;

	}

}
