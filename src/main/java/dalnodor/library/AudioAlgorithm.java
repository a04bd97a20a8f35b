/*
 * Converts between frequency ratios and cents, where a factor of 2 is 1200 cents, so 880 Hz
 * against 440 Hz gives 1200.
 */
package dalnodor.library;

public class AudioAlgorithm {
    static final double base=1.0/Math.log10(2.0);
	
	public double calcCent(double freqA,double freqB)
	{
		return Math.log10(freqA/freqB)*1200.0*base;
	}
	
	
	public double calcFrequency(double refFrequ,double cents)
	{
		return refFrequ*Math.pow(2.0,  cents/1200.0 );
	}
	
}
