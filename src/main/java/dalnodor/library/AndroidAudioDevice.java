package dalnodor.library;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Speaker output for Player: samples in -1..1 at 44100 Hz mono, streamed to an AudioTrack as
 * 16-bit little-endian PCM bytes.
 */
public class AndroidAudioDevice
{
	private static final int RATE = 44100;

	AudioTrack m_track = null;
	byte[] m_buffer = new byte[0];

	/**
	 * Throws IllegalStateException when no audio output can be set up.
	 */
	public void init()
	{
		int minSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if ( minSize <= 0 )
			throw new IllegalStateException("no audio output for " + RATE + " Hz mono");
		m_track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
		if ( m_track.getState() != AudioTrack.STATE_INITIALIZED )
		{
			m_track.release();
			m_track = null;
			throw new IllegalStateException("audio output could not be initialized");
		}
		m_track.play();
	}

	public void writeSamples(float[] samples)
	{
		if ( m_buffer.length != samples.length * 2 )
			m_buffer = new byte[samples.length * 2];
		for ( int i = 0; i < samples.length; i++ )
		{
			short s = (short)(samples[i] * Short.MAX_VALUE);
			m_buffer[i * 2] = (byte)s;
			m_buffer[i * 2 + 1] = (byte)(s >> 8);
		}
		m_track.write(m_buffer, 0, m_buffer.length);
	}

	public void deinit()
	{
		m_track.stop();
		m_track.release();
		m_track = null;
	}
}
