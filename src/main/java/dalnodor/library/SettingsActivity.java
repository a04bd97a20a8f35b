/*
 * Builds the settings screen from stored preferences. onCreate creates an equal-tempered keyboard
 * model, then fills five spinners and wires the tuner-list and concert-pitch buttons. Each spinner
 * listener writes the selected item's visible text back under its own key in the private
 * "DalnoDorSettings" preferences, using commit so the write completes before the listener returns.
 * The keyboard model supplies the tempering and stretching option lists and current values, and
 * the tempering and stretching listeners apply the choice to it. The concert pitch is edited
 * through a static dialog shared by all instances, and its result comes back through
 * onFinishFrequencyDlg.
 */
package dalnodor.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Settings screen. Each spinner is filled, preselected from the "DalnoDorSettings"
 * preferences, then given a listener that stores the chosen item's text. Without the pro flag,
 * locked options get a "[Pro]" label prefix and their button opens AboutDlg instead.
 */
public class SettingsActivity extends ActivityBase implements IAdjustDlgActivity
{
	/**
	 * Static, so one dialog instance outlives each SettingsActivity and is shared by all of them;
	 * onCreate rebinds it to the newest activity with setActivity.
	 */
	static AdjustConcertPitchDlg dlg = new AdjustConcertPitchDlg();

	Spinner	m_noteFormatSpinner	= null;
	Spinner	m_scaleRangeSpinner	= null;
	Spinner	m_startScreenSpinner= null;
	Spinner	m_temperingSpinner	= null;
	Spinner	m_stretchingSpinner = null;

	View	m_concertPitchButton= null;
	TextView m_pitchView;
	
	/**
	 * Option texts backing the adapters; the listeners persist these strings, so changing a text
	 * changes what gets stored and what the preselection can match.
	 */
	private String[]	noteFormats	= null;
	private String[]	scaleRanges = null;
	private String[]	startScreens = null;
	
	/**
	 * Concert pitch in Hz, refreshed from the stored millihertz value by
	 * updateConcertPitchFrequency; the 440.0 start value only seeds the keyboard model built in
	 * onCreate.
	 */
	private double m_concertPitchFrequ = 440.0;
	/**
	 * Model that lists and applies temperings and stretchings; it must exist before
	 * initTemperingSpinner and initStretchingSpinner run.
	 */
	private EqualTemperament m_keyboard = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Created first because the tempering and stretching setup below reads its option lists
		// and current selections.
		m_keyboard = new EqualTemperament(this, m_concertPitchFrequ, TuningTables.eTempering.EqualTempered);
		
		// Points the static dialog at this instance, since it may still refer to an earlier
		// activity.
		dlg.setActivity(this);
		initScaleRangeSpinner();
		initFormatSpinner();
		initStartScreenSpinner(this);
		initConfigureTunerList();
		initTemperingSpinner();	
		initStretchingSpinner();
		initConcertPitchButton();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
    private void initConfigureTunerList()
    {
    	if(!m_bProVersion)
    	{
        	TextView textEdt = (TextView)findViewById(R.id.AddRemoveTunersEdit);
        	textEdt.setText("[Pro] "+textEdt.getText());
        	View buttonView = findViewById(R.id.ConfigureTunerListButton);
        	buttonView.setOnClickListener(new OnClickListener()
        	{
        		public void onClick(View v) 
        		{new AboutDlg().showDlg(v.getContext());
        		}
        	});
        }
        else
        {
        	View buttonView = findViewById(R.id.ConfigureTunerListButton);
        	buttonView.setOnClickListener(new OnClickListener()
        	{
        		public void onClick(View v) 
        		{new TunerListDlg().showDlg(v.getContext());
        		}
        	});
        }
    }
    
    private void initFormatSpinner()
    {
		View buttonView = findViewById(R.id.note_button);
		buttonView.setOnClickListener(new OnClickListener()
		{
			// Looks up the spinner inside the tapped view's own subtree, so the drop-down opens
			// only if the spinner sits within that button view.
			public void onClick(View v) 
			{v.findViewById(R.id.note_spinner).performClick();
			}
		});
		noteFormats = new String[3];
		noteFormats[0]="AHC (German)";
		noteFormats[1]="ABC (English)";
		noteFormats[2]="DoReMi (Latin)";
		
		m_noteFormatSpinner = (Spinner) findViewById(R.id.note_spinner);
		ArrayAdapter<String> noteFormatAdapter = new ArrayAdapter<String>(this, R.layout.settings_spinner_item, noteFormats);
		
		noteFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_noteFormatSpinner.setAdapter(noteFormatAdapter);
		
		SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		// The default "American" matches no entry, so a missing preference lands on English at
		// index 1; the short form "German" is accepted as well as the full German label.
		String cfgParam = prefs.getString("NoteNotation", "American");
		if(cfgParam.equals("German") || cfgParam.equals(noteFormats[0]))
		{
			m_noteFormatSpinner.setSelection(0);
		}
		else
		if(cfgParam.equals( noteFormats[2]))
		{
			m_noteFormatSpinner.setSelection(2);
		}
		else
		{
			// Anything else, including the English label itself and any unrecognized text, selects
			// English.
			m_noteFormatSpinner.setSelection(1);
		}
			
		m_noteFormatSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
				SharedPreferences.Editor edt = prefs.edit();
				
				// Stores the visible label, e.g. "DoReMi (Latin)", not an index; the preselection
				// above maps these labels back to positions.
				edt.putString("NoteNotation", m_noteFormatSpinner.getSelectedItem().toString());
				edt.commit();				
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		}
		);
    }


	private void initScaleRangeSpinner()
	{
		if(m_bProVersion)
		{
			View buttonView = findViewById(R.id.scale_button);
			buttonView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{v.findViewById(R.id.scale_spinner).performClick();
				}
			});
		}
		else
		{
			View buttonView = findViewById(R.id.scale_button);
			buttonView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{new AboutDlg().showDlg(v.getContext());
				}
			});
		}

		// Allowed scale ranges as strings; the stored "ScaleRange" value must equal one exactly to
		// be preselected.
		scaleRanges = new String[6];
		scaleRanges[0]="15";
		scaleRanges[1]="50";
		scaleRanges[2]="75";
		scaleRanges[3]="100";
		scaleRanges[4]="150";
		scaleRanges[5]="200";
		
		m_scaleRangeSpinner = (Spinner) findViewById(R.id.scale_spinner);
		ArrayAdapter<String> scaleRangeAdapter = new ArrayAdapter<String>(this, R.layout.settings_spinner_item, scaleRanges);
		
		scaleRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_scaleRangeSpinner.setAdapter(scaleRangeAdapter);
		
		SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		String scaleRangeString = prefs.getString("ScaleRange", "75");
		
		// Exact text match; if the stored value is not in the list, setSelection is never called
		// and the spinner keeps its first position, "15".
		for(int i=0; i<scaleRanges.length; i++)
		{
			if(scaleRanges[i].equals(scaleRangeString))
			{
				m_scaleRangeSpinner.setSelection(i);
				break;
			}
		}

		// Free version: the spinner and both labels are disabled and no listener is attached, so
		// the stored range cannot change from this screen.
		if(!m_bProVersion)
		{
			TextView textEdt = (TextView)findViewById(R.id.scale_edit1);
			textEdt.setText("[Pro] "+textEdt.getText());
			TextView textEdt2 = (TextView)findViewById(R.id.scale_edit2);
			m_scaleRangeSpinner.setEnabled(false);
			textEdt.setEnabled(false);
			textEdt2.setEnabled(false);
		}
		else
		{
			m_scaleRangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = prefs.edit();
					
					edt.putString("ScaleRange", m_scaleRangeSpinner.getSelectedItem().toString());
					edt.commit();
				}
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			}
			);
		}
	}

	void initStartScreenSpinner(Context context)
	{
		View buttonView = findViewById(R.id.start_page_button);
		buttonView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{v.findViewById(R.id.start_page_spinner).performClick();
			}
		});
		
		SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		// The default "TunerList" either equals the tuner-list display text or falls back to index
		// 0, so a missing preference always shows the tuner list.
		String startScreenString = prefs.getString("StartScreen", "TunerList");
		
		InstrumentDefinitionList instrumentDefinitionList = new InstrumentDefinitionList(context);			
		instrumentDefinitionList.readSettings(context);
		ArrayList<InstrumentDefinition> instrumentList = instrumentDefinitionList.getInstrumentDefinitionList();
		// The pro flag is read from the bool resource here and used for both the count and the
		// fill below.
		boolean bProVersion = context.getResources().getBoolean(R.bool.bProVersion);					

		// tuner list and chromatic tuner, plus every available instrument
		int nrOfStartScreens = 2;
		// This first pass only counts, so the array can be sized exactly; e.g. 5 instruments of
		// which 2 are free give 2 + 2 = 4 entries in the free version.
		for(int i=0; i<instrumentList.size(); i++)
		{
			InstrumentDefinition instrumentDefinition = instrumentList.get(i);

			if(bProVersion || instrumentDefinition.m_bFreeVersionIncluded)
			{
				nrOfStartScreens++;
			}
		}

		startScreens = new String[nrOfStartScreens];
		startScreens[0] = context.getResources().getString(R.string.sTunerList);
		startScreens[1] = context.getResources().getString(R.string.sChromaticTuner);
		
		boolean bStringParamMatches = false;
		if(startScreenString.equals(startScreens[1]))
		{
			bStringParamMatches = true;
		}
		if(startScreenString.equals("ChromaticTuner"))
		{
			bStringParamMatches = true;
		}
		
		int index = 2;
		// The second pass fills slots from 2 onward with the same filter as the count, so index
		// ends equal to nrOfStartScreens and no slot stays null.
		for(int i=0; i<instrumentList.size(); i++)
		{
			InstrumentDefinition instrumentDefinition = instrumentList.get(i);

			if(bProVersion || instrumentDefinition.m_bFreeVersionIncluded)
			{
				if(startScreenString.equals(instrumentDefinition.m_instrumentDisplayName))
				{
					bStringParamMatches = true;	
				}
				if(startScreenString.equals(instrumentDefinition.m_instrumentInternalName))
				{
					bStringParamMatches = true;
				}
				
				startScreens[index] = instrumentDefinition.m_instrumentDisplayName;	

				index++;
			}
		}

		m_startScreenSpinner= (Spinner) findViewById(R.id.start_page_spinner);
		ArrayAdapter<String> startScreenAdapter = new ArrayAdapter<String>(this, R.layout.settings_spinner_item, startScreens);
		
		startScreenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_startScreenSpinner.setAdapter(startScreenAdapter);

		boolean bDone = false;
		// Preselection compares display texts only; a stored internal name such as
		// "ChromaticTuner" is selected only if it equals the display string.
		for(int i=0; i<startScreens.length; i++)
		{
			if(startScreens[i].equals(startScreenString))
			{
				m_startScreenSpinner.setSelection(i);
				bDone = true;
				break;
			}
		}
		
		// No match, e.g. an instrument hidden by the free-version filter, falls back to the tuner
		// list.
		if(!bDone)
		{
			m_startScreenSpinner.setSelection(0);
		}
		
		m_startScreenSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
				SharedPreferences.Editor edt = prefs.edit();
				
				// Persists the display name, the form that the preselection loop matches.
				edt.putString("StartScreen", m_startScreenSpinner.getSelectedItem().toString());
				edt.commit();				
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		}
		);
	}

	private void initTemperingSpinner()
	{
		if(m_bProVersion)
		{
			View buttonView = findViewById(R.id.temperingButton);
			buttonView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{v.findViewById(R.id.temperingSpinner).performClick();
				}
			});
		}
		else
		{
			View buttonView = findViewById(R.id.temperingButton);
			buttonView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{new AboutDlg().showDlg(v.getContext());
				}
			});
		}
		
		SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		// The default is the model's current tempering, which is equal temperament from the
		// constructor call in onCreate.
		String temperingString = prefs.getString("Tempering", m_keyboard.getSelectedTempering_String());
		
		String[] temperingOptions = m_keyboard.getAvailableTunings();
		m_temperingSpinner = (Spinner) findViewById(R.id.temperingSpinner);
		ArrayAdapter<String> temperingAdapter = new ArrayAdapter<String>(this, R.layout.settings_spinner_item, temperingOptions);
		temperingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_temperingSpinner.setAdapter(temperingAdapter);
		// Position 0 stays selected when the stored text matches none of the available tunings.
		m_temperingSpinner.setSelection(0);
		for(int i=0; i<temperingOptions.length; i++)
		{
			if(temperingString.equals(temperingOptions[i]))
			{
				m_temperingSpinner.setSelection(i);
				break;
			}
		}
		
		if(!m_bProVersion)
		{
			TextView textEdt = (TextView)findViewById(R.id.temperingEdit);
			textEdt.setText("[Pro] "+textEdt.getText());
			m_temperingSpinner.setEnabled(false);
		}
		else
		{
			m_temperingSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					String temperingString = m_temperingSpinner.getSelectedItem().toString();
					// Skips both the model update and the preference write when the choice equals
					// the model's current tempering.
					if(temperingString.equals(m_keyboard.getSelectedTempering_String()))
					{
						return;
					}
					
					// The model is updated before the preference, so the equality check above
					// compares against the new value on the next selection.
					m_keyboard.selectTempering(temperingString);
					
					SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = prefs.edit();
					
					edt.putString("Tempering", temperingString);
					edt.commit();
				}
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			}
			);
		}
	}

	private void initConcertPitchButton()
	{
		m_concertPitchButton = findViewById(R.id.concertPitchFrequButton);
		m_pitchView = (TextView) findViewById(R.id.concerPitchValue);
		// Needs m_pitchView assigned first, since it writes the formatted value into that view.
		updateConcertPitchFrequency();
		
		if(m_concertPitchButton!=null)
		{
			m_concertPitchButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					// Hands the current value to the shared dialog before showing it, so the
					// dialog opens at the displayed pitch.
					dlg.setConcertPitchFrequency(m_concertPitchFrequ);
					dlg.showDlg(v.getContext());
				}
			});
		}
		
	}

	private void updateConcertPitchFrequency()
	{
		// stored in mHz, shown in Hz rounded to one decimal
		SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		// A missing key defaults to 440000 mHz, i.e. 440.0 Hz.
		int concertPitchInmHz = prefs.getInt("ConcertPitchFrequency_mHz", 440000);
	    m_concertPitchFrequ = concertPitchInmHz/1000.0;


	    // Rounds to one decimal: 441250 mHz gives 441.25, then (int)(4412.5 + 0.5) = 4413, shown
	    // as "441.3 Hz".
	    m_pitchView.setText((int)(m_concertPitchFrequ*10+0.5)/10.0+" Hz");	
	}

	private void initStretchingSpinner()
	{
		if(m_bProVersion)
		{
			View buttonView = findViewById(R.id.stretchingButton);
			buttonView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{v.findViewById(R.id.stretchingSpinner).performClick();
				}
			});
		}
		else
		{
			View buttonView = findViewById(R.id.stretchingButton);
			buttonView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{new AboutDlg().showDlg(v.getContext());
				}
			});
		}
	
		SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		// The stored value may be a display or an internal name; getIndexOfStretching below
		// resolves the text to a spinner position.
		String stretchingString = prefs.getString("Stretching", m_keyboard.getSelectedStretching_String());
		
		
		String[] availableStretchings = m_keyboard.getListOfAvailableStretchings();
		m_stretchingSpinner = (Spinner)findViewById(R.id.stretchingSpinner);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.settings_spinner_item, availableStretchings);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_stretchingSpinner.setAdapter(adapter);
		
		
		int stretchingIndex = m_keyboard.getIndexOfStretching(stretchingString);
		// Only positions the spinner; the model's own stretching is changed only by the listener
		// below.
		m_stretchingSpinner.setSelection(stretchingIndex);
		
		if(!m_bProVersion)
		{
			TextView textEdt = (TextView)findViewById(R.id.stretchingEdit);
			textEdt.setText("[Pro] "+textEdt.getText());
			m_stretchingSpinner.setEnabled(false);
		}
		else
		{
			m_stretchingSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					String stretchingString = m_stretchingSpinner.getSelectedItem().toString();
					// Same early return as for tempering: an unchanged choice neither reloads the
					// table nor writes the preference.
					if(stretchingString.equals(m_keyboard.getSelectedStretching_String()))
					{
						return;
					}
					
					// Loads the stretching table from raw resources through the spinner's context.
					m_keyboard.selectStretching(stretchingString, m_stretchingSpinner.getContext());
					
					SharedPreferences prefs = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = prefs.edit();
					
					edt.putString("Stretching", stretchingString);
					edt.commit();
				}
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			}
			);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The base class builds the menu; if it declines, no item is touched.
		if (!super.onCreateOptionsMenu(menu))
		{
			return false;
		}

		// Disables the first menu item while this screen is shown; the base menu must contain at
		// least one item.
		MenuItem item = menu.getItem(0);
		item.setEnabled(false);
		return true;
	}

	
	public void onFinishFrequencyDlg()
	{
		System.out.println("Dlg Exit");
		// Takes the dialog's frequency, but updateConcertPitchFrequency then reloads from
		// preferences, so the field and label end up with the stored mHz value.
		m_concertPitchFrequ = SettingsActivity.dlg.getConcertPitchFrequency();
		updateConcertPitchFrequency();
	}
}
