/*
 * Checks that PitchDetector finds a fundamental from peak frequencies, for example 110 Hz from the
 * overtones 220, 330 and 440 Hz.
 */
package dalnodor.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PitchDetectorTest
{
	/**
	 * Peaks fill the detector's array from index 0 and the other entries stay zero, so no peaks
	 * gives 0.
	 */
	private static double fundamental(double... peaks)
	{
		PitchDetector detector = new PitchDetector(null);
		System.arraycopy(peaks, 0, detector.bestFrequ_sort_frequ, 0, peaks.length);
		return detector.getBasicFrequency();
	}

	@Test
	public void overtonesGiveTheirFundamental()
	{
		assertEquals(110.0, fundamental(220.0, 330.0, 440.0), 0.01);
		assertEquals(196.0, fundamental(196.0), 0.01);
		assertEquals(0.0, fundamental(), 0.0);
	}
}
