/*
 * Draws a key-like button with a bright or dark background bitmap chosen by m_bSelected, a large
 * tone name in the centre, and the octave and an optional sharp sign at half size beside it.
 * StringTunerActivity sets the tone, octave and selection flag and then requests a redraw.
 */
package dalnodor.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

//
// 	this class is able to draw itself, to show tone and octave of a musical key
//
public class ToneButton extends Button
{
	Paint m_painter = new Paint();
	/**
	 * Decoded from resources on the first draw and reused afterwards.
	 */
	Bitmap m_bgChecked = null;
	Bitmap m_bgNotChecked = null;

	/**
	 * Set directly by the owning activity; a change shows only after an invalidate.
	 */
	boolean m_bSelected = false;

	String m_tone = "la#";
	String m_octave = "1";

	public ToneButton ( Context context )
	{
		super ( context );
	}
	public ToneButton ( Context context,  AttributeSet attrs )
	{
		super ( context, attrs );
	}
	public ToneButton ( Context context,  AttributeSet attrs, int defStyle )
	{
		super ( context, attrs, defStyle );
	}


	void setTone ( String s )
	{
		m_tone = s;
	}

	void setOctave ( String s )
	{
		m_octave = s;
	}

	// handle drawing
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw( canvas );

		if ( m_bgChecked == null )
			m_bgChecked = BitmapFactory.decodeResource ( this.getResources (), R.drawable.key_bright );

		if ( m_bgNotChecked == null )
			m_bgNotChecked = BitmapFactory.decodeResource ( this.getResources (), R.drawable.key_dark );

		int w = getWidth();
		int h = getHeight();

		// The selected key gets dark text on its bright background, the others green text on dark.
		if ( m_bSelected  )
		{
			canvas.drawBitmap ( m_bgChecked, null, new Rect ( 0, 0, w, h ), m_painter );
			m_painter.setColor( Color.rgb( 8, 16, 16 ) );
		}
		else
		{
			canvas.drawBitmap ( m_bgNotChecked, null, new Rect ( 0, 0, w, h ), m_painter );
			m_painter.setColor( Color.rgb( 0, 255, 0 ) );
		}

		// An empty tone leaves only the background.
		if ( m_tone.equals("") )
			return;

		m_painter.setAntiAlias( true );

		// Text size follows button height, e.g. a 100 px button gives 40 px for the tone and 20 px
		// for the octave and sharp.
		float fs = (float)( h / 2.5 );
		m_painter.setTextSize( fs );
		m_painter.setTypeface ( Typeface.create( "Helvetic", Typeface.BOLD) );	
		m_painter.setTextAlign( Paint.Align.LEFT );


		// A trailing "#" is cut from the tone and drawn separately at half size.
		String tone = m_tone;
		boolean bSharp = false;
		if (tone.endsWith("#"))
		{
			bSharp = true;
			tone = tone.substring(0, tone.length()-1);			
		}

		Rect r = new Rect ();
		m_painter.getTextBounds ( tone, 0, tone.length(), r );
		float hTone = r.height();
		float wTone = r.width();

		m_painter.setTextSize( fs / 2 );
		m_painter.getTextBounds ( "#", 0, 1, r );
		// The tone is centred but shifted left by half the width of a half-size "#" to leave room
		// for the suffix.
		float xTone = w / 2 - wTone / 2 - r.width() / 2;
		m_painter.setTextSize( fs );
		float yTone = h / 2 + hTone / 2;
		canvas.drawText ( tone, xTone,  yTone, m_painter );

		xTone += wTone;
		tone = " " + m_octave;
		m_painter.setTextSize( fs / 2 );
		m_painter.getTextBounds ( tone, 0, tone.length(), r );
		// The octave is drawn at half size after the tone with its baseline above the vertical
		// centre, so it sits raised.
		canvas.drawText ( tone, xTone,  h / 2 - r.height() / 2, m_painter );

		// The sharp uses the half size still set on the painter and shares the tone's baseline.
		if (bSharp)
			canvas.drawText ( " #", xTone,  yTone, m_painter );
	}

}
