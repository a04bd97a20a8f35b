package dalnodor.library;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;

import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/** Test helper: hears what is written to the speaker (any AudioTrack) as 16-bit mono PCM. */
class Speaker
{
	private static final int RATE = 44100;

	private final ByteArrayOutputStream m_written = new ByteArrayOutputStream();
	private volatile AudioFormat m_format;

	Speaker()
	{
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			m_format = format;
			synchronized (m_written)
			{
				m_written.write(data, 0, data.length);
			}
		});
	}

	int bytes()
	{
		synchronized (m_written)
		{
			return m_written.size();
		}
	}

	/** Waits for two seconds of sound and counts the rising zero crossings in its second one. */
	int frequencyOfTone()
	{
		Helpers.waitFor("two seconds of tone", () -> bytes() > 2 * RATE * 2);
		assertEquals(RATE, m_format.getSampleRate());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, m_format.getEncoding());
		assertEquals(1, m_format.getChannelCount());
		byte[] pcm;
		synchronized (m_written)
		{
			pcm = m_written.toByteArray();
		}
		int crossings = 0;
		for (int i = RATE; i < 2 * RATE; i++)
			if (sample(pcm, i - 1) < 0 && sample(pcm, i) >= 0)
				crossings++;
		return crossings;
	}

	private static short sample(byte[] pcm, int i)
	{
		return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
	}
}
