package dalnodor.library;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Test helper: the microphone hears a steady sine tone, delivered at the real rate of 44100
 * samples a second, as a device would.
 */
class ToneSource implements ShadowAudioRecord.AudioRecordSource
{
	private static final int RATE = 44100;

	volatile double m_frequency;
	/** Most samples one read returns, as a device with a small buffer gives. */
	volatile int m_readLimit = Integer.MAX_VALUE;
	private long m_sample = 0;

	private ToneSource(double frequency)
	{
		m_frequency = frequency;
	}

	/** Feeds the microphone with frequency (Hz); stop() clears it. */
	static ToneSource play(double frequency)
	{
		ToneSource source = new ToneSource(frequency);
		ShadowAudioRecord.setSourceProvider(record -> source);
		return source;
	}

	static void stop()
	{
		ShadowAudioRecord.clearSource();
	}

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking)
	{
		sizeInShorts = Math.min(sizeInShorts, m_readLimit);
		for (int i = 0; i < sizeInShorts; i++, m_sample++)
			audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * m_frequency * m_sample / RATE));
		try
		{
			Thread.sleep(sizeInShorts * 1000L / RATE);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return sizeInShorts;
	}
}
