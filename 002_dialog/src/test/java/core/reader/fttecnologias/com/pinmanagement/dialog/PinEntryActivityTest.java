/*
 * Robolectric tests that launch PinEntryActivity with intent extras, press its views and read what
 * it sends back through a Messenger. The Messenger's handler runs on the main looper and appends
 * each message's what and obj to received, so tests call messages() to idle that looper before
 * they check. The tests cover styling, digit limits, the encrypted PIN on accept, short-PIN
 * rejection, the cancel paths and which compType values run the emulator check.
 */
package core.reader.fttecnologias.com.pinmanagement.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import core.reader.fttecnologias.com.ftreadermanager.R;
import core.reader.fttecnologias.com.pinmanagement.structs.PinDialogStyle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinEntryActivityTest {
    /**
     * 32 hex digits, so hex gives a 16-byte AES key; the activity gets the string as the pek extra
     * and the test decrypts with the same bytes.
     */
    private static final String PEK = "000102030405060708090A0B0C0D0E0F";

    /** what and obj of each message the dialog sent, in order */
    private final List<Object[]> received = new ArrayList<>();

    /**
     * A null compType or style exercises the activity's defaults; setup() runs the lifecycle up to
     * a resumed, visible activity, and the controller is returned so a test can pause it later.
     */
    private ActivityController<PinEntryActivity> open(String compType, PinDialogStyle style) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(new Object[]{msg.what, msg.obj})));
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("Messenger", messenger)
                .putExtra("pek", PEK)
                .putExtra("compType", compType)
                .putExtra("pinDialogStyle", style);
        return Robolectric.buildActivity(PinEntryActivity.class, intent).setup();
    }

    private static void press(PinEntryActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private static String pinField(PinEntryActivity activity) {
        return ((TextView) activity.findViewById(R.id.step_pin_dialog_title)).getText().toString();
    }

    /**
     * Nothing reaches received until the main looper is idled; the live list is returned, not a
     * copy.
     */
    private List<Object[]> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    @Test
    public void opensUnstyledOrStyledByAPinDialogStyle() {
        PinEntryActivity plain = open(null, null).get();
        assertTrue(plain.findViewById(R.id.step_pin_dialog_main_container).getBackground() != null);
        assertEquals("", pinField(plain));

        int white = android.R.color.white;
        int blue = android.R.color.holo_blue_dark;
        int red = android.R.color.holo_red_dark;
        int green = android.R.color.holo_green_dark;
        PinEntryActivity styled = open(null, new PinDialogStyle(white, blue, blue, red, red, white, green, blue, red, white)).get();
        TextView five = styled.findViewById(R.id.step_pin_dialog_button5);
        TextView back = styled.findViewById(R.id.step_pin_dialog_backlabel);
        // Expected values come from getColor on the same ids, so the style's ints are resolved as
        // colour resources.
        assertEquals(styled.getColor(red), ((TextView) styled.findViewById(R.id.step_pin_dialog_maintitle)).getCurrentTextColor());
        assertEquals(styled.getColor(green), five.getCurrentTextColor());
        assertEquals(styled.getColor(blue), five.getBackgroundTintList().getDefaultColor());
        assertEquals(styled.getColor(red), back.getCurrentTextColor());
        assertEquals(styled.getColor(white), ((ColorDrawable) back.getBackground()).getColor());
    }

    @Test
    public void typingKeepsEightDigitsAsBulletsAndBackspaceDeletes() {
        PinEntryActivity activity = open(null, null).get();
        press(activity, R.id.step_pin_dialog_button1, R.id.step_pin_dialog_button2, R.id.step_pin_dialog_button3,
                R.id.step_pin_dialog_button4, R.id.step_pin_dialog_button5, R.id.step_pin_dialog_button6,
                R.id.step_pin_dialog_button7, R.id.step_pin_dialog_button8, R.id.step_pin_dialog_button9);
        // Nine digits were pressed but eight bullets show, so entry stops at eight and drops the
        // ninth.
        assertEquals("\u2022".repeat(8), pinField(activity));
        // Backspace removes one digit, 8 to 7, and the asterisk adds nothing.
        press(activity, R.id.step_pin_dialog_button_backspace, R.id.step_pin_dialog_asterisk);
        assertEquals("\u2022".repeat(7), pinField(activity));
        activity.findViewById(R.id.step_pin_dialog_button_backspace).performLongClick();
        assertEquals("", pinField(activity));
        // Backspace on an empty PIN is harmless, and the next digit starts a one-bullet entry.
        press(activity, R.id.step_pin_dialog_button_backspace, R.id.step_pin_dialog_button0);
        assertEquals("\u2022", pinField(activity));
    }

    @Test
    public void acceptWithFourDigitsSendsThePinEncryptedWithThePek() throws Exception {
        ActivityController<PinEntryActivity> controller = open(null, null);
        PinEntryActivity activity = controller.get();
        press(activity, R.id.step_pin_dialog_button1, R.id.step_pin_dialog_button9, R.id.step_pin_dialog_button9,
                R.id.step_pin_dialog_button0, R.id.step_pin_dialog_acceptlabel);
        assertTrue(activity.isFinishing());
        // Pausing after a submit must not add a cancel, hence the check for exactly one message.
        controller.pause();

        assertEquals(1, messages().size());
        assertEquals(PinEntryActivity.MSG_E_PIN, messages().get(0)[0]);
        String epin = ((Bundle) messages().get(0)[1]).getString("epin");
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        // No padding, so epin must decode to exactly one 16-byte block for the arrays to match.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(PEK), "AES"), new IvParameterSpec(new byte[16]));
        byte[] expected = new byte[16];
        Arrays.fill(expected, (byte) 0xFF);
        // Expected plaintext is ASCII 1990 then twelve 0xFF bytes, the layout
        // getPaddedCharArrayForPin builds for length 16 and pad 0xFF.
        System.arraycopy("1990".getBytes(StandardCharsets.US_ASCII), 0, expected, 0, 4);
        assertArrayEquals(expected, aes.doFinal(hex(epin)));
    }

    @Test
    public void acceptWithThreeDigitsShowsInvalidPinAndSendsNothing() {
        PinEntryActivity activity = open(null, null).get();
        press(activity, R.id.step_pin_dialog_button1, R.id.step_pin_dialog_button2, R.id.step_pin_dialog_button3,
                R.id.step_pin_dialog_acceptlabel);
        // Three digits are rejected: a toast, the dialog stays open and nothing is sent, while
        // four are accepted above.
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void backLabelOrLeavingUnsubmittedSendsCancelled() {
        PinEntryActivity activity = open(null, null).get();
        press(activity, R.id.step_pin_dialog_backlabel);
        assertTrue(activity.isFinishing());
        assertEquals(PinEntryActivity.MSG_PIN_CANCELLED, messages().get(0)[0]);

        // Cleared so the second case counts only its own messages: open then pause with no input
        // sends one cancel.
        received.clear();
        open(null, null).pause();
        assertEquals(1, messages().size());
        assertEquals(PinEntryActivity.MSG_PIN_CANCELLED, messages().get(0)[0]);
    }

    @Test
    public void releaseRechecksAndClosesOnAnEmulatorWhileDebugAndDevelopDoNotCheck() {
        PinEntryActivity release = open("RELEASE", null).get();
        // release opened before the fingerprint turned generic, so only its later recheck sees it;
        // debug and develop open on it and never close.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/test-keys");
        PinEntryActivity debug = open("DEBUG", null).get();
        PinEntryActivity develop = open("RELEASE_FOR_DEVELOP", null).get();
        assertFalse(release.isFinishing());

        // Two seconds is the check interval, so one recheck of release runs; only release sends a
        // message, STATE_DEVICE_IS_EMULATOR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(release.isFinishing());
        assertFalse(debug.isFinishing() || develop.isFinishing());
        assertEquals(1, messages().size());
        assertEquals(PinEntryActivity.STATE_DEVICE_IS_EMULATOR, messages().get(0)[0]);
    }

    /**
     * Two hex digits per byte, as in CustomUtils.hexStringToByteArray; used for the key and the
     * received epin.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
