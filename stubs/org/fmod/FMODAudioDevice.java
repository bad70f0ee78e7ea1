package org.fmod;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stand-in for FMOD Ex's Java audio device, which no registry serves: start() opens and plays an
 * AudioTrack stream, stop() stops and releases it. It mixes no sound of its own.
 */
public class FMODAudioDevice {

	private static final int RATE = 44100;

	private AudioTrack mTrack;

	public synchronized void start() {
		if (mTrack != null)
			return;
		int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		mTrack.play();
	}

	public synchronized void stop() {
		if (mTrack == null)
			return;
		mTrack.stop();
		mTrack.release();
		mTrack = null;
	}
}
