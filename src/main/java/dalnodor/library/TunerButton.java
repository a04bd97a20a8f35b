/*
 * Builds a compound button by inflating a layout into this LinearLayout and keeping its image view
 * and two text views. Both constructors inflate the same layout and look up the same ids, so the
 * setters work after either one. Each setter forwards its value straight to a single child view,
 * with no checks of its own.
 */
package dalnodor.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TunerButton extends LinearLayout
{
	ImageView 	m_imageView = null;
	TextView 	m_textView = null;
	TextView 	m_keysTextView = null;

	Drawable m_iconOrg = null;


	public TunerButton(Context context)
		{
		super(context);
		// The inflated views become children of this layout, so the id lookups below search only
		// this button.
		LayoutInflater.from(context).inflate(R.layout.tuner_button, this);

		m_imageView = (ImageView) findViewById(R.id.tunerButtonImage);
		
		m_textView = (TextView) findViewById(R.id.tunerButtonText);
		m_keysTextView = (TextView) findViewById(R.id.tunerButtonText_keys);
		}

	public TunerButton(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tuner_button, this);

		m_imageView = (ImageView) findViewById(R.id.tunerButtonImage);
		m_textView = (TextView) findViewById(R.id.tunerButtonText);
		m_keysTextView = (TextView) findViewById(R.id.tunerButtonText_keys);
		}
	
	
	public void setIcon ( Drawable icon )
		{
		m_imageView.setImageDrawable( icon );
		}
		
	public void setCaption ( String s )
		{
		m_textView.setText ( s );
		}

	public void setKeyCaption ( String s )
		{
		m_keysTextView.setText ( s );
		}
	}
