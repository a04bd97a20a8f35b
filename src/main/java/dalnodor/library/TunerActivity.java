/*
 * Runs a tuner screen: a PitchDetector feeds detected frequency and volume to
 * setDetectedFrequency, which posts display updates through a handler, while a Player can sound a
 * reference tone at the desired frequency. Subclasses supply the layout id, the desired frequency
 * and string switching through hooks that are empty or return 0 here. Settings are read from
 * shared preferences on each start, and the detector is created in onStart and stopped in onStop.
 * Playing a tone and auto switching strings exclude each other: the play button turns auto
 * switching off, and auto cannot be turned on while a tone plays.
 */
package dalnodor.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class TunerActivity extends ActivityBase implements IPitchDetectorListener
{


/**
 * Static, so the deviation is shared by every instance of the activity class.
 */
static double		m_cent;

// Buttons
ToggleButton m_autoSwitchButton = null;
ToggleButton m_playButton = null;
View m_settingsButton = null;

TextView 	m_concertPitchTextView = null;


TextView	m_frequDesiredTV = null;
TextView	m_frequInputTV = null;
TextView	m_frequDeltaTV = null;

TextView	m_volumeTV = null;
ProgressBar m_volumeProgBar = null;
AnalogDisplay m_analogDisplay;

boolean m_bPlaySound = false;
boolean m_bAutoSwitchStrings = true;

Player m_player = new Player();
/**
 * Created with the activity, so posted runnables run on the thread that built the activity.
 */
Handler m_handler = new Handler();



double		m_inputFrequency = 0;
double    	m_volume = 0;

private PitchDetector m_pitchDetector = null;

double getDesiredFrequency() { return 0; }



void readSettings()
	{
	SharedPreferences settings = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
	// Stored as an integer in millihertz, so the default 440000 becomes 440.0 Hz.
	double f = settings.getInt ( "ConcertPitchFrequency_mHz", 440000 );
	f /= 1000;
	updateConcertPitchFrequency( f );

	updateStretching( settings );
	updateTempering( settings );
	
	// Recomputed after the new concert pitch may have changed the desired frequency.
	m_cent = m_audioAlgorithm.calcCent ( m_inputFrequency,  getDesiredFrequency() );
	
	updateDesiredFrequ();
	updateInputFrequ();
	updateDeltaFrequ();
	
	updateNoteFormat();
	updateScaleRange();
	}


/**
 * Hooks for subclasses; empty here.
 */
void updateStretching ( SharedPreferences settings ) {}
void updateTempering ( SharedPreferences settings ) {}


double	m_concertPitchFrequ = 440.0;	// concert pitch frequency in Hertz
void updateConcertPitchFrequency( double f )
	{
	m_concertPitchFrequ = f;
	
	if ( m_concertPitchTextView != null )
		m_concertPitchTextView.setText ( (int)(f*10 + 0.5) / 10.0 + " Hz" );
	}


String m_noteNotation = "ABC (English)";
protected void updateNoteFormat()
	{
	SharedPreferences settings = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
	m_noteNotation = settings.getString ( "NoteNotation", "ABC (English)" );
	}

protected void updateScaleRange()
	{
	SharedPreferences settings = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
	// The range is stored as text and parsed, so a non-numeric value throws NumberFormatException.
	int scaleRange = Integer.parseInt ( settings.getString ( "ScaleRange", "75" ) );
	m_analogDisplay.setScaleRange( scaleRange );
	}


AudioAlgorithm m_audioAlgorithm = new AudioAlgorithm();


/**
 * Does nothing if auto switching is already off; otherwise clears the flag and unchecks its
 * button.
 */
public void disableAutoSwitchStrings()
	{
	if ( ! m_bAutoSwitchStrings )
		return;
	m_bAutoSwitchStrings = false;
	m_autoSwitchButton.setChecked( false );
	}


/**
 * A zero frequency means no pitch: a volume change alone still posts a volume refresh, but the
 * stored frequency and other readouts stay. Otherwise the frequency is stored and a full refresh
 * is posted so the views change on the handler's thread.
 */
public void setDetectedFrequency( final double freq, final double vol ) 
	{
	if ( m_volume != vol )
		{
		 m_volume = vol;
		 if ( freq == 0 )
			 {
			 m_handler.post(new Runnable() 
				 {
				 public void run() 
					 {
					 updateVolume();
					 }
				 } ); 
			 return;
			 }
		}

	if ( freq == 0 )
		return;

	m_inputFrequency = freq;
	
	m_handler.post(new Runnable() 
		{
		public void run() 
			{
			// With auto switching on, the string is reselected before the deviation is measured
			// against its target.
			if ( m_bAutoSwitchStrings )
				updateString();
			m_cent = m_audioAlgorithm.calcCent ( m_inputFrequency,  getDesiredFrequency() );
			updateDeltaFrequ();
			updateInputFrequ();
			updateVolume();
			
			m_analogDisplay.setCent( m_cent );
			}
		} );
	}

void updateString() { }



public void onStart()
	{
	super.onStart();
	
	readSettings();
	
	m_pitchDetector = new PitchDetector( this );
	m_pitchDetector.start();
	
	m_analogDisplay.start();
	
	if ( m_playButton.isChecked() )
		{
		m_bPlaySound = true;
		m_player.start();
		}
	}

public void onStop()
	{
	m_pitchDetector.stop();
	
	m_player.stop();
	m_bPlaySound = false;
	m_analogDisplay.stop();
	super.onStop();
	}

void updateDesiredFrequ()
	{
	double f = getDesiredFrequency();
	m_frequDesiredTV.setText ( (int)(f*10 + 0.5) / 10.0 + " Hz" );
	// The detector's audio buffer is reset on a target change only while a tone plays in manual
	// mode.
	if ( m_bPlaySound && !m_bAutoSwitchStrings )
		m_pitchDetector.resetAudioBuffer();
	m_player.setFrequency ( (float)getDesiredFrequency() );
	}

void updateInputFrequ()
	{
	double f = m_inputFrequency;
	m_frequInputTV.setText ( (int)(f*10 + 0.5) / 10.0 + " Hz" );
	}

void updateDeltaFrequ()
	{
	double f = m_cent;
	// Rounds to the nearest half cent, away from zero: 3.3 gives 7.1, truncated to 7, shown as
	// 3.5, and -3.3 likewise shows -3.5.
	if ( 0 <= f )	f = f*2 + 0.5;
	else			f = f*2 - 0.5;
	m_frequDeltaTV.setText ( (int)f / 2.0 + " Cent" );
	}


void updateVolume()
	{
	// Volume is truncated to a whole percent, matching the progress bar's maximum of 100.
	int i = (int)m_volume;
	m_volumeTV.setText ( i + "%" );
	m_volumeProgBar.setProgress( i );
	}



/**
 * Subclasses must set this before calling onCreate, since it is passed to setContentView.
 */
int m_currentLayoutID = 0;
/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);

	// Keep screen permanent bright
	getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

	setContentView( m_currentLayoutID );
	initButtonLables();


	m_analogDisplay = (AnalogDisplay) findViewById(R.id.analogDisplay);
	updateScaleRange();


	m_frequDesiredTV = (TextView) findViewById(R.id.desiredFrequ);
	m_frequInputTV = (TextView) findViewById(R.id.frequInputFrequ);
	m_frequDeltaTV = (TextView) findViewById(R.id.deltaFrequ);

	m_volumeTV = (TextView) findViewById( R.id.Volume );
	m_volumeProgBar = (ProgressBar)findViewById( R.id.VolumeProgressBar );
	m_volumeProgBar.setMax( 100 );


	m_settingsButton = findViewById(R.id.settingsButton);
	
	// The settings button is optional in a layout.
	if(m_settingsButton!=null){
		m_settingsButton.setOnClickListener( new View.OnClickListener() 
				{
				public void onClick(View v) 	
					{
					v.getContext().startActivity( new Intent( v.getContext(), SettingsActivity.class ) );
					}			 
				});
	}

	m_concertPitchTextView = (TextView) findViewById(R.id.concertPitchFrequTextView);


	m_playButton  = (ToggleButton)findViewById( R.id.playButton );
	
	m_autoSwitchButton  = (ToggleButton)findViewById( R.id.autoButton );
	m_autoSwitchButton.setChecked ( m_bAutoSwitchStrings );

	
	// register listeners
	
	m_autoSwitchButton.setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 	
			{  
			// While a tone plays, auto switching is forced off and its button unchecked; otherwise
			// a tap toggles it.
			if ( m_bPlaySound )
				{
				m_autoSwitchButton.setChecked( false );
				m_bAutoSwitchStrings = false;
				}
			else
				m_bAutoSwitchStrings = !m_bAutoSwitchStrings;
			}
		});
	
	
	m_playButton.setOnClickListener(
		new View.OnClickListener()
		{
		public void onClick(View v) 
			{  
			// Starting the tone turns auto switching off and sets the frequency before the player
			// starts.
			if ( m_bPlaySound )
				{
				m_bPlaySound = false;
				m_player.stop();
				}
			else
				{
				disableAutoSwitchStrings();
				m_bPlaySound = true;
				m_player.setFrequency ( (float)getDesiredFrequency() );
				m_player.start();
				}
			}
		});
	
	// The input starts equal to the target, so the opening deviation compares a frequency with
	// itself.
	m_inputFrequency = getDesiredFrequency();
	m_cent = m_audioAlgorithm.calcCent ( m_inputFrequency,  getDesiredFrequency() );
	
	
	
	updateDesiredFrequ();
	updateInputFrequ();
	updateDeltaFrequ();
	updateVolume();
	}




@Override
protected void onActivityResult( int code, int rtn, Intent data )
	{
	// For request code 0, the note format and scale range are reread and the tone restarts if the
	// play button is checked.
	if ( code == 0 )
		{
		updateNoteFormat();
		updateScaleRange();
		if ( m_playButton.isChecked() )
			{
			m_bPlaySound = true;
			m_player.start();
			}
		}
	}


@Override
protected void goToUrl ( String url )
	{
	// A playing tone is stopped and its button unchecked before the URL is opened.
	if ( m_bPlaySound )
		{
		m_bPlaySound = false;
		m_player.stop();
		m_playButton.setChecked( false );
		}

	super.goToUrl( url );
	}




/**
 * Each label is optional; any that is found gets its string resource followed by a colon.
 */
private void initButtonLables()
	{
	TextView tv = (TextView) findViewById( R.id.concertPitchFrequLableTextView );
	if ( tv != null )
		tv.setText ( getResources().getString ( R.string.sConcertAPitch ) + ":" );

	tv = (TextView) findViewById( R.id.temperingLable );
	if ( tv != null )
		tv.setText ( getResources().getString ( R.string.sTempering ) + ":" );

	tv = (TextView) findViewById( R.id.stretchingLable );
	if ( tv != null )
		tv.setText ( getResources().getString ( R.string.sStretching ) + ":" );
	}

}
