/*
 * Debugger check for the repeating security loop: the base class asks isDetected every two seconds
 * and runs its callback once when this returns true.
 */
package core.reader.fttecnologias.com.pinmanagement.util.recurrentDebug;

import android.app.Activity;
import android.os.Debug;

import core.reader.fttecnologias.com.pinmanagement.util.RecurrentSecurity;

// detects a connected debugger
public class RecurrentSecurityDebug extends RecurrentSecurity {

    public RecurrentSecurityDebug(Activity activity, Runnable onDetected) {
        super(activity, onDetected);
    }

    @Override
    protected boolean isDetected() {
        return Debug.isDebuggerConnected();
    }
}
