/*
 * Dialog for tuning the concert pitch reference against a fixed 440 Hz default, showing both
 * values and their distance in cents. The adjusted frequency moves by 0.1 or 1.0 Hz per button
 * press, or is replaced by PitchDetector readings while the microphone toggle is on. Both paths
 * post display refreshes through one Handler. OK saves the value as integer millihertz in
 * SharedPreferences. Every dismissal stops the detector and notifies the activity given to
 * setActivity.
 */
package dalnodor.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

public class AdjustConcertPitchDlg implements IPitchDetectorListener
{
    /**
     * Used only for its calcCent, which turns the adjusted and default frequencies into the cent
     * display.
     */
    AudioAlgorithm m_audioAlgorithm = new AudioAlgorithm();

    ToggleButton m_microButton = null;

    IAdjustDlgActivity m_activity = null;
    PitchDetector m_pitchDetector = null;

    TextView m_defaultValueTextView = null;
    TextView m_adjustedValueTextView = null;

    TextView m_centTextView = null;

    Button m_leftButton2 = null;
    Button m_leftButton1 = null;
    Button m_rightButton1 = null;
    Button m_rightButton2 = null;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the dialog must be
     * built on the UI thread for posted updates to run where views may be changed.
     */
    Handler m_handler = new Handler();

    /**
     * Hz; setConcertPitchFrequency can overwrite it before showDlg so the dialog starts from a
     * stored value.
     */
    double m_adjustedFrequency = 440;
    double m_defaultFrequency = 440;
    double m_cent = 0;

    AdjustConcertPitchDlg()
    {
        m_activity = null;
    }

    /**
     * Must be called before the dialog is dismissed, because the dismiss listener calls the
     * activity without a null check.
     */
    public void setActivity(IAdjustDlgActivity activity)
    {
        m_activity = activity;
    }

    public void setConcertPitchFrequency(double dFrequency)
    {
        m_adjustedFrequency = dFrequency;
    }

    public double getConcertPitchFrequency()
    {
        return m_adjustedFrequency;
    }

    void showDlg(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.concert_pitch_settings);
        dialog.setTitle(R.string.sAdjustConertPitch);
        dialog.setCancelable(true);

        // A fresh detector is made on each showDlg, with this dialog as the listener receiving
        // setDetectedFrequency.
        m_pitchDetector = new PitchDetector(this);

        // Runs on every dismissal path, including OK, Cancel and the back key, so the activity is
        // always told the dialog closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_pitchDetector.stop();
                m_activity.onFinishFrequencyDlg();
            }
        });

        m_defaultValueTextView = (TextView) dialog.findViewById(R.id.DefaultValueText);
        m_adjustedValueTextView = (TextView) dialog.findViewById(R.id.AdjustedValueText);
        m_centTextView = (TextView) dialog.findViewById(R.id.CentText);

        // The text views must be looked up first because these update methods write straight into
        // them.
        updateDefaultFrequency();
        updateAdjustedFrequency();
        updateCent();

        m_leftButton2 = (Button) dialog.findViewById(R.id.leftButton2);
        m_leftButton1 = (Button) dialog.findViewById(R.id.leftButton1);
        m_rightButton1 = (Button) dialog.findViewById(R.id.rightButton1);
        m_rightButton2 = (Button) dialog.findViewById(R.id.rightButton2);

        m_leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps accumulate floating-point error, for example 440 minus 0.1 three times is
                // not exactly 439.7, which the one-decimal rounding in the display hides.
                m_adjustedFrequency -= 1.0;
                updateAsync();
            }
        });

        m_leftButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_adjustedFrequency -= 0.1;
                updateAsync();
            }
        });

        m_rightButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_adjustedFrequency += 0.1;
                updateAsync();
            }
        });

        m_rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_adjustedFrequency += 1.0;
                updateAsync();
            }
        });

        m_microButton = (ToggleButton) dialog.findViewById(R.id.microButton);
        m_microButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already changed its checked state when the click arrives, so
                // checked means the user just switched the microphone on.
                if (m_microButton.isChecked() == true) {
                    m_pitchDetector.start();
                } else {
                    m_pitchDetector.stop();
                }
            }
        });

        Button cancelSettingsButton = (Button) dialog.findViewById(R.id.cancel);
        cancelSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pitchDetector.stop();
                dialog.dismiss();
            }
        });

        Button okSettingsButton = (Button) dialog.findViewById(R.id.ok);

        okSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor ed;

                String SETTINGS_FILE = "DalnoDorSettings";
                SharedPreferences settings = v.getContext().getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);

                ed = settings.edit();
                // Stored as millihertz truncated toward zero, so 440.5 Hz becomes 440500.
                ed.putInt("ConcertPitchFrequency_mHz", (int) (m_adjustedFrequency * 1000));
                // commit writes synchronously, so the value is on disk before the dismiss listener
                // notifies the activity.
                ed.commit();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A zero frequency is ignored and the last value kept. Otherwise the reading is cut to one
     * decimal, so 441.37 becomes 4413.7, then 4413, then 441.3. The view update is posted because
     * the callback may arrive off the UI thread.
     */
    @Override
    public void setDetectedFrequency(double dFrequency, double dPeak) {
        if (dFrequency != 0) {
            // cut all digits after first digit after comma for display
            m_adjustedFrequency = (int) (dFrequency * 10);
            m_adjustedFrequency /= 10;

            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateAdjustedFrequency();
                    updateCent();
                }
            });
        }
    }

    void updateAsync()
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateAdjustedFrequency();
                updateCent();
            }
        });
    }

    /**
     * Rounds half up to one decimal: 440.26 becomes 4402.6, plus 0.5 is 4403.1, cast to 4403, then
     * 440.3.
     */
    void updateDefaultFrequency()
    {
        double d = m_defaultFrequency;
        d *= 10;
        d += 0.5;
        d = (int) d;
        d /= 10;
        m_defaultValueTextView.setText("" + d);
    }

    void updateAdjustedFrequency()
    {
        double d = m_adjustedFrequency;
        d *= 10;
        d += 0.5;
        d = (int) d;
        d /= 10;
        m_adjustedValueTextView.setText("" + d);
    }

    void updateCent()
    {
        // The same tenth rounding is applied to the cents, so 3.46 becomes 34.6 plus 0.5, 35, then
        // 3.5; the rounded value stays in m_cent.
        m_cent = m_audioAlgorithm.calcCent(m_adjustedFrequency, m_defaultFrequency);
        m_cent = (int) (m_cent * 10 + 0.5);
        m_cent /= 10;
        m_centTextView.setText("" + m_cent);
    }
}
