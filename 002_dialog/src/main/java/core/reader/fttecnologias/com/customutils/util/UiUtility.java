/*
 * Recolours an activity's status bar or navigation bar from a colour resource and switches that
 * bar's light-icon flag; both public methods go through prepare and then setFlag.
 */
package core.reader.fttecnologias.com.customutils.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class UiUtility {

    private UiUtility() {
    }

    // light asks for a light bar, with dark icons
    public static void changeStatusBarColor(Activity activity, int colorRes, boolean light) {
        Window window = prepare(activity);
        window.setStatusBarColor(activity.getColor(colorRes));
        setFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    public static void changeNavBarColor(Activity activity, int colorRes, boolean light) {
        Window window = prepare(activity);
        window.setNavigationBarColor(activity.getColor(colorRes));
        setFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private static Window prepare(Activity activity) {
        Window window = activity.getWindow();
        // A colour set on a bar only takes effect while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }

    private static void setFlag(Window window, int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Reads, changes one bit and writes back, so the other visibility flags keep their values.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
