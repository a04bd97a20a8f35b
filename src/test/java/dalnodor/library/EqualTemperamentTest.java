package dalnodor.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EqualTemperamentTest
{
	private final Context m_context = RuntimeEnvironment.getApplication();

	@Test
	public void keyBoundaryLiesHalfwayBetweenTemperedKeys()
	{
		// Meantone: C4 is 10.5 cent sharp (263.2 Hz), C#4 13 cent flat (275.1 Hz); halfway is 269.1 Hz
		EqualTemperament keyboard = new EqualTemperament(m_context, 440.0, TuningTables.eTempering.Meantone);
		assertEquals(263.2, keyboard.getFrequency(40), 0.05);
		assertEquals(40, keyboard.getKeyNumber(268.5, 40));
		assertEquals(41, keyboard.getKeyNumber(270.5, 40));
		assertEquals(41, keyboard.getKeyNumber(270.5, 49));
	}

	@Test
	public void selectedStretchingMovesTheKeyBoundaries()
	{
		EqualTemperament keyboard = new EqualTemperament(m_context, 440.0, TuningTables.eTempering.EqualTempered);
		keyboard.selectStretching("strong", m_context);
		// just below halfway between the stretched keys 80 and 81, which lies about 17 cent above
		// the unstretched halfway point
		double halfway = Math.sqrt(keyboard.getFrequency(80) * keyboard.getFrequency(81));
		assertEquals(80, keyboard.getKeyNumber(halfway * 0.999, 80));
		assertEquals(81, keyboard.getKeyNumber(halfway * 1.001, 80));
	}
}
