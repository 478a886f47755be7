package core.reader.fttecnologias.com.pinmanagement.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks now and then every CHECK_INTERVAL_MS on the main looper while the activity is not finishing;
 * on a positive check it runs onDetected once and stops.
 */
public abstract class RecurrentSecurity {
    private static final long CHECK_INTERVAL_MS = 2000L;

    private final Activity activity;
    private final Runnable onDetected;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected RecurrentSecurity(Activity activity, Runnable onDetected) {
        this.activity = activity;
        this.onDetected = onDetected;
    }

    protected abstract boolean isDetected();

    public void runRecurrentSecurity() {
        if (activity.isFinishing()) {
            return;
        }
        if (isDetected()) {
            onDetected.run();
        } else {
            handler.postDelayed(this::runRecurrentSecurity, CHECK_INTERVAL_MS);
        }
    }
}
