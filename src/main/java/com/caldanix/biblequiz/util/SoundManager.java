/*
 * Plays the quiz's sound effects through one lazily created SoundPool holder. The first init or
 * play call builds the singleton, whose constructor loads nine samples on a background task; until
 * that task has assigned soundPool, every play and stop call returns silently. Each static method
 * checks for a non-null context and for the SoundPref preference, which defaults to on, before
 * touching the pool. The two clock sounds keep their stream IDs so the matching stop methods can
 * end them early.
 */
package com.caldanix.biblequiz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caldanix.biblequiz.R;

public class SoundManager {
	/**
	 * Null until initSoundPool runs on the background task; the play methods test it so they can
	 * skip sounds requested too early.
	 */
	private SoundPool soundPool;
	/**
	 * Sample IDs returned by SoundPool.load, one per effect; they are only meaningful for this
	 * soundPool.
	 */
	private int SOUND_CLOCK;
	private int SOUND_FAST_CLOCK;
	private int SOUND_TIME_UP;
	private int SOUND_BUTTON;
	private int SOUND_BUTTON_CONFIRM;
	private int SOUND_FLIP;
	private int SOUND_CORRECT_ANSWER;
	private int SOUND_WRONG_ANSWER;
	private int SOUND_BUTTON_ERROR;
	/**
	 * Stream IDs from the latest playClock and playFastClock calls, used by stopClock and
	 * stopFastClock; each new play overwrites the previous ID.
	 */
	private int clockId;
	private int fastClockId;
	/**
	 * Play volume for both channels, in the range 0 to 1; it stays 0 until initSoundPool computes
	 * it from the music stream.
	 */
	private float streamVolume;
	private static SoundManager instance = null;
	private AudioManager audioManager = null;

	private SoundManager(Context context)
	{
		streamVolume = 0;
		final Context c = context;
		// Loading decodes sound files, so it runs off the calling thread, and the constructor
		// returns before soundPool exists.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) {
				initSoundPool(c);
				return null;
			}
		}.execute();
	}

	private void initSoundPool(Context context)
	{
		// Allows up to nine simultaneous streams on the music stream; the last argument is the
		// sample-rate converter quality.
		soundPool = new SoundPool(
				9,
				AudioManager.STREAM_MUSIC,
				0);

		// Each load returns an ID at once while decoding continues in the background; priority 1
		// is used for every sample.
		SOUND_CLOCK = soundPool.load(context, R.raw.clock, 1);
		SOUND_FAST_CLOCK = soundPool.load(context, R.raw.fastclock, 1);
		SOUND_BUTTON = soundPool.load(context, R.raw.blip_click, 1);
		SOUND_BUTTON_CONFIRM = soundPool.load(context, R.raw.melodic_affirm, 1);
		SOUND_FLIP = soundPool.load(context, R.raw.swoosh, 1);
		SOUND_WRONG_ANSWER = soundPool.load(context, R.raw.game_over, 1);
		SOUND_CORRECT_ANSWER = soundPool.load(context, R.raw.correct, 1);
		SOUND_TIME_UP = soundPool.load(context, R.raw.timeup, 1);
		SOUND_BUTTON_ERROR = soundPool.load(context, R.raw.bass_affirm, 1);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Scales the current music volume into the 0 to 1 range that play expects: at 7 of a
		// maximum of 15, the float division gives about 0.47. Later changes to the system volume
		// are not picked up.
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * The context of the first call is the one used to load the samples; contexts passed in later
	 * calls are ignored.
	 */
	private static SoundManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new SoundManager(context);
		}
		
		return instance;
	}
	
	/**
	 * Only forces creation of the instance, so loading starts before the first play call.
	 */
	public static void init(Context context)
	{
		getInstance(context);
	}
	
	public static void release(Context context)
	{
	}
	
	public static void playClock(Context context)
	{
		if(context == null)
			return;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The SoundPref preference gates every sound; a missing key counts as on.
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;
		
		SoundManager manager = getInstance(context);
		// The pool is created asynchronously and may not exist yet
		if(manager.soundPool == null)
			return;
		// The arguments after the volumes are priority 1, loop 0 (play once) and normal rate 1f;
		// the returned stream ID is kept for stopClock.
		manager.clockId = manager.soundPool.play(manager.SOUND_CLOCK, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playButton(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_BUTTON, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playButtonConfirm(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_BUTTON_CONFIRM, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playButtonError(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_BUTTON_ERROR, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playCorrectAnswer(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_CORRECT_ANSWER, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playTimeUp(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_TIME_UP, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playFlip(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		// Logs which guard would stop playback, for diagnostics; the actual guards follow below.
		if(manager == null)
			Log.d("Bible Quiz", "Manager is null");
		else
			Log.d("Bible Quiz", "Manager is not null");
		if(manager.soundPool == null)
			Log.d("Bible Quiz", "Manager.soundPool is null");
		else
			Log.d("Bible Quiz", "Manager.soundPool is not null");

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_FLIP, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void playWrongAnswer(Context context)
	{
		if(context == null)
			return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);

		if(manager == null)
			return;
		if(manager.soundPool == null)
			return;

		manager.soundPool.play(manager.SOUND_WRONG_ANSWER, manager.streamVolume, manager.streamVolume, 1, 0, 1f);
	}

	public static void stopClock(Context context)
	{
		if(context == null)
			return;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);
		// Stops the most recent clock stream; if playClock was never called, clockId is still 0.
		if(manager != null)
			if(manager.soundPool != null)
				manager.soundPool.stop(manager.clockId);
	}
	
	public static void playFastClock(Context context)
	{
		if(context == null)
			return;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);
		if(manager != null)
		{
			if(manager.soundPool != null)
			{
				// A loop count of 1 plays the sample twice in total; the stream ID is kept for
				// stopFastClock.
				manager.fastClockId = manager.soundPool.play(manager.SOUND_FAST_CLOCK, manager.streamVolume, manager.streamVolume, 1, 1, 1f);
			}
		}
	}
	
	public static void stopFastClock(Context context)
	{
		if(context == null)
			return;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean sound = sharedPref.getBoolean("SoundPref", true);

		if(!sound)
			return;

		SoundManager manager = getInstance(context);
		if(manager != null)
			if(manager.soundPool != null)
				manager.soundPool.stop(manager.fastClockId);
	}
}
