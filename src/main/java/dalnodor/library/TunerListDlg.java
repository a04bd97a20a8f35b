/*
 * Shows a dialog with one check-box row per instrument definition, so the user can choose which
 * instruments go on the favourite page. showDlg creates a fresh note formatter and instrument list
 * and wires both buttons. FillList then adds a TunerSettingsButton for each definition, using the
 * definition's instrument id as the row's view id. On OK those ids find each row again, its
 * checked state is copied into the definition and the list is saved; the cancel view only closes
 * the dialog.
 */
package dalnodor.library;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TunerListDlg 
{                           
	boolean m_bProVersion = false;
	
	private InstrumentDefinitionList m_instrumentDefinitionList = null;	
	private EqualTemperament m_keyboard = null;
	
	LinearLayout m_TunerList = null;


    /**
     * Each call builds a new formatter and a new instrument list, so edits held in an earlier
     * dialog's objects never carry over into this one.
     */
    void showDlg(final Context cxt) 
    {                       	    	
    	m_keyboard = new EqualTemperament(cxt, 440.0, TuningTables.eTempering.EqualTempered);
    	m_instrumentDefinitionList = new InstrumentDefinitionList(cxt);
    	
		final Dialog dialog = new Dialog(cxt);
		
		
		m_bProVersion = cxt.getResources().getBoolean(R.bool.bProVersion);
		
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.favourite_page_settings);
		dialog.setTitle(R.string.sAddRemoveTuner);
		dialog.setCancelable(true);

		
		// Although the variable is named ok, this listener belongs to the cancel view; it
		// dismisses without touching the definitions, so any check-box changes are dropped.
		Button ok = (Button) dialog.findViewById(R.id.cancel);
		ok.setOnClickListener(new View.OnClickListener() 
		{  
		    @Override
		    public void onClick(View v) 
		    {          		    	
		    	dialog.dismiss();    
		    }
		});		

		ok = (Button) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() 
		{  
		    @Override
		    public void onClick(View v) 
		    {           
		    	//save selected instruments		    	
				ArrayList<InstrumentDefinition> instrumentDefinitionList = m_instrumentDefinitionList.getInstrumentDefinitionList();
				
				for (int i = 0; i< instrumentDefinitionList.size(); i++)
				{
					InstrumentDefinition instrumentDefinition = instrumentDefinitionList.get(i);
					// A row is found by the id FillList gave it; a definition with no matching row
					// keeps its current flag.
					TunerSettingsButton tunerBtn = (TunerSettingsButton)dialog.findViewById(instrumentDefinition.m_instrumentId);
					if (tunerBtn != null)
					{
						instrumentDefinition.m_bFavoritePage = tunerBtn.isChecked();
						tunerBtn.setIcon(null);		//to release the ImageView
					}
				}
				
				m_instrumentDefinitionList.saveSettings(v.getContext());
		    	
				dialog.dismiss();				
		    }
		});
		
		
		
		m_TunerList = (LinearLayout) dialog.findViewById(R.id.tunerList);
		FillList(cxt);

		
		// Copying the current attributes means only the width changes; they are applied after
		// show() so the new width acts on the displayed window.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();		
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		
		dialog.show();	
		dialog.getWindow().setAttributes(layoutParams);		
    }
    
    
    private void FillList(final Context cxt)
    {    	
    	SharedPreferences mSettings = cxt.getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
    	
    	String sNoteNotation = mSettings.getString("NoteNotation", "ABC (English)");
		// Either of two stored strings selects German, and any unknown value, including the
		// default, selects English. The format must be set here because createDetailsForInstrument
		// formats every key through m_keyboard.
		if (sNoteNotation.equals("German") || sNoteNotation.equals("AHC (German)"))
			m_keyboard.setNoteFormat(EqualTemperament.noteFormat.German);
		else if (sNoteNotation.equals("DoReMi (Latin)"))
			m_keyboard.setNoteFormat(EqualTemperament.noteFormat.DoReMi);
		else
			m_keyboard.setNoteFormat(EqualTemperament.noteFormat.English);
            
        ArrayList<InstrumentDefinition> instrumentDefinitionList = m_instrumentDefinitionList.getInstrumentDefinitionList();
		
		for (int i = 0; i< instrumentDefinitionList.size(); i++)
		{
			InstrumentDefinition instrumentDefinition = instrumentDefinitionList.get(i);
			
			TunerSettingsButton tunerBtn = new TunerSettingsButton(cxt);
			String instrumentDisplayName = instrumentDefinition.m_instrumentDisplayName;
			
			// When m_bProVersion is false, instruments outside the free set get a " [Pro]" suffix
			// and a disabled row. They still get an id and a checked state, so the OK handler
			// reads and saves them like any other row.
			if (!m_bProVersion && !instrumentDefinition.m_bFreeVersionIncluded)
			{
				instrumentDisplayName += " [Pro]";
				tunerBtn.setEnabled(false);
			}
    		
			tunerBtn.setCaption(instrumentDisplayName);
			tunerBtn.setIcon(cxt.getResources().getDrawable(instrumentDefinition.m_instrumentIcon));
			// The OK handler searches for this view id; if two definitions shared an id,
			// findViewById would return only one of their rows.
			tunerBtn.setId(instrumentDefinition.m_instrumentId);
			m_TunerList.addView(tunerBtn);			
			tunerBtn.setChecked(instrumentDefinition.m_bFavoritePage);
			tunerBtn.setKeyCaption(createDetailsForInstrument(instrumentDefinition));									
		}

    	
    }
    
	/**
	 * Joins each key's name and octave text with ", " inside parentheses, and an empty key list
	 * gives "()". If the first key formats as "E" and "2" and the second as "A" and "2", the
	 * result is "(E2, A2)".
	 */
	private String createDetailsForInstrument(InstrumentDefinition _instrumentDefinition)
	{
		String strTemp = "(";		
		boolean bFirst = true;
		
		for (int i = 0; i < _instrumentDefinition.m_keyList.size(); i++)
		{
			if (!bFirst)
				strTemp += ", ";
			
			strTemp += m_keyboard.getKeyString(_instrumentDefinition.m_keyList.get(i));
			strTemp += m_keyboard.getOctaveString(_instrumentDefinition.m_keyList.get(i));
			bFirst = false; 			
		}
		
		strTemp += ")";

		return strTemp; 
	}
	
}
