/*
 * Root check for the repeating security loop: true as soon as a file exists at one of seven fixed
 * su paths.
 */
package core.reader.fttecnologias.com.pinmanagement.util.recurrentRoot;

import android.app.Activity;

import java.io.File;

import core.reader.fttecnologias.com.pinmanagement.util.RecurrentSecurity;

// detects an su binary in the usual system folders
public class RecurrentSecurityRoot extends RecurrentSecurity {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su"};

    public RecurrentSecurityRoot(Activity activity, Runnable onDetected) {
        super(activity, onDetected);
    }

    @Override
    protected boolean isDetected() {
        // Stops at the first path that exists; a su binary in any other folder goes unseen.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
