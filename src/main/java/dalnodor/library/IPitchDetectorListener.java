package dalnodor.library;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface IPitchDetectorListener
{
	/**
	 * Sets the detected frequency.
	 * @param freq  the detected frequency in Hz
	 * @param rms  the root mean square of the audio signal 
	 * (this value is an indication of the signal strength)
	 */
	public void setDetectedFrequency(double freq, double rms);
}
