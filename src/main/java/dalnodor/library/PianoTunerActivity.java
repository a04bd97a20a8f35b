/*
 * Piano tuner screen built on TunerActivity: the selected key runs from 1 to 88, and the target
 * frequency is that key's frequency in the keyboard model, which follows the stored concert pitch,
 * note format, tempering and stretching. Three tone buttons show the selected key in the center
 * with its neighbors on either side. The outer tone buttons step by one key and the arrow buttons
 * by twelve, and each manual step turns off automatic switching, while updateString lets the
 * measured input frequency pick the key. Every change of key ends with setToneButtons and
 * updateDesiredFrequ, so the display and the target stay in step.
 */
package dalnodor.library;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

public class PianoTunerActivity extends TunerActivity
{
	EqualTemperament m_keyboard = null;

	ToneButton[]     m_toneButtons       = new ToneButton[3];
	Button 			 m_buttonLeft        = null;
	Button           m_buttonRight       = null;
	ToggleButton	 m_playButton		 = null;
	TextView         m_temperingEdit     = null;
	TextView         m_stretchingEdit    = null;

	/**
	 * Every path that changes it keeps it within 1 to 88, and onCreate starts it at 49.
	 */
	int              m_selectedString    = 0;

    double getDesiredFrequency()
    {
    	return m_keyboard.getFrequency(m_selectedString);
    }
	void updateConcertPitchFrequency(double p_concertPitchFrequ)
	{
		super.updateConcertPitchFrequency(p_concertPitchFrequ);
		// Passes the new pitch to the keyboard too, so later getFrequency and getKeyNumber calls
		// use it.
		m_keyboard.setConcertPitchFrequency(p_concertPitchFrequ);
	}
	void updateString()
	{
		// With an input frequency of 0.0 the selection stays as it is.
		if ( m_inputFrequency==0.0 )
			return;
		int noteNumber = m_keyboard.getKeyNumber(m_inputFrequency, m_selectedString);
		// Clamps the key from m_keyboard to 1..88; for example, 0 becomes 1 and 90 becomes 88.
		if ( noteNumber<1 )
			noteNumber = 1;
		if ( noteNumber>88 )
			noteNumber = 88;

		// If note number has not changed, don't do anything here
		if ( noteNumber==m_selectedString )
			return;

		// Unlike the button handlers, this path leaves automatic switching on.
		m_selectedString = noteNumber;
		setToneButtons();
		updateDesiredFrequ();
	}

	protected void updateNoteFormat()
	{
		super.updateNoteFormat();
		// Same mapping as on the start screen: both German spellings select German, "DoReMi
		// (Latin)" selects DoReMi, and anything else selects English.
		if ( m_noteNotation.equals("German") || m_noteNotation.equals("AHC (German)") )
    		m_keyboard.setNoteFormat( EqualTemperament.noteFormat.German );
		else if ( m_noteNotation.equals("DoReMi (Latin)") )
    		m_keyboard.setNoteFormat( EqualTemperament.noteFormat.DoReMi );
		else
    		m_keyboard.setNoteFormat( EqualTemperament.noteFormat.English );
    	
    	setToneButtons();
	}
	void updateStretching(SharedPreferences p_Settings)
	{
		// Falls back to the keyboard's current stretching name when the key is missing;
		// m_stretchingEdit is only found at the end of onCreate, so the null check covers earlier
		// calls.
		String sStretchingString = p_Settings.getString("Stretching", m_keyboard.getSelectedStretching_String() );
		m_keyboard.selectStretching(sStretchingString, this);
		if ( m_stretchingEdit!=null )
			m_stretchingEdit.setText(sStretchingString);
	}
	void updateTempering(SharedPreferences p_Settings)
	{
		String sTemperingString = p_Settings.getString("Tempering", m_keyboard.getSelectedTempering_String() );
		m_keyboard.selectTempering(sTemperingString);
		if ( m_temperingEdit!=null )
			m_temperingEdit.setText(sTemperingString);
	}

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The keyboard, layout id and start key are set before super.onCreate, so they are already
		// in place while it runs.
		m_keyboard = new EqualTemperament(this, m_concertPitchFrequ, TuningTables.eTempering.EqualTempered);
		m_currentLayoutID = R.layout.piano_tuner;
		m_selectedString = 49;

		// at first call onCreate of super class
		super.onCreate(savedInstanceState);

		m_buttonLeft = (Button) findViewById(R.id.buttonLeft);
		m_buttonRight = (Button) findViewById(R.id.buttonRight);
		m_playButton = (ToggleButton) findViewById(R.id.playButton);
        m_toneButtons[0] = (ToneButton) findViewById(R.id.ToneButton1);
        m_toneButtons[1] = (ToneButton) findViewById(R.id.ToneButton2);
        m_toneButtons[2] = (ToneButton) findViewById(R.id.ToneButton3);

    	updateNoteFormat();

        // Only the center button is marked selected and has no click handler; the outer two do the
        // stepping.
        m_toneButtons[1].m_bSelected = true; // Set center button to "selected"

        m_toneButtons[0].setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The left tone button steps down one key and stops at key 1.
                if ( m_selectedString==1 )
                    return; // Don't allow tones outside of range
                m_selectedString--;
                setToneButtons();
				updateDesiredFrequ();
				disableAutoSwitchStrings();
            }
        });
        m_toneButtons[2].setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The right tone button steps up one key and stops at key 88.
                if ( m_selectedString==88 )
                    return; // Don't allow tones outside of range
                m_selectedString++;
                setToneButtons();
				updateDesiredFrequ();
				disableAutoSwitchStrings();
            }
        });
        m_buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // One step of 12 keys; from key 5 the result is -7, which is clamped to 1, and at
                // key 1 nothing happens.
                int newSelectedString = m_selectedString-12;
                if ( newSelectedString<1 )
                	newSelectedString = 1; // Don't allow tones outside of range
                if ( m_selectedString==newSelectedString )
                	return;	// Nothing to update if not changed...
                m_selectedString = newSelectedString;
                disableAutoSwitchStrings();
                setToneButtons();
				updateDesiredFrequ();
            }
        });
        m_buttonRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // From key 80 the result is 92, which is clamped to 88; at key 88 nothing happens.
                int newSelectedString = m_selectedString+12;
                if ( newSelectedString>88 )
                	newSelectedString = 88; // Don't allow tones outside of range
                if ( m_selectedString==newSelectedString )
                	return;	// Nothing to update if not changed...
                m_selectedString = newSelectedString;
                disableAutoSwitchStrings();
                setToneButtons();
				updateDesiredFrequ();
           }
        });

        m_temperingEdit = (TextView) findViewById(R.id.temperingEdit);
        m_stretchingEdit = (TextView) findViewById(R.id.stretchingEdit);

	}
	// Set up all tone buttons correctly, this is for keeping this code in one single place...
	void setToneButtons()
	{
        for ( int i=0; i<3; i++ )
        {
            // The center shows the selected key and the sides show its neighbors; for key 49 the
            // buttons show keys 48, 49 and 50.
            m_toneButtons[i].setTone( m_keyboard.getKeyString(m_selectedString-1+i) );
            m_toneButtons[i].setOctave( m_keyboard.getOctaveString(m_selectedString-1+i) );
            m_toneButtons[i].invalidate();
        }
	}
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Makes the tone buttons square, using the first one's laid-out width as both width and
		// height.
		final int toneButtonWidth = m_toneButtons[0].getWidth();
		// The same params object is handed to all three tone buttons, so they share one instance.
		ViewGroup.LayoutParams l_params = m_toneButtons[0].getLayoutParams();
		l_params.height = toneButtonWidth;
		l_params.width = toneButtonWidth;
		for ( int i=0; i<m_toneButtons.length; i++ )
		{
			m_toneButtons[i].setLayoutParams(l_params);
		}
		// The play button and the auto-switch button also become squares of the tone button's
		// width, and they share the play button's params.
		l_params = m_playButton.getLayoutParams();
		l_params.height = toneButtonWidth;
		l_params.width = toneButtonWidth;
		m_playButton.setLayoutParams(l_params);
		m_autoSwitchButton.setLayoutParams(l_params);

		// The arrow buttons keep their own width but take the tone buttons' height.
		final int arrowButtonWidth = this.m_buttonLeft.getWidth();
		l_params = this.m_buttonLeft.getLayoutParams();
		l_params.width = arrowButtonWidth;
		l_params.height = toneButtonWidth;
		this.m_buttonLeft.setLayoutParams(l_params);
		this.m_buttonRight.setLayoutParams(l_params);
	}
}
