/*
 * Gives feedback after a scan. playBeepSoundAndVibrate sounds a 150 ms beep on the notification
 * stream at full volume and vibrates for 200 ms, and close frees the tone generator. Both methods
 * are synchronized on the instance, so close cannot release the generator in the middle of a beep.
 */
package com.elnetro.mdb.rn;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功后的提示音和震动
 */
public class BeepManager {

    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Vibrator vibrator;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public synchronized void playBeepSoundAndVibrate() {
        // After close the generator is null, so later calls only vibrate.
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        vibrator.vibrate(VIBRATE_MS);
    }

    /**
     * Releases the tone generator; a second call does nothing.
     */
    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
