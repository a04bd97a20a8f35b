/*
 * A selectable list row that inflates its own layout into itself and exposes an icon, a caption, a
 * key caption and a check box through setters. A tap anywhere on the row is forwarded to the check
 * box, so the checked state lives only in that box.
 */
package dalnodor.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TunerSettingsButton extends LinearLayout 
{

	ImageView m_imageView = null;
	TextView m_textView = null;
	TextView m_keysTextView = null;
	CheckBox m_checkBox = null;
	
	Drawable m_iconOrg = null;
	
	public TunerSettingsButton(Context context) 
	{
		super(context);		
		
		initButton(context);
	}
	

	public TunerSettingsButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		initButton(context);
	}
	
	private void initButton(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.tuner_settings_button, this);
		
		m_imageView = (ImageView) findViewById(R.id.tunerButtonImage);
		m_textView = (TextView) findViewById(R.id.tunerButtonText);
		m_keysTextView = (TextView) findViewById(R.id.tunerButtonText_keys);
		
		m_checkBox = (CheckBox) findViewById(R.id.tunerButtonCheckBox);
		
		//tuner button
		setOnClickListener(new View.OnClickListener() 
		{        
           @Override
           public void onClick(View view) 
           { 
        	   // The clicked view is this row, so the box is looked up again here; performClick
        	   // toggles it just as a direct tap would.
        	   CheckBox checkBox = (CheckBox)view.findViewById(R.id.tunerButtonCheckBox);
        	   checkBox.performClick();
           }
        });
	}
	
	public void setIcon(Drawable icon)
	{
		m_imageView.setImageDrawable(icon);		
	}
	
	public void setCaption(String caption)
	{
		m_textView.setText(caption);
	}
	
	public void setKeyCaption(String caption)
	{
		m_keysTextView.setText(caption);
	}
	
	public void setChecked(Boolean bChecked)
	{
		m_checkBox.setChecked(bChecked);
	}
	
	public boolean isChecked()
	{
		return m_checkBox.isChecked();
	}
	
	@Override
	public void setEnabled(boolean bEnabled)
	{
		// The box is disabled along with the row, so neither a tap on the row nor a tap on the box
		// can toggle a disabled entry.
		super.setEnabled(bEnabled);
		
		m_checkBox.setEnabled(bEnabled);
	}
}
