/*
 * Custom view drawing a needle meter for a cent deviation. setCent clamps the cents and turns them
 * into a target angle. A background thread started by start() moves the drawn angle toward the
 * target every 50 ms and requests redraws. onDraw keeps the dial, flat and sharp symbols and scale
 * in a cached bitmap, rebuilt after setScaleRange or cleanup, and draws the needle over it each
 * frame. stop() ends the worker and frees the cached bitmap.
 */
package dalnodor.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;

public class AnalogDisplay extends View implements Runnable
{
	private volatile Thread m_workerThread;
	/**
	 * Needle deflection in degrees at either end of the scale.
	 */
	private int m_scaleRangeMaxAngle = 60;
	/**
	 * Cents between labelled long markers; m_markerDist is the cents between all markers.
	 */
	private int m_lableDist = 25;
	private int m_markerDist = 5;
	/**
	 * Cents shown at each end of the scale; setCent clamps to plus or minus this value.
	 */
	private int m_scaleRange = 75;
	private Bitmap m_bgBitmap = null;
	private Paint m_painter = new Paint();
	private Rect m_coverRect = null;	
	/**
	 * m_currentAngle is the drawn angle and m_newAngle the target set by setCent; the worker
	 * thread moves one toward the other.
	 */
	private double m_currentAngle = 0;
	private double m_newAngle = 0;
	private boolean m_bUpdateBG = true;
	/**
	 * Volatile so the worker thread sees stop() promptly.
	 */
	private volatile boolean m_bRun = false;
	
	public AnalogDisplay(Context context)
	{
		super(context);
	}

	public AnalogDisplay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AnalogDisplay(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/**
	 * With range 75, 30 cents gives 60 * 30 / 75 = 24 degrees, and 100 cents is clamped to 75,
	 * giving the full 60 degrees.
	 */
	public void setCent(double dCent)
	{
		if (dCent > m_scaleRange)
			dCent = m_scaleRange;
		if (dCent < -m_scaleRange)
			dCent = -m_scaleRange;

		m_newAngle = m_scaleRangeMaxAngle * dCent / m_scaleRange;
	}	

	/**
	 * Setting the bitmap to null makes the next onDraw create and repaint it.
	 */
	public void cleanup()
	{
		if (m_bgBitmap == null)
			return;
		
		m_bgBitmap.recycle();
		m_bgBitmap = null;
	}
	
	public void stop()
	{
		m_bRun = false;
		
		// delete the background to free some memory
		cleanup();
	}

	/**
	 * Calling start while already running does nothing.
	 */
	public void start()
	{
	   if (m_bRun == true)
	       return;
	   
        m_bRun = true; 
	    m_workerThread = new Thread(this);
	    m_workerThread.start();
	}

	/**
	 * Picks marker spacing by range: 40 gives labels every 5 and markers every 1, 150 gives 50 and
	 * 10, 300 gives 50 and 20. postInvalidate lets this be called from any thread.
	 */
	public void setScaleRange(int dCent)
	{
		if (dCent < 50)
		{
			m_lableDist = 5;
			m_markerDist = 1;
			m_scaleRange = dCent;
		}
		else if (dCent < 100)
		{
			m_lableDist = 25;
			m_markerDist = 5;
			m_scaleRange = dCent;
		}
		else if (dCent < 200)
		{
			m_lableDist = 50;
			m_markerDist = 10;
			m_scaleRange = dCent;
		}
		else			
		{
			m_lableDist = 50;
			m_markerDist = 20;
			m_scaleRange = dCent;
		}

		m_bUpdateBG = true;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int nHeight = getHeight();
		int nWidth = getWidth();

		// The bitmap and m_coverRect are made at the view's current size on the first draw or
		// after cleanup; drawScale and drawNeedle read m_coverRect, so this block must run first.
		if (m_bgBitmap == null)
		{
			m_coverRect = new Rect(0, 0, nWidth, nHeight);
			m_bgBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_4444);
			m_bUpdateBG = true;
		}
		
		if (m_bUpdateBG == true)
		{
			// The resource must be a layer list, or the cast throws.
			LayerDrawable background = (LayerDrawable)getResources().getDrawable(R.drawable.bg_analog);
			background.setBounds(0, 0, nWidth, nHeight);
			
			Canvas canvasFG = new Canvas(m_bgBitmap);
			
			background.draw(canvasFG);
		
			Bitmap flatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analog_b);  
			// The flat symbol goes in a fixed 19 by 40 pixel box near the left edge; the sharp
			// symbol reuses the box, moved to end 20 pixels from the right edge.
			Rect dstRect = new Rect(20, 15, 39, 55);
			if (flatBitmap != null) 
			{
				canvasFG.drawBitmap(flatBitmap, null, dstRect, m_painter);
				flatBitmap.recycle();
			}

			Bitmap sharpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analog_sharp);
			dstRect.right = nWidth - 20;
			dstRect.left = dstRect.right - 19;
			
			if (sharpBitmap != null) 
			{
				canvasFG.drawBitmap(sharpBitmap, null, dstRect, m_painter);
				sharpBitmap.recycle();
			}
			
			drawScale(canvasFG);
			// Cleared so later frames only copy the cached bitmap and draw the needle.
			m_bUpdateBG = false;
		}
		
		// draw the background
		canvas.drawBitmap(m_bgBitmap, null, m_coverRect, m_painter);

		drawNeedle(canvas);
	}
	
	/**
	 * Each tick moves a fifth of the remaining gap, capped at 5 degrees. From 0 toward 40 the
	 * steps are 5, 5, 5 until the gap is under 25 degrees. They then shrink, so a gap of 10 gives
	 * a 2 degree step.
	 */
	@Override
	public void run() 
	{
		// Moves the current Thread into the background
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
		// A worker replaced by a later start() ends as well.
		while(m_bRun == true && m_workerThread == Thread.currentThread())
		{
			// update GUI
			if (m_currentAngle != m_newAngle)
			{
				// difference between new and current angle
				double dDiffAngle = m_newAngle - m_currentAngle;
				
				// calculate one fifth of the difference
				dDiffAngle /= 5;
				
				// limit steps to 5 degrees to get some smooth movement in the needle
				if (dDiffAngle > 5) dDiffAngle = 5;
				if (dDiffAngle < -5) dDiffAngle = -5;

				m_currentAngle += dDiffAngle;
				postInvalidate();
			}

			// let this thread sleep for a while
			try 
			{
				// 50 ms gives at most about 20 needle updates per second.
				Thread.sleep(50);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				// An interrupt ends the loop as stop() would, but leaves the cached bitmap in
				// place.
				m_bRun = false;
			}
		}
	}

	/**
	 * Long labelled markers start further inside the arc than short ones, at radius width/2.275
	 * against width/2.121. All markers end on the outer arc of radius width/2 that the needle tip
	 * also follows. The painter's text size, colour and stroke are reset here because drawNeedle
	 * changes them.
	 */
	private void drawScale(Canvas canvas)
	{
		int nAngle;
		int nPosX;
		int nPosY;
		
		// set up the painter for text and markers
		m_painter.setTextSize(m_coverRect.bottom/20); 
		m_painter.setTextAlign(Align.CENTER);
		m_painter.setAntiAlias(true);
		m_painter.setColor(Color.GRAY);
		m_painter.setStrokeWidth(3.0f);

		// The loop reaches +range only when the range is a multiple of m_markerDist; range 75 with
		// step 5 gives 31 markers.
		for (nAngle = -m_scaleRange; nAngle <= m_scaleRange; nAngle += m_markerDist)
		{
			// The division happens in int, which truncates: with range 40, 1 cent gives 60/40 = 1
			// degree, not 1.5.
			double dAngle = nAngle * m_scaleRangeMaxAngle / m_scaleRange;

			int nX2 = m_coverRect.right / 2;
			int nY2 = m_coverRect.bottom / 9;
			
			int nLongMarkerLeft = m_coverRect.right / 2;
			int nLongMarkerTop = 2 * nY2;
			
			// Labels fall on multiples of m_lableDist, so zero is always labelled.
			if (nAngle % m_lableDist == 0 )
			{
				// draw string
				nLongMarkerLeft  +=  (Math.sin(dAngle * Math.PI / 180) * m_coverRect.right / 2.275);
				nLongMarkerTop  +=  (1-Math.cos(dAngle * Math.PI / 180)) * m_coverRect.bottom / 2.25;
				
			    nX2 = (int)((m_coverRect.right / 2) + Math.sin(dAngle * Math.PI / 180) * m_coverRect.right / 2.0);
			    nY2 = (int)((m_coverRect.bottom / 10) + (1-Math.cos(dAngle * Math.PI / 180)) * m_coverRect.bottom / 2.0);
			    
			    canvas.save();
				
			    String s = "" + nAngle;
				// Each label is rotated by four fifths of its marker angle around its anchor; save
				// and restore keep the rotation off later drawing.
				canvas.rotate((float)(dAngle/1.25), nX2, nY2);
				canvas.drawText(s, nX2, nY2, m_painter);
				canvas.restore();
			}
			else
			{
				// shorter line for small scale values
				nLongMarkerTop = (int)(nY2 * 1.5);
				nLongMarkerLeft  +=  (Math.sin(dAngle * Math.PI / 180) * m_coverRect.right / 2.121);
				nLongMarkerTop  +=  (1-Math.cos(dAngle * Math.PI / 180)) * m_coverRect.bottom / 2.12;
			}

			int nX1 = nLongMarkerLeft;
			int nY1 = nLongMarkerTop;
			
            nPosX = (int)((m_coverRect.right / 2) + Math.sin(dAngle * Math.PI / 180) * m_coverRect.right / 2.0);
            nPosY = (int)((m_coverRect.bottom / 9) + (1-Math.cos(dAngle * Math.PI / 180)) * m_coverRect.bottom / 2.0);

            canvas.drawLine(nX1, nY1, nPosX, nPosY, m_painter); 
		}
		
		// draw unit string 
		m_painter.setTextAlign(Align.RIGHT);
		String s = "(Units: Cent)";
		// Right-aligned at 90 percent of width and height; the alignment stays set until drawScale
		// resets it next time.
		canvas.drawText(s, m_coverRect.right * 9/10, m_coverRect.bottom * 9/10, m_painter);
	}

	/**
	 * The needle runs from a base near the bottom, which shifts by a twentieth of the view size
	 * with the angle, to a tip on the scale's outer arc. At angle 0 it is vertical, from 9/10 of
	 * the height up to 1/10.
	 */
	private void drawNeedle(Canvas canvas)
	{
	    int nX1 = m_coverRect.right / 2;
        int nY1 = m_coverRect.bottom / 10;
        
        int nX2 = m_coverRect.right / 2;
        int nY2 = m_coverRect.bottom - nY1;
	    
        
        int nPosX = (int)(nX1 + Math.sin(m_currentAngle * Math.PI / 180) * m_coverRect.right / 2.0);
        int nPosY = (int)(nY1 + (1-Math.cos(m_currentAngle * Math.PI / 180)) * m_coverRect.bottom / 2.0);
        
        int nX3 = (int)(nX2 + Math.sin(m_currentAngle * Math.PI / 180) * m_coverRect.right / 20.0);
        int nY3 = (int)(nY2 + (1-Math.cos(m_currentAngle * Math.PI / 180)) * m_coverRect.bottom / 20.0);
        
        m_painter.setAntiAlias(true);
        m_painter.setColor(Color.BLACK);
        m_painter.setStrokeWidth(5.0f);
        canvas.drawLine(nX3, nY3, nPosX, nPosY, m_painter); 
	}
}
