/*
 * Synthesises a tone at m_frequency on a worker thread and writes it to an audio device in blocks
 * of 1024 samples, with the phase stepped for 44100 Hz. start() launches run() and setFrequency()
 * may change the pitch while it plays. stop() clears the flag and polls until run() has faded out,
 * released the device and cleared m_workerThread.
 */
package dalnodor.library;

public class Player implements Runnable {

    Thread m_workerThread;
    float m_frequency = 440;
    boolean m_bPlaySound = false;

    public void stop() {
        m_bPlaySound = false;
        // If device.init() failed, run() has already cleared the field, so this returns at once.
        while(m_workerThread != null)
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        if(m_bPlaySound)
            return;
        m_bPlaySound = true;
        m_workerThread = new Thread(this);
        m_workerThread.start();
    }

    public void setFrequency(float _frequency){
        m_frequency = _frequency;
    }

    @Override
    public void run() {
        AndroidAudioDevice device = new AndroidAudioDevice();
        try {
            device.init();
        }
        catch (IllegalStateException ise) {
            m_workerThread = null;
            return;
        }

        double volume = 1.0;
        float samples[] = new float[1024];
        float oldFrequency = m_frequency;
        double last_phase = 0;
        int slideToNewFrequency = 0;
        // Runs on after stop() until the fade counter reaches zero, so the tone ends with a fade.
        while (m_bPlaySound || slideToNewFrequency > 0) {
            for (int n = 0; n < 1024; n++) {
                float newFrequency = m_frequency;
                // number of harmonics depends on the frequency
                int aO_limit = 9;
                // Harmonic count: 1 from 330 Hz, 4 from 240 Hz, 9 below that and 16 below 40 Hz.
                if (oldFrequency >= 240) aO_limit = 4;
                if (oldFrequency >= 330) aO_limit = 1;
                if (oldFrequency < 40) aO_limit = 16;
                double divider = 0;
                // The phase accumulates with the pitch in use, so a change of pitch causes no
                // phase jump.
                last_phase += oldFrequency * 2 * Math.PI / 44100.0;
                samples[n] = 0;
                for (int i = 1; i <= aO_limit; i++) {
                    if (oldFrequency <= 40
                            && (i % 2 != 0 || i == 2 || i == 4 || i == 8 || i == 16)) {
                        double newVolumeSound = volume * (1.0 / i);
                        if (i == 4) newVolumeSound = volume * (1.0 / 2);
                        if (i == 1) newVolumeSound = volume * (1.0 / 8);
                        samples[n] += (float) Math.sin(last_phase * i) * newVolumeSound;
                        divider += newVolumeSound;
                    }
                    // Odd harmonics plus 2, 4 and 8, weighted 1/i, except the fundamental at 1/8,
                    // harmonic 4 at 1/2 and harmonic 8 at 1/2 below 55 Hz or 1/20 from 55 Hz.
                    if (oldFrequency < 87) {
                        if(i%2 == 0 && i != 2 && i != 4 && i != 8)
                            continue;
                        double newVolumeSound = volume * (1.0 / i);
                        if (oldFrequency < 55){
                            if(i==8) newVolumeSound = volume * (1.0 / 2);
                        }
                        else if (i == 8) newVolumeSound = volume * (1.0 / 20);
                        if(i==4) newVolumeSound = volume * (1.0 / 2);
                        if(i==1) newVolumeSound = volume * (1.0 / 8);
                        samples[n] += (float) Math.sin(last_phase * i) * newVolumeSound;
                        divider += newVolumeSound;
                    }
                    else {
                        // Example: at 300 Hz, harmonics 1, 2 and 3 get weights 1, 1/4 and 1/9.
                        if ((i % 2 == 1 || i == 2))
                        {
                            double newVolumeSound = volume * (1.0 / (i*i));
                            samples[n] += (float) Math.sin(last_phase * i) * newVolumeSound;
                            divider += newVolumeSound;
                        }
                    }
                }
                // Dividing by the summed weights keeps the magnitude at most 1.
                samples[n] /= divider;
                // slideToNewFrequency climbs by one per steady sample and is capped at 441; on a
                // pitch change or stop it counts down to zero before the new pitch is taken, so
                // each change fades out and back in over about 440 samples (10 ms).
                if (!m_bPlaySound || newFrequency != oldFrequency) {
                    if(slideToNewFrequency > 441) slideToNewFrequency = 441;
                    if (slideToNewFrequency > 0) {
                        slideToNewFrequency -=1;
                    } else {
                        oldFrequency = newFrequency;
                    }
                }
                else {
                    slideToNewFrequency +=1;
                }
                if(slideToNewFrequency<440){
                    samples[n] = samples[n]/440*slideToNewFrequency;
                }
                if (samples[n] <= -1.25f) {
                    samples[n] = -.987654f;
                } else if (samples[n] >= 1.25f) {
                    samples[n] = .987654f;
                } else {
                    // Two passes of s * 1.1 - 0.2 * s³: 1.0 becomes 0.9, then about 0.844, while
                    // small values are scaled by about 1.21.
                    samples[n] = samples[n] * 1.1f - 0.2f * samples[n] * samples[n] * samples[n];
                    samples[n] = samples[n] * 1.1f - 0.2f * samples[n] * samples[n] * samples[n];
                }

            }
            device.writeSamples(samples);
        }

        device.deinit();
        m_workerThread = null;
    }
}
