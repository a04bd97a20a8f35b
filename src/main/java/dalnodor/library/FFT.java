/*
 * doFFT transforms nn complex values, stored as interleaved real and imaginary doubles, in place.
 * It first reorders them into bit-reversed order, then runs butterfly passes. nn must be a power
 * of two, and data must hold 2*nn doubles.
 */
package dalnodor.library;

public class FFT
{
	int m;
	int n;
	
	double [] sin;
	public FFT(int n)
	{
		
	}
		
	
	int oldmmax=0;
	
	
	public void doFFT(double[] data,int nn)
	{
		int mmax,m,j,istep,i;
		double wtemp,wr,wpr,wpi,wi,theta;
		double tempr,tempi;
		int isign=-1;
		
		
		  // n counts doubles, so each complex value spans two slots and the indexes are 1-based.
		  int n=nn << 1;
		  j=1;
		  for (i=1; i < n; i+=2) 
		  {
			if (j > i) 
			{
			  
			  tempr=data[j-1];
			  data[j-1]=data[i-1];
			  data[i-1]=tempr;
			  tempr=data[j];
			  data[j]=data[i];
			  data[i]=tempr;
			}
			m=nn;
			while ((m >= 2) && (j > m)) 
			{
			  j -= m;
			  m >>= 1;
			}
			j += m;
		  }
		
		  // Each pass doubles the butterfly span; the twiddle factor advances by the recurrence
		  // with wpr = -2sin²(θ/2) and wpi = sin θ instead of calling trig functions per step.
		  mmax=2;
		  while (n > mmax) 
		  {
			istep=mmax << 1;
			theta=(isign)*(2*Math.PI/mmax);
			wtemp=Math.sin(0.5*theta);
			wpr = -2.0*wtemp*wtemp;
			wpi=Math.sin(theta);
			wr=1.0;
			wi=0.0;
			for (m=1; m < mmax; m += 2) 
			{
			  for (i=m; i <= n; i += istep) 
			  {
				j=i+mmax;
				tempr=wr*data[j-1]-wi*data[j];
				tempi=wr*data[j]+wi*data[j-1];
				 
				
				data[j-1]=data[i-1]-tempr;
				data[j]=data[i]-tempi;
				data[i-1] += tempr;
				data[i] += tempi;
			  }
			   
			  wtemp=wr;
			  wr += wr * wpr - wi * wpi;
			  wi += wi * wpr + wtemp * wpi;
			}
			mmax=istep;
			
		  }
		  
	}
	
		
}
