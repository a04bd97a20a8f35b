package dalnodor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PianoTunerActivityTest
{
	private ActivityController<PianoTunerActivity> m_controller;
	private ToneSource m_tone;

	private PianoTunerActivity start(double toneHz)
	{
		m_tone = ToneSource.play(toneHz);
		m_controller = Robolectric.buildActivity(PianoTunerActivity.class).setup();
		return m_controller.get();
	}

	@After
	public void tearDown()
	{
		if (m_controller != null)
			m_controller.pause().stop().destroy();
		ToneSource.stop();
	}

	private static String text(PianoTunerActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static double cents(PianoTunerActivity activity)
	{
		return Double.parseDouble(text(activity, R.id.deltaFrequ).replace(" Cent", ""));
	}

	private static String selectedKey(PianoTunerActivity activity)
	{
		ToneButton middle = activity.findViewById(R.id.ToneButton2);
		return middle.m_tone + middle.m_octave;
	}

	private static void waitForInput(PianoTunerActivity activity, double hz)
	{
		ToneSource.waitFor(hz + " Hz at the input", () ->
			Math.abs(Double.parseDouble(text(activity, R.id.frequInputFrequ).replace(" Hz", "")) - hz) < 1.0);
	}

	@Test
	public void microphonePitchSelectsTheNearestKeyAndShowsTheCents()
	{
		PianoTunerActivity activity = start(440.0);
		waitForInput(activity, 440.0);
		assertEquals("A4", selectedKey(activity));
		assertEquals("440.0 Hz", text(activity, R.id.desiredFrequ));
		assertEquals(0.0, cents(activity), 1.0);
		assertTrue(Integer.parseInt(text(activity, R.id.Volume).replace("%", "")) > 0);

		m_tone.m_frequency = 450.0;
		waitForInput(activity, 450.0);
		assertEquals("A4", selectedKey(activity));
		assertEquals(39.0, cents(activity), 1.5);

		m_tone.m_frequency = 262.0;
		waitForInput(activity, 262.0);
		assertEquals("C4", selectedKey(activity));
		assertEquals("261.6 Hz", text(activity, R.id.desiredFrequ));
	}
}
