/*
 * Runs the chromatic piano tuner screen under Robolectric, with a ToneSource feeding its
 * microphone input at a chosen frequency. Some tests wait on the main looper until the input
 * display reaches that frequency, then check the selected key, the target and the cent offset.
 * Others step the keys by hand and check target frequencies under stored notation, tempering,
 * stretching and concert pitch. The controller and tone source are kept in fields so tearDown can
 * pause, stop and destroy the activity and stop the tone after every test, failed ones included.
 */
package dalnodor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class PianoTunerActivityTest
{
	private ActivityController<PianoTunerActivity> m_controller;
	/**
	 * The tone for this test; tests change m_frequency and m_readLimit on it while the activity
	 * runs, then wait for the input to follow.
	 */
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

	private static double cents(PianoTunerActivity activity)
	{
		// The deviation text ends in " Cent", which is cut off so the rest parses as a number.
		return Double.parseDouble(Helpers.text(activity, R.id.deltaFrequ).replace(" Cent", ""));
	}

	private static String selectedKey(PianoTunerActivity activity)
	{
		// The middle of the three key buttons shows the selected key; its tone name and octave
		// joined give values such as A4 or la3.
		ToneButton middle = activity.findViewById(R.id.ToneButton2);
		return middle.m_tone + middle.m_octave;
	}

	private static void waitForInput(PianoTunerActivity activity, double hz)
	{
		// the input starts out showing the desired frequency, so wait for a volume as well
		Helpers.waitFor(hz + " Hz at the input", () -> !Helpers.text(activity, R.id.Volume).equals("0%")
			&& Math.abs(Double.parseDouble(Helpers.text(activity, R.id.frequInputFrequ).replace(" Hz", "")) - hz) < 0.5);
	}

	@Test
	public void microphonePitchSelectsTheNearestKeyAndShowsTheCents()
	{
		PianoTunerActivity activity = start(440.0);
		waitForInput(activity, 440.0);
		assertEquals("A4", selectedKey(activity));
		assertEquals("440.0 Hz", Helpers.text(activity, R.id.desiredFrequ));
		assertEquals(0.0, cents(activity), 1.0);

		m_tone.m_frequency = 450.0;
		waitForInput(activity, 450.0);
		assertEquals("A4", selectedKey(activity));
		// At 450 Hz against A4, 1200*log2(450/440) is about 38.9 cent, hence 39 within 1.5. The
		// needle angle is expected at 60/75 of the cents: 60*39/75 = 31.2.
		assertEquals(39.0, cents(activity), 1.5);
		assertEquals(60 * 39.0 / 75, (Double) Helpers.field(activity.findViewById(R.id.analogDisplay), "m_newAngle"), 1.5);

		m_tone.m_frequency = 262.0;
		waitForInput(activity, 262.0);
		// 262 Hz lies nearest C4, whose target is 261.6 Hz, so the selection leaves A4.
		assertEquals("C4", selectedKey(activity));
		assertEquals("261.6 Hz", Helpers.text(activity, R.id.desiredFrequ));

		// a microphone that returns fewer samples a read than one buffer item holds
		m_tone.m_readLimit = 256;
		m_tone.m_frequency = 440.0;
		waitForInput(activity, 440.0);
		assertEquals("A4", selectedKey(activity));
	}

	private static void click(PianoTunerActivity activity, int id, int times)
	{
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
	}

	@Test
	public void keyButtonsStepTheSelectionWithinTheKeyboard()
	{
		// Latin notation numbers octaves one lower, so the starting key A4 at 440 Hz shows as la3.
		Helpers.store("NoteNotation", "DoReMi (Latin)");
		PianoTunerActivity activity = start(0.0);
		ToggleButton auto = activity.findViewById(R.id.autoButton);
		assertTrue(auto.isChecked());
		assertEquals("la3", selectedKey(activity));

		// A key press turns automatic selection off. The lower button steps one semitone down, to
		// G#4 at 415.3 Hz.
		click(activity, R.id.ToneButton1, 1);
		assertFalse(auto.isChecked());
		assertEquals("so#3", selectedKey(activity));
		assertEquals("415.3 Hz", Helpers.text(activity, R.id.desiredFrequ));
		click(activity, R.id.ToneButton3, 2);
		assertEquals("la#3", selectedKey(activity));
		// The arrow steps a whole octave, and the side buttons then show the neighbours of the new
		// key.
		click(activity, R.id.buttonLeft, 1);
		assertEquals("la#2", selectedKey(activity));
		ToneButton lower = activity.findViewById(R.id.ToneButton1);
		assertEquals("la2", lower.m_tone + lower.m_octave);

		// Five octave steps down would pass the bottom, so the selection stops at la-1 (A0, 27.5
		// Hz). Pressing the lower button there still targets 27.5 Hz.
		click(activity, R.id.buttonLeft, 5);
		assertEquals("la-1", selectedKey(activity));
		click(activity, R.id.ToneButton1, 1);
		assertEquals("27.5 Hz", Helpers.text(activity, R.id.desiredFrequ));
		// Eight octave steps up stop at do7 (C8, 4186.0 Hz), and the upper button keeps that
		// target.
		click(activity, R.id.buttonRight, 8);
		assertEquals("do7", selectedKey(activity));
		click(activity, R.id.ToneButton3, 1);
		assertEquals("4186.0 Hz", Helpers.text(activity, R.id.desiredFrequ));
	}

	@Test
	public void playToggleWritesTheDesiredToneToTheSpeaker() throws InterruptedException
	{
		Speaker speaker = new Speaker();
		PianoTunerActivity activity = start(0.0);
		// a speaker that can't be opened: the player ends as stopped, so the toggle can turn it
		// off and on again once the speaker works
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		click(activity, R.id.playButton, 1);
		// The player's worker thread field turns null once the failed player has ended; only then
		// does the next click start from a stopped state.
		Helpers.waitFor("the player to end", () -> activity.m_player.m_workerThread == null);
		click(activity, R.id.playButton, 1);
		ShadowAudioTrack.enableIllegalStateOnPlay(false);
		click(activity, R.id.ToneButton3, 1);
		// One semitone above A4 is A#4, at 466.2 Hz.
		assertEquals("466.2 Hz", Helpers.text(activity, R.id.desiredFrequ));

		click(activity, R.id.playButton, 1);
		// Speaker counts rising zero crossings over one second of output, so a 466 Hz tone gives
		// about 466.
		assertEquals(466, speaker.frequencyOfTone(), 2);

		click(activity, R.id.playButton, 1);
		// The byte count is read right after stopping and again 200 ms later; equal counts mean
		// nothing more was written.
		int stopped = speaker.bytes();
		Thread.sleep(200);
		assertEquals(stopped, speaker.bytes());
	}

	@Test
	public void storedTemperingAndStretchingMoveTheTargets()
	{
		Helpers.store("Tempering", "Meantone");
		Helpers.store("Stretching", "mean");
		PianoTunerActivity activity = start(0.0);
		assertEquals("Meantone", Helpers.text(activity, R.id.temperingEdit));
		assertEquals("mean", Helpers.text(activity, R.id.stretchingEdit));
		assertEquals("440.0 Hz", Helpers.text(activity, R.id.desiredFrequ));
		// C4: meantone +10.5 cent, stretching -0.1 cent
		click(activity, R.id.ToneButton1, 9);
		assertEquals("263.2 Hz", Helpers.text(activity, R.id.desiredFrequ));
		// A6: stretching +5.6 cent
		click(activity, R.id.buttonRight, 2);
		click(activity, R.id.ToneButton3, 9);
		// A6 is 1760 Hz, and raising it by 5.6 cent gives 1760*2^(5.6/1200), about 1765.7 Hz.
		assertEquals("1765.7 Hz", Helpers.text(activity, R.id.desiredFrequ));
	}

	@Test
	public void storedConcertPitchMovesEveryTarget()
	{
		Helpers.store("ConcertPitchFrequency_mHz", 442000);
		PianoTunerActivity activity = start(0.0);
		assertEquals("442.0 Hz", Helpers.text(activity, R.id.concertPitchFrequTextView));
		assertEquals("442.0 Hz", Helpers.text(activity, R.id.desiredFrequ));
		click(activity, R.id.buttonRight, 1);
		// One octave step doubles the target: 2 * 442 = 884.
		assertEquals("884.0 Hz", Helpers.text(activity, R.id.desiredFrequ));
	}

	@Test
	public void storedScaleRangeSetsTheAnalogScale()
	{
		Helpers.store("ScaleRange", "150");
		PianoTunerActivity activity = start(0.0);
		// The setting is stored as the text "150" and reaches the display as the integer 150.
		assertEquals(150, Helpers.field(activity.findViewById(R.id.analogDisplay), "m_scaleRange"));
	}

	@Test
	public void helpFromTheTunerMenuStopsTheReferenceTone()
	{
		PianoTunerActivity activity = start(0.0);
		ToggleButton play = activity.findViewById(R.id.playButton);
		play.performClick();
		assertTrue(play.isChecked());
		// Choosing help while the reference tone plays turns the toggle off and ends the player
		// thread, besides starting the help page.
		shadowOf(activity).clickMenuItem(R.id.help);
		assertFalse(play.isChecked());
		assertEquals("http://www.tuner-docs.example/DalnoDor.shtml", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(activity.m_player.m_workerThread);
	}

	@Test
	public void screenDrawsTheScaleAndTheKeys()
	{
		PianoTunerActivity activity = start(0.0);
		View screen = activity.getWindow().getDecorView();
		// The whole window is drawn onto a bitmap of its own size. Afterwards, the display's
		// background bitmap and the key button's checked background are non-null.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(Helpers.field(activity.findViewById(R.id.analogDisplay), "m_bgBitmap") != null);
		assertTrue(((ToneButton) activity.findViewById(R.id.ToneButton2)).m_bgChecked != null);
	}
}
