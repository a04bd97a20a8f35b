/*
 * Declares one no-argument callback, onFinishFrequencyDlg, for implementers.
 */
package dalnodor.library;

public interface IAdjustDlgActivity
{
 public void onFinishFrequencyDlg();
}
