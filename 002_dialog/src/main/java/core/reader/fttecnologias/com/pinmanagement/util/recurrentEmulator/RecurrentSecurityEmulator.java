/*
 * Emulator check for the repeating security loop, matching fixed text patterns in the Build
 * constants.
 */
package core.reader.fttecnologias.com.pinmanagement.util.recurrentEmulator;

import android.app.Activity;
import android.os.Build;

import core.reader.fttecnologias.com.pinmanagement.util.RecurrentSecurity;

// detects the Build values that emulators report
public class RecurrentSecurityEmulator extends RecurrentSecurity {

    public RecurrentSecurityEmulator(Activity activity, Runnable onDetected) {
        super(activity, onDetected);
    }

    @Override
    protected boolean isDetected() {
        // One match is enough, so a real device whose values fit a pattern also counts; in the
        // tests a fingerprint starting with generic triggers it.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk_gphone");
    }
}
