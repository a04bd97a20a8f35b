/*
 * Opens instrument tuners the way a user does. A button click on the launcher screen yields the
 * intent, which then starts UserDefinedInstrument with a ToneSource at the microphone input. Tests
 * check which strings are shown and selected, the targets under a stored concert pitch, the string
 * picked from the input pitch, and the tone played for a clicked string. tearDown closes the
 * activity and stops the tone after each test.
 */
package dalnodor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringTunerTest
{
	private ActivityController<UserDefinedInstrument> m_controller;
	private ToneSource m_tone;

	@After
	public void tearDown()
	{
		if (m_controller != null)
			m_controller.pause().stop().destroy();
		ToneSource.stop();
	}

	/** Clicks the instrument's button on the main screen and returns the intent it starts. */
	private static Intent clickOnMainScreen(String instrumentName)
	{
		DalnoDorActivity main = Robolectric.buildActivity(DalnoDorActivity.class).setup().get();
		LinearLayout list = main.findViewById(R.id.tunerList);
		// Child 0 is the chromatic tuner entry, so the scan starts at the first instrument. An
		// instrument not on the list, such as an unticked one, ends in the AssertionError below.
		for (int i = 1; i < list.getChildCount(); i++)
		{
			TunerButton button = (TunerButton) list.getChildAt(i);
			if (button.m_textView.getText().toString().equals(instrumentName))
			{
				button.performClick();
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError(instrumentName + " is not on the main screen");
	}

	private UserDefinedInstrument open(String instrumentName, double toneHz)
	{
		m_tone = ToneSource.play(toneHz);
		m_controller = Robolectric.buildActivity(UserDefinedInstrument.class, clickOnMainScreen(instrumentName)).setup();
		return m_controller.get();
	}

	private static String strings(UserDefinedInstrument activity)
	{
		String names = "";
		for (int id : new int[] {R.id.ToneButton1, R.id.ToneButton2, R.id.ToneButton3, R.id.ToneButton4, R.id.ToneButton5, R.id.ToneButton6})
		{
			ToneButton button = activity.findViewById(id);
			// Instruments with fewer strings lack the later buttons, which are skipped here; a
			// star marks the selected string.
			if (button != null)
				names += (button.m_bSelected ? "*" : "") + button.m_tone + button.m_octave + " ";
		}
		return names.trim();
	}

	@Test
	public void mainScreenButtonOpensTheInstrumentWithItsStrings()
	{
		UserDefinedInstrument violin = open("Violin", 0.0);
		assertEquals("UserDefinedInstrument", violin.getClass().getSimpleName());
		assertEquals("Violin", Helpers.text(violin, R.id.headingTextView));
		// The violin starts with its lowest string, G3, selected. The ukulele also starts with its
		// lowest, C4, even though C4 is second in its order.
		assertEquals("*G3 D4 A4 E5", strings(violin));
		assertEquals("196.0 Hz", Helpers.text(violin, R.id.desiredFrequ));
		// The first activity is closed here because the next line overwrites m_controller, and
		// tearDown closes only the last one.
		m_controller.pause().stop().destroy();

		m_controller = Robolectric.buildActivity(UserDefinedInstrument.class, clickOnMainScreen("Ukulele")).setup();
		assertEquals("G4 *C4 E4 A4", strings(m_controller.get()));
	}

	@Test
	public void repeatedKeysAreDroppedWhenAnInstrumentStarts()
	{
		// Marking the Pro mandolin as used puts it on the main screen. Its intent lists four keys,
		// seven semitones apart, with no key twice.
		Helpers.store("MandolinTuner_used", true);
		Intent intent = clickOnMainScreen("Mandolin");
		assertEquals("Mandolin", intent.getStringExtra("instrumentName"));
		assertEquals(Arrays.asList(35, 42, 49, 56), intent.getIntegerArrayListExtra("keyList"));
	}

	@Test
	public void microphonePitchSelectsTheNearestString()
	{
		UserDefinedInstrument violin = open("Violin", 445.0);
		Helpers.waitFor("445 Hz at the input", () -> Helpers.text(violin, R.id.frequInputFrequ).equals("445.0 Hz"));
		// 445 Hz is nearest A4, and 1200*log2(445/440) is about 19.5 cent.
		assertEquals("G3 D4 *A4 E5", strings(violin));
		assertEquals("440.0 Hz", Helpers.text(violin, R.id.desiredFrequ));
		assertEquals("19.5 Cent", Helpers.text(violin, R.id.deltaFrequ));

		m_tone.m_frequency = 196.0;
		Helpers.waitFor("196 Hz at the input", () -> Helpers.text(violin, R.id.frequInputFrequ).equals("196.0 Hz"));
		assertEquals("*G3 D4 A4 E5", strings(violin));
		assertEquals("0.0 Cent", Helpers.text(violin, R.id.deltaFrequ));
	}

	@Test
	public void clickedStringIsSelectedAndPlayed()
	{
		Speaker speaker = new Speaker();
		UserDefinedInstrument violin = open("Violin", 0.0);
		ToggleButton auto = violin.findViewById(R.id.autoButton);
		assertTrue(auto.isChecked());

		violin.findViewById(R.id.ToneButton2).performClick();
		// Clicking a string turns automatic selection off and targets D4 at 293.7 Hz. Play then
		// sends that tone, which counts as about 294 crossings a second.
		assertFalse(auto.isChecked());
		assertEquals("G3 *D4 A4 E5", strings(violin));
		assertEquals("293.7 Hz", Helpers.text(violin, R.id.desiredFrequ));

		violin.findViewById(R.id.playButton).performClick();
		assertEquals(294, speaker.frequencyOfTone(), 2);
	}

	@Test
	public void storedConcertPitchScalesEveryString()
	{
		Helpers.store("ConcertPitchFrequency_mHz", 442000);
		UserDefinedInstrument violin = open("Violin", 0.0);
		assertEquals("442.0 Hz", Helpers.text(violin, R.id.concertPitchFrequTextView));
		// Each target scales by 442/440: G3 goes from 196.0 to 196.9 Hz, and E5 from 659.3 to
		// 662.3 Hz.
		assertEquals("196.9 Hz", Helpers.text(violin, R.id.desiredFrequ));
		violin.findViewById(R.id.ToneButton4).performClick();
		assertEquals("662.3 Hz", Helpers.text(violin, R.id.desiredFrequ));
	}
}
