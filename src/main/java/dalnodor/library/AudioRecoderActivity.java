/*
 * A capture thread records 16-bit mono microphone audio into a ring of 32 short buffers, and
 * getAudioSamples copies a half-ring of older samples into a Hann-windowed, interleaved complex
 * array. start launches run on a new thread. run opens the AudioRecord, probes how the device
 * applies read offsets, then fills one ring item after another until stop clears m_bRun. stop then
 * waits until run has released the recorder.
 */
package dalnodor.library;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecoderActivity implements Runnable
{
	volatile boolean m_bRun=false;
	private Thread m_workerThread;
	@SuppressWarnings("deprecation")
	private static final int CHANNEL_MODE =  AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	int m_fftSampleCount=0; //size of fft
	int m_writePos=0;
	short[][] m_audioBuffer=null;
	int m_itemCount=0;
	int m_itemSize=0;
	private int m_rate = 44100;
	private boolean m_bFixAndroid5 = false;
	double[] m_filter = null;
	
	volatile AudioRecord m_recorder;
	
	AudioRecoderActivity(int fftSampleCount,int rate)
	{
		m_rate = rate;
		m_fftSampleCount = fftSampleCount;
		m_itemCount = 32;//diffrent buffer for audio data, length="m_fftSampleCount*2 / m_itemCount"
		// The ring holds twice the FFT size in samples, so 4096 gives 8192/32 = 256 samples per
		// item; sizes not divisible by 16 lose samples to integer division.
		m_itemSize = (m_fftSampleCount * 2 ) / m_itemCount ;
		m_audioBuffer = new short[m_itemCount][];
		for(int i = 0; i < m_itemCount; i++)
		{
			m_audioBuffer[i] = new short[m_itemSize];
		}
		m_filter = createWindow(m_fftSampleCount);
		m_writePos=0;
		m_recorder = null;
		m_bRun=false;
	}
	
	/**
	 * Hann window: 0 at both ends and 1 in the middle, applied per sample in getAudioSamples.
	 */
	double [] createWindow(int N)
	{
		double [] rtn=new double[N];
		for(int i = 0; i < N; i++){
				rtn[i]+=0.5*(1.0-(Math.cos(2.0*Math.PI*i/(N-1))));
		}		
		return rtn;
	}
	
	public void start()
	{
		m_bRun=true;
		m_workerThread = new Thread(this);
		m_workerThread.start();
		
	}

	/**
	 * Blocks by polling until run sets m_recorder to null; if the device never opened, m_recorder
	 * is already null and this returns at once.
	 */
	public void stop()
	{
		m_bRun=false;
		while(m_recorder != null)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
	}

	public void resetBuffer()
	{
		synchronized(this)
		{
			for(int item = 0; item < m_audioBuffer.length; item++)
			for(int i = 0; i < m_audioBuffer[item].length; i++)
				m_audioBuffer[item][i] = 0;
		}
	}
	
	public void getAudioSamples(double[] inDat)
	{
		if(m_bRun == false)
			return;
			// Starts 17 items behind the writer and reads 16 items, so it stops before the item
			// being filled; writePos 20 gives start 3 and reads 3..18, and writePos 5 gives start
			// 20 and wraps through 31 to 3.
			int iRead = m_writePos;
			if(iRead > (m_itemCount / 2))
			{
				iRead -= ((m_itemCount / 2) + 1);
			}
			else
			{
				iRead += m_itemCount;
				iRead -= ((m_itemCount / 2) + 1);
			}
			// Counts doubles, two per sample, so only fftSampleCount samples (half the ring) are
			// copied.
			int required = m_fftSampleCount * 2;
			int outpos = 0;
			int itemposRead = 0;
			int a = 0;
			// interleaved complex output: windowed sample as real part, zero as imaginary part
			while(outpos < required)
			{
				if(itemposRead >= m_itemSize)
				{
					itemposRead = 0;
					iRead++;
				}
				if(iRead >= m_audioBuffer.length)
					iRead = 0;
				inDat[outpos++] = m_audioBuffer[iRead][itemposRead] * m_filter[a];
				inDat[outpos++] = 0.0;
				itemposRead++;
				a++;
			}
	}
	
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		// On failure the thread ends with m_recorder already null, so stop does not wait.
		if(initAudioDevice() == false)
			return;
		m_recorder.startRecording();
		checkForAndroid5Bug();
		while (m_bRun)
		{
			readFromAudioDevice();
		}

		m_recorder.stop();
		m_recorder.release();
		m_recorder = null;
	}
	
	private boolean initAudioDevice()
	{
		// The size is in bytes: m_itemSize*32 bytes hold 16 items of 16-bit samples.
		m_recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				m_rate, 										
				CHANNEL_MODE,
				ENCODING,
				m_itemSize * 32  );
		m_writePos = 0;
		for(int i = 0; i < m_audioBuffer.length; i++)
			for(int j = 0; j < m_audioBuffer[i].length; j++)
				m_audioBuffer[i][j] = 0;
		if (m_recorder.getState() != AudioRecord.STATE_INITIALIZED)
		{
			m_recorder.release();
			m_recorder = null;
			return false;
		}
		return true;
	}

	private void readFromAudioDevice()
	{
		int read = 0;
		int pos = 0;
		// A negative read result abandons the item without advancing m_writePos, so the same item
		// is refilled on the next call.
		while(read < m_itemSize)
		{
			int a;
			if(m_bFixAndroid5)
				a = m_recorder.read(m_audioBuffer[m_writePos], pos / 2, m_itemSize - read); // read data from device
			else
				a = m_recorder.read(m_audioBuffer[m_writePos], pos , m_itemSize - read); // read data from device
			if(a < 0)
				return;
			read += a;
			pos += a;
		}
		m_writePos++;
		if(m_writePos >= m_itemCount)
			m_writePos = 0;
	}
	
	/**
	 * Reads 32 samples at offset 32 into a zeroed buffer, so they belong in indexes 32..63; any
	 * nonzero value at 66 or later means the offset was scaled up, and readFromAudioDevice then
	 * passes half the offset.
	 */
	private void checkForAndroid5Bug()
	{
		short[] shortBuff = new short[96];
		for(int i = 0; i < shortBuff.length; i++)
			shortBuff[i] = 0;
		m_recorder.read(shortBuff, 32, 32);
		
		for(int i = 66; i < 96; i++)
		{
			if(shortBuff[i] != 0)
			{
				m_bFixAndroid5 = true;
				System.out.println("Andriod 5.0 fix is enabled!");
				return;
			}
		}
		System.out.println("Andriod 5.0 fix is disabled!");
	}	
}
