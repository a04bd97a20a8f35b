/*
 * Turns a detected pitch into a choice among a fixed set of instrument strings and shows that
 * choice on up to six ToneButton views. calcFrequencies derives each string's target frequency
 * from the concert pitch and a per-string factor, and also the switch points between neighbouring
 * strings. updateString uses those switch points to pick a string automatically, while
 * onClickStringButton picks one by hand and turns auto switching off. Both paths end in
 * updateDesiredFrequ, which reads getDesiredFrequency through m_selectedString. The name and
 * factor arrays must be filled before onCreate runs, because the frequencies are computed before
 * the base activity builds its views.
 */
package dalnodor.library;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class StringTunerActivity extends TunerActivity
{
protected String [] m_stringNames = null;	// displayed name of each string - defined in upper level
/**
 * Factors must be in ascending order for updateString's scan to pick the right string, and there
 * must be at least one, since calcFrequencies allocates a switch array one shorter than this.
 */
protected double [] m_stringFrequencyFactor = null; 	// frequency/all_strings_frequencies ratio of each string in idle (e.g. violin, guitar, ...) - defined in upper level
protected String m_instrumentName = "Tuner";
int m_selectedString = 0;//			current desired string
ToneButton [] m_StringButtons = null;
/**
 * Entry k names the string index that the k-th layout button stands for; positions past its end
 * keep button k for string k.
 */
int [] m_stringOrder = null;		// array is used to rearrange the order of buttons for the different layouts of text
double [] m_frequences = null;		// defined in central functions calcFrequencies()
/**
 * Holds one switch point per pair of neighbouring strings, so it is one entry shorter than
 * m_frequences.
 */
double [] m_frequencesSwitch = null;// defined in central functions calcFrequencies()

double getDesiredFrequency() { return m_frequences[m_selectedString]; }


/**
 * Called from the base class's detected-frequency update only while auto switching is on. The
 * number of switch points at or below the input is the string index: with switch points 95.2 and
 * 127.1 Hz, an input of 120 Hz passes only the first and selects string 1, and anything from 127.1
 * Hz up selects the last string.
 */
void updateString()
	{
	// A zero input means no pitch is known, so the current selection is kept.
	if ( m_inputFrequency == 0 )
		return;

	// determine to which string the frequency most closely corresponds
	int i = 0;
	while ( i < m_frequencesSwitch.length && m_frequencesSwitch[i] <= m_inputFrequency )
		i++;

	if ( i == m_selectedString )
		return;

	m_StringButtons[ m_selectedString ].m_bSelected = false;
	m_StringButtons[ m_selectedString ].postInvalidate();

	m_selectedString = i;

	m_StringButtons[ m_selectedString ].m_bSelected = true;
	m_StringButtons[ m_selectedString ].postInvalidate();

	// Refreshes the desired-frequency text and the reference tone's frequency for the new string.
	updateDesiredFrequ();
	}




/**
 * Labels each existing button with its string name and a blank octave, and marks only the selected
 * one; it does nothing before the button array exists.
 */
protected void updateStringNames()
	{
	if ( m_StringButtons == null )
		return;

	for ( int i = 0; i < m_stringNames.length; i++ )
		if ( m_StringButtons[i] != null )
			{
			m_StringButtons[i].m_bSelected = i == m_selectedString;
			m_StringButtons[i].setTone ( m_stringNames[ i ] );
			m_StringButtons[i].setOctave ( "" );
			m_StringButtons[i].postInvalidate();
			}
	}



/**
 * Called at creation and after every concert pitch change, so targets scale with the current
 * concert pitch, e.g. a factor of 0.25 at 440 Hz gives 110 Hz.
 */
void calcFrequencies()
	{
	m_frequences = new double[ m_stringFrequencyFactor.length ];
	// Each switch point is the lower string's frequency raised by half the interval to the next;
	// if calcCent returns 1200·log2 of first over second, that is the geometric mean, e.g. 110 and
	// 146.83 Hz give about 127.1 Hz.
	m_frequencesSwitch = new double[ m_stringFrequencyFactor.length - 1 ];

	// calculate the desired frequencies of each string
	for ( int i = 0; i < m_stringFrequencyFactor.length; i++ )
		m_frequences[ i ] = m_concertPitchFrequ * m_stringFrequencyFactor[ i ];

	// switch points lie halfway (in cents) between neighbouring strings
	for ( int i = 0; i < m_frequencesSwitch.length; i++ )
		m_frequencesSwitch[ i ] =  m_frequences [ i ] * Math.pow( 2.0, m_audioAlgorithm.calcCent( m_frequences[ i+1 ],  m_frequences[ i ] ) / 1200.0 / 2.0 );
	}




/**
 * The layout id and the frequencies are set before super.onCreate because the base class inflates
 * m_currentLayoutID and displays getDesiredFrequency, which indexes m_frequences.
 */
@Override
public void onCreate(Bundle savedInstanceState)
	{
	m_StringButtons = new ToneButton[ 6 ];
	m_currentLayoutID = R.layout.guitar_tuner;

	calcFrequencies();

	super.onCreate(savedInstanceState);

	TextView tv = (TextView) findViewById( R.id.headingTextView );
	tv.setText ( m_instrumentName );

	// Without an order, layout button k serves string k; with one such as {5,4,3,2,1,0}, the first
	// layout button serves string 5, reversing the row.
	if ( m_stringOrder == null )
		{
		m_StringButtons[ 0 ] = (ToneButton) findViewById(R.id.ToneButton1);
		m_StringButtons[ 1 ] = (ToneButton) findViewById(R.id.ToneButton2);
		m_StringButtons[ 2 ] = (ToneButton) findViewById(R.id.ToneButton3);
		m_StringButtons[ 3 ] = (ToneButton) findViewById(R.id.ToneButton4);
		m_StringButtons[ 4 ] = (ToneButton) findViewById(R.id.ToneButton5);
		m_StringButtons[ 5 ] = (ToneButton) findViewById(R.id.ToneButton6);
		}
	else
		{
		if ( 0 < m_stringOrder.length )
			m_StringButtons[ m_stringOrder[0] ] = (ToneButton) findViewById(R.id.ToneButton1);
		else
			m_StringButtons[ 0 ] = (ToneButton) findViewById(R.id.ToneButton1);
		if ( 1 < m_stringOrder.length )
			m_StringButtons[ m_stringOrder[1] ] = (ToneButton) findViewById(R.id.ToneButton2);
		else
			m_StringButtons[ 1 ] = (ToneButton) findViewById(R.id.ToneButton2);
		if ( 2 < m_stringOrder.length )
			m_StringButtons[ m_stringOrder[2] ] = (ToneButton) findViewById(R.id.ToneButton3);
		else
			m_StringButtons[ 2 ] = (ToneButton) findViewById(R.id.ToneButton3);
		if ( 3 < m_stringOrder.length )
			m_StringButtons[ m_stringOrder[3] ] = (ToneButton) findViewById(R.id.ToneButton4);
		else
			m_StringButtons[ 3 ] = (ToneButton) findViewById(R.id.ToneButton4);
		if ( 4 < m_stringOrder.length )
			m_StringButtons[ m_stringOrder[4] ] = (ToneButton) findViewById(R.id.ToneButton5);
		else
			m_StringButtons[ 4 ] = (ToneButton) findViewById(R.id.ToneButton5);
		if ( 5 < m_stringOrder.length )
			m_StringButtons[ m_stringOrder[5] ] = (ToneButton) findViewById(R.id.ToneButton6);
		else
			m_StringButtons[ 5 ] = (ToneButton) findViewById(R.id.ToneButton6);
		}

	m_playButton = (ToggleButton) findViewById(R.id.playButton);
	m_autoSwitchButton = (ToggleButton) findViewById(R.id.autoButton);

	updateStringNames();
	
	// register listeners
	
	m_StringButtons[ 0 ].setOnClickListener(
		new View.OnClickListener()
		{
		// Each listener passes its array slot, so with a string order a click reaches the mapped
		// string rather than the layout position.
		public void onClick(View v) 	{  onClickStringButton ( 0 );	}
		});
	m_StringButtons[ 1 ].setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 	{  onClickStringButton ( 1 ); }
		});
	m_StringButtons[ 2 ].setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 	{  onClickStringButton ( 2 ); }
		});
	m_StringButtons[ 3 ].setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 	{  onClickStringButton ( 3 ); }
		});
	m_StringButtons[ 4 ].setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 	{  onClickStringButton ( 4 ); }
		});
	m_StringButtons[ 5 ].setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 	{  onClickStringButton ( 5 ); }
		});
	
	// Buttons beyond the number of names are removed from their LinearLayout parent, e.g. four
	// names drop slots 4 and 5, though they stay in the array.
	if ( m_stringNames.length < m_StringButtons.length )
		for ( int i = m_stringNames.length; i < m_StringButtons.length; i++ )
			{
			LinearLayout v = (LinearLayout)m_StringButtons[ i ].getParent();
			v.removeView( m_StringButtons[ i ] );
			}

	// Starting the input at the target compares the desired frequency with itself, so the readouts
	// open on the selected string before any pitch arrives.
	m_inputFrequency = m_frequences[ m_selectedString ];
	m_cent = m_audioAlgorithm.calcCent ( m_inputFrequency,  m_frequences [ m_selectedString ] );

	updateDesiredFrequ();
	updateInputFrequ();
	updateDeltaFrequ();
	updateVolume();
	}


	
	
    /**
     * Each time window focus changes, sizes the string, play and auto buttons to a square one
     * sixth of the analog display's width; one LayoutParams object is shared by all string buttons
     * and another by the play and auto buttons.
     */
    @Override
    public void onWindowFocusChanged ( boolean hasFocus )
    	{
    	super.onWindowFocusChanged( hasFocus );

    	int s = m_analogDisplay.getWidth() / 6;

    	ViewGroup.LayoutParams lp = m_StringButtons[ 0 ].getLayoutParams();
    	lp.height = lp.width = s;
    	for ( int i = 0; i < m_StringButtons.length; i++ )
    		m_StringButtons[ i ].setLayoutParams( lp );
		
		lp = m_playButton.getLayoutParams();
		lp.height = lp.width = s;
		m_playButton.setLayoutParams( lp );
		
		m_autoSwitchButton.setLayoutParams( lp );
    	}


	
	
/**
 * Keeps string targets in step with a new concert pitch; readSettings calls this on every start.
 */
void updateConcertPitchFrequency( double f )
	{
	super.updateConcertPitchFrequency( f ); 
	calcFrequencies();
	}



/**
 * Any tap turns auto switching off, even on the already selected string, and only then does an
 * unchanged choice return early.
 */
void onClickStringButton ( int stringID )
	{
	disableAutoSwitchStrings();

	if ( m_selectedString == stringID )
		return;

	m_StringButtons[ m_selectedString ].m_bSelected = false;
	m_StringButtons[ m_selectedString ].invalidate();

	m_selectedString = stringID;

	m_StringButtons[ m_selectedString ].m_bSelected = true;
	m_StringButtons[ m_selectedString ].invalidate();
	

	updateDesiredFrequ();
	}

}
