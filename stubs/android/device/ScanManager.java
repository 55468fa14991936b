package android.device;

/**
 * Stand-in for the PDA's scanner SDK, a device that is not here: the scanner opens, takes its output
 * mode, and has no properties set, so that callers use their defaults. Decoded codes reach the app
 * as the scanner's broadcasts, which a test or adb sends.
 */
public class ScanManager {
    private boolean mOpened;

    public boolean openScanner() {
        mOpened = true;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        return mOpened;
    }

    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }
}
