/*
 * Captures audio in chunks of 16384 samples at 44100 Hz on a worker thread, turns each chunk into
 * a spectrum and reports an estimated fundamental frequency and a loudness of about 0 to 100 to
 * the listener. start() sets the run flag, starts the recorder and launches run(). Each pass reads
 * into m_data, runs an in-place FFT and keeps the six strongest bins through insertFrequency.
 * sortFrequencies then reorders them by frequency, tuneUpBestFrequencyes refines them and
 * getBasicFrequency matches them to a harmonic series. These helpers share m_data and the
 * bestFrequ arrays, so they must run in that order within one pass.
 */
package dalnodor.library;

public class PitchDetector implements Runnable {
    private static final int RATE = 44100;
    private static final int CHUNK_SIZE_IN_SAMPLES = 16384;
    private static final int MIN_FREQUENCY = 60;
    private static final int MAX_FREQUENCY = 5000;
    // m_data contains interleaved data of the complex spectrosgram
    // As 1 complex number equals 2, the data is 2 times larger than chunk size.
    double[] m_data = null;
    private boolean m_bRun = false;
    private IPitchDetectorListener m_pitchDetectorListener = null;
    /**
     * Parallel frequency/amplitude pairs kept in ascending amplitude order: index 0 is the weakest
     * and is the slot replaced first, index 5 the strongest; zero marks an empty slot.
     */
    double[] bestFrequ = new double[6];
    double[] bestFrequ_amp = new double[6];
    /**
     * Candidate frequencies in ascending order, filled from index 0; the first zero ends the list.
     */
    double[] bestFrequ_sort_frequ = new double[6];
    /**
     * A squared magnitude equal to this maps to loudness 50, since atan(1) / 0.0157 ≈ 50; the
     * limit π/2 of atan caps loudness near 100.
     */
    private static final double maxVolume = 10000000000000.0;
    double m_lastFrequency = 0.0;

    private Thread m_workerThread;

    private static final double MIN_AMPLITUDE = 20000000000.0;

    private AudioRecoderActivity m_audioRecorder = new AudioRecoderActivity(CHUNK_SIZE_IN_SAMPLES, RATE);

    public PitchDetector(IPitchDetectorListener _pitchDetectorListener) {
        m_pitchDetectorListener = _pitchDetectorListener;
        m_bRun = false;
    }

    public void resetAudioBuffer(){
        m_audioRecorder.resetBuffer();
    }

    public boolean isRunning() {
        return m_bRun;
    }
    /**
     * The worker checks m_bRun after its sleep and after its read, then leaves the loop; stop()
     * does not join the thread but waits a fixed 100 ms.
     */
    public void stop() {
        if (!m_bRun)
            return;
        synchronized (this) {
            m_bRun = false;
            m_audioRecorder.stop();
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Set here, not in run(), so that a stop() right after start() finds both running.
        m_bRun = true;
        m_audioRecorder.start();
        m_workerThread = new Thread(this);
        m_workerThread.start();
    }

    @Override
    public void run() {
        m_data = new double[CHUNK_SIZE_IN_SAMPLES*2];
        for (int i = 0; i < m_data.length; i++) {
            m_data[i] = 0;
        }
        FFT fft = new FFT(CHUNK_SIZE_IN_SAMPLES);
        // Bin i is i * 44100 / 16384 ≈ i * 2.69 Hz, so bin 22 ≈ 59.2 Hz and bin 1857 ≈ 4998 Hz.
        int min_i = 22;
        int max_i = 1857;
        double[] frequ_amp = new double[MAX_FREQUENCY - MIN_FREQUENCY];

        while (m_bRun) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // ---------------- getaudio data ---------------
            m_audioRecorder.getAudioSamples(m_data);

            if (!m_bRun)
                break;

            resetFrequency();
            for (int i = 0; i < frequ_amp.length; i++) {
                frequ_amp[i] = 0.0;
            }
            fft.doFFT(m_data, CHUNK_SIZE_IN_SAMPLES);
            double max_amp = 0.0;
            for (int i = min_i; i <= max_i; i++) {
                double frequ = i * 1.0 * RATE / CHUNK_SIZE_IN_SAMPLES;
                double amplitude = Math.pow(m_data[i * 2], 2) + Math.pow(m_data[i * 2 + 1], 2);
                insertFrequency(frequ, amplitude);
                if (amplitude > max_amp) max_amp = amplitude;
                if (frequ < MIN_FREQUENCY)
                    continue;
                int indexOfFreq = (int) (frequ + 0.5);
                if (indexOfFreq >= MAX_FREQUENCY)
                    continue;
                indexOfFreq -= MIN_FREQUENCY;
                frequ_amp[indexOfFreq] += amplitude;
            }
            // sortFrequencies reads the amplitude-ordered table, and tuneUpBestFrequencyes needs
            // m_data to still hold this chunk's spectrum.
            sortFrequencies();
            tuneUpBestFrequencyes();
            double freqConcencus = getBasicFrequency();
            double theVolume = Math.atan(max_amp / maxVolume) / 0.0157;
            // report the average with the previous detection if both are close
            double smoothedFrequ = freqConcencus;
            // Example: previous 440 Hz, current 436 Hz: the gap 4 is under 43.6, so 438 Hz is
            // reported.
            if(Math.abs(m_lastFrequency - freqConcencus) < freqConcencus/10)
                smoothedFrequ = (m_lastFrequency+freqConcencus)/2;
            m_lastFrequency = freqConcencus;
            m_pitchDetectorListener.setDetectedFrequency(smoothedFrequ, theVolume);
        }
    }

    /**
     * Looks for a divisor d (1 to 12) and harmonic numbers xi < xj < xk so that the listed
     * frequencies sit near xi/d, xj/d, xk/d times f0, and returns the mean of the implied
     * fundamentals, or 0 if none fits. Example: f0 = 220, f1 = 330: d = 1 fails at xi = 2 (330 <
     * 433.4), d = 2, xi = 3 fits (323.4 ≤ 330 < 336.6), and with f2 = 0 the result is (110 + 110)
     * / 2 = 110.
     */
    double getBasicFrequency(){
        if(bestFrequ_sort_frequ[0] == 0)
            return 0;
        if(bestFrequ_sort_frequ[1] == 0)
            return bestFrequ_sort_frequ[0];
        double divisor = 1;
        for (; divisor < 13; divisor++)
        {
            double freqXi = divisor+1;
            while(freqXi < 17){
                // Ratios grow with xi, so once f1 is below the lower bound no larger xi can fit
                // and the next divisor is tried.
                if(bestFrequ_sort_frequ[1] < bestFrequ_sort_frequ[0]*(freqXi/divisor -0.03))
                {
                    break;
                }
                if(bestFrequ_sort_frequ[1] < bestFrequ_sort_frequ[0]*(freqXi/divisor +0.03))
                {
                    if(bestFrequ_sort_frequ[2] == 0)
                        return (bestFrequ_sort_frequ[0]/divisor +bestFrequ_sort_frequ[1]/freqXi)/2;
                    double freqXj = freqXi+1;
                    while(freqXj < 18){
                        if(bestFrequ_sort_frequ[2] < bestFrequ_sort_frequ[0]*(freqXj/divisor -0.06))
                        {
                            break;
                        }
                        if(bestFrequ_sort_frequ[2] < bestFrequ_sort_frequ[0]*(freqXj/divisor +0.06))
                        {

                            // For divisors 1 and 2 a third fitting partial is enough. Example: f2
                            // = 440 with f0 = 220, d = 2 fits xj = 4 (426.8 ≤ 440 < 453.2) and
                            // returns 110.
                            if(divisor < 3)
                                return (bestFrequ_sort_frequ[0]/divisor +bestFrequ_sort_frequ[1]/freqXi)/2;
                            if(bestFrequ_sort_frequ[3] == 0)
                                return (bestFrequ_sort_frequ[0]/divisor +bestFrequ_sort_frequ[1]/freqXi)/2;
                            double freqXk = freqXj+1;
                            while(freqXk < 19){
                                if(bestFrequ_sort_frequ[3] < bestFrequ_sort_frequ[0]*(freqXk/divisor -0.06))
                                    break;
                                if(bestFrequ_sort_frequ[3] < bestFrequ_sort_frequ[0]*(freqXk/divisor +0.06))
                                    return (bestFrequ_sort_frequ[0]/divisor +bestFrequ_sort_frequ[1]/freqXi+bestFrequ_sort_frequ[2]/freqXj)/3;

                                freqXk++;
                            }
                        }
                        freqXj++;
                    }
                }
                freqXi++;
            }
        }
        return 0;
    }
    // keeps the strongest frequencies sorted by amplitude; a frequency close to a stored one replaces it
    private boolean insertFrequency(double frequ, double Amplitude){
        if(Amplitude <= MIN_AMPLITUDE)
            return false;
        // bestFrequ_amp[0] is 0 until six peaks are stored, so then only the floor applies.
        if(Amplitude <= bestFrequ_amp[0])
            return false;
        int i = 0;
        // Within ±10% counts as the same peak, e.g. 470 Hz matches a stored 440 Hz (range 423 to
        // 517).
        double frequ_low = frequ * 0.9;
        double frequ_high = frequ * 1.1;
        for (; i < bestFrequ.length; i++){
            if (bestFrequ[i] > frequ_low && bestFrequ[i] < frequ_high) {
                if(bestFrequ_amp[i] < Amplitude)
                {
                    bestFrequ[i] = frequ;
                    bestFrequ_amp[i] = Amplitude;
                }
                break;
            }
        }
        if( i== bestFrequ.length) {
            i = 0;
            bestFrequ_amp[i] = Amplitude;
            bestFrequ[i] = frequ;
        }

        // The changed slot's amplitude only grew, so one upward bubble pass restores the order.
        while( i < bestFrequ.length-1) {
            if (bestFrequ_amp[i] > bestFrequ_amp[i + 1]) {
                double t_frequ = bestFrequ[i + 1];
                double t_amp = bestFrequ_amp[i + 1];
                bestFrequ[i + 1] = bestFrequ[i];
                bestFrequ_amp[i + 1] = bestFrequ_amp[i];
                bestFrequ[i] = t_frequ;
                bestFrequ_amp[i] = t_amp;
            }
            else break;
            i++;
        }
        return true;
    }

    // make the best frequencies exact, by center of gravity (per amplitude)
    void tuneUpBestFrequencyes()
    {
        for (int i = 0; i < bestFrequ_sort_frequ.length; i++) {
            if (bestFrequ_sort_frequ[i] == 0)
                break;
            double sum_freq = 0;
            double sum_ampy = 0;
            // Stored frequencies are exact bin frequencies, so rounding recovers bin k; starting
            // at k - 1 averages bins k - 1 to k + 1. Example: a peak at bin 163 (≈438.7 Hz)
            // becomes the amplitude-weighted mean of bins 162 to 164.
            int j = (int) Math.round(bestFrequ_sort_frequ[i] * CHUNK_SIZE_IN_SAMPLES / RATE)-1;
            for (int j2 = 0; j2 < 3; j2++) {
                double amplitude = Math.pow(m_data[j * 2], 2) + Math.pow(m_data[j * 2 + 1], 2);
                sum_freq += j * 1.0 * RATE / CHUNK_SIZE_IN_SAMPLES * amplitude;
                sum_ampy += amplitude;
                j++;
            }
            bestFrequ_sort_frequ[i] = sum_freq / sum_ampy;
        }
    }

    private void resetFrequency(){
        for (int i = 0; i < bestFrequ.length; i++) {
            bestFrequ[i] = 0;
            bestFrequ_amp[i] = 0;
        }
    }

    /**
     * Each pass picks the lowest stored frequency above the previous pick, scanning from the
     * strongest peak down and stopping at the first one under the noise level.
     */
    private void sortFrequencies(){
        if(bestFrequ[bestFrequ.length-1] > 2000){
            bestFrequ_sort_frequ[0] = bestFrequ[bestFrequ.length-1];
            for (int i = 1; i < bestFrequ_sort_frequ.length; i++){
                bestFrequ_sort_frequ[i] = 0;
            }
            return;
        }
        double noisesLevel=0;
        // The noise level is 1/200 of the strongest amplitude below 880 Hz, 1/100 above.
        if(bestFrequ[bestFrequ.length-1] < 880){
            noisesLevel = bestFrequ_amp[bestFrequ.length-1]/200;
        }
        else{
            noisesLevel = bestFrequ_amp[bestFrequ.length-1]/100;
        }
        double lastFrequ = 0.0;
        int i = 0;
        for (; i < bestFrequ_sort_frequ.length; i++) {

            // 64000 Hz lies above any scanned bin and marks that nothing was found.
            double narrowed_lowest_frequ = 64000.0;
            for (int j = bestFrequ.length - 1; j >= 0; j--) {
                double nowFrequ;
                if(bestFrequ[bestFrequ.length-1] < 880) {
                    // Weighting by 440 / frequency favours low peaks: a 220 Hz peak counts double
                    // its amplitude.
                    nowFrequ = (bestFrequ_amp[j] * 440 / bestFrequ[j]);
                    if (nowFrequ < noisesLevel) break;
                } else{
                    nowFrequ = bestFrequ_amp[j];
                    if (nowFrequ < noisesLevel) break;
                }
                if (bestFrequ[j] < narrowed_lowest_frequ && bestFrequ[j] > lastFrequ) {
                    narrowed_lowest_frequ = bestFrequ[j];
                }
            }
            if(narrowed_lowest_frequ == 64000.0)
                break;
            bestFrequ_sort_frequ[i] = narrowed_lowest_frequ;
            lastFrequ = narrowed_lowest_frequ;

        }

        for (; i < bestFrequ_sort_frequ.length; i++){
            bestFrequ_sort_frequ[i] = 0;
        }
    }
}
