/*
 * Shows a PIN pad, collects a PIN of 4, 6 or 8 digits into a SecureString and returns it
 * AES-encrypted, as a hex string, through the Messenger passed in the launching intent. onCreate
 * reads the intent extras and may start recurring debug, emulator and root checks. It then styles
 * the views and, outside DEBUG builds, arms a 60-second timeout. Each outcome (encrypted PIN,
 * cancel, timeout or insecure-environment state) goes out through sendMessage and is followed by
 * finish. The pinSubmitted flag is shared by sendMessage, onClick and onPause, so a reply already
 * sent is not followed by a cancel from onPause.
 */
package core.reader.fttecnologias.com.pinmanagement.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.reader.fttecnologias.com.customutils.enums.CompilationType;
import core.reader.fttecnologias.com.customutils.util.CryptoUtility;
import core.reader.fttecnologias.com.customutils.util.CustomUtils;
import core.reader.fttecnologias.com.customutils.util.SecureString;
import core.reader.fttecnologias.com.customutils.util.UiUtility;
import core.reader.fttecnologias.com.ftreadermanager.R;
import core.reader.fttecnologias.com.pinmanagement.structs.PinDialogStyle;
import core.reader.fttecnologias.com.pinmanagement.util.recurrentDebug.RecurrentSecurityDebug;
import core.reader.fttecnologias.com.pinmanagement.util.recurrentEmulator.RecurrentSecurityEmulator;
import core.reader.fttecnologias.com.pinmanagement.util.recurrentRoot.RecurrentSecurityRoot;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so that one handler, onClick, serves every pad key and both labels,
 * telling them apart by view id.
 */
public class PinEntryActivity extends Activity implements View.OnClickListener {
    /**
     * Optional look-and-feel from the intent extra "pinDialogStyle"; when it is null only the
     * default rounded background is applied.
     */
    private PinDialogStyle pinDialogStyle;
    private TextView mainTitle, button0, button1, button2, button3, button4, button5,
    button6, button7, button8, button9, backspaceButton, asteriskButton, acceptLabel, backLabel;
    private EditText pinField;
    private Messenger messenger;
    /**
     * Holds the real digits; pinField never shows them, only one bullet per digit, so the two must
     * be kept the same length.
     */
    private SecureString pin;
    /**
     * Hex string from the intent extra "pek"; it is turned into key bytes only when the PIN is
     * accepted.
     */
    private String pek;
    /**
     * True once a reply has gone to the messenger; onPause reads it to decide whether it still has
     * to send a cancellation.
     */
    private boolean pinSubmitted;
    /**
     * Chooses whether the security checks run and whether the timeout timer exists.
     */
    private CompilationType compType;
    private Vibrator vibrator;
    /**
     * Stays null in DEBUG builds, which is why every cancel call is null-checked.
     */
    private Timer timer;

    /**
     * Values used as Message.what, so the receiver can tell an encrypted PIN, a cancellation and
     * each insecure-device state apart.
     */
    public static final int MSG_E_PIN = 55;
    public static final int STATE_DEVICE_IS_DEBUG = 80;
    public static final int STATE_DEVICE_IS_EMULATOR = 25;
    public static final int STATE_DEVICE_IS_ROOTED = 26;
    public static final int MSG_PIN_CANCELLED = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background, so only the rounded container drawn later is visible
        // around the pad.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden, so digits can only arrive through the on-screen pad and
        // end up in the SecureString.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.view_step_entry_pin_dialog);
        UiUtility.changeStatusBarColor(PinEntryActivity.this, R.color.transparent, true);
        UiUtility.changeNavBarColor(PinEntryActivity.this, R.color.transparent, true);

        pinSubmitted=false;

        // CARGA DE ENTRADA PIN
        pinDialogStyle = (PinDialogStyle) getIntent().getSerializableExtra("pinDialogStyle");
        // Receiver for every reply; sendMessage depends on it.
        messenger = getIntent().getParcelableExtra("Messenger");
        // Extrae la pek de la entrada pin
        pek = getIntent().getStringExtra("pek");
        // Extrae el tipo de compilacion requerido de la entrada pin
        String strCompType = getIntent().getStringExtra("compType");

        // Comprueba si es nulo o vacio el tipo de compilacion
        if(!CustomUtils.isNullOrBlank(strCompType))
            compType = CompilationType.valueOf(strCompType);
        else
            compType = CompilationType.RELEASE;

        // Inicializa la cadena segura para el pin
        pin = new SecureString();

        // FIN CARGA DE ENTRADA PIN
        // Al detectar un entorno inseguro se notifica el estado y se cierra el dialogo
        RecurrentSecurityDebug debugCheck = new RecurrentSecurityDebug(this, () -> {
            // Each check reports its state code with the same text as topic and value, then closes
            // the dialog.
            sendMessage("debug", "debug", STATE_DEVICE_IS_DEBUG);
            finish();
        });
        RecurrentSecurityEmulator emulatorCheck = new RecurrentSecurityEmulator(this, () -> {
            sendMessage("emulator", "emulator", STATE_DEVICE_IS_EMULATOR);
            finish();
        });
        RecurrentSecurityRoot rootCheck = new RecurrentSecurityRoot(this, () -> {
            sendMessage("rooted", "rooted", STATE_DEVICE_IS_ROOTED);
            finish();
        });

        // DEBUG and RELEASE_FOR_DEVELOP skip all three checks; any other type, including the
        // RELEASE default, starts the debug, emulator and root checks.
        switch (compType) {
            case DEBUG:
                break;
            default:
                if (!compType.equals(CompilationType.RELEASE_FOR_DEVELOP)) {
                    debugCheck.runRecurrentSecurity();
                    emulatorCheck.runRecurrentSecurity();
                    rootCheck.runRecurrentSecurity();
                }
        }

        LinearLayout ll = findViewById(R.id.step_pin_dialog_main_container);
        View primaryDivider = findViewById(R.id.step_pin_dialog_divider_primary);
        View secondaryOneDivider = findViewById(R.id.step_pin_dialog_divider_secondary_one);
        View secondaryTwoDivider = findViewById(R.id.step_pin_dialog_divider_secondary_two);
        View secondaryThreeDivider = findViewById(R.id.step_pin_dialog_divider_secondary_three);
        mainTitle = findViewById(R.id.step_pin_dialog_maintitle);
        button0 = findViewById(R.id.step_pin_dialog_button0);
        button1 = findViewById(R.id.step_pin_dialog_button1);
        button2 = findViewById(R.id.step_pin_dialog_button2);
        button3 = findViewById(R.id.step_pin_dialog_button3);
        button4 = findViewById(R.id.step_pin_dialog_button4);
        button5 = findViewById(R.id.step_pin_dialog_button5);
        button6 = findViewById(R.id.step_pin_dialog_button6);
        button7 = findViewById(R.id.step_pin_dialog_button7);
        button8 = findViewById(R.id.step_pin_dialog_button8);
        button9 = findViewById(R.id.step_pin_dialog_button9);
        backspaceButton = findViewById(R.id.step_pin_dialog_button_backspace);
        asteriskButton = findViewById(R.id.step_pin_dialog_asterisk);
        pinField = findViewById(R.id.step_pin_dialog_title);
        acceptLabel = findViewById(R.id.step_pin_dialog_acceptlabel);
        backLabel = findViewById(R.id.step_pin_dialog_backlabel);

        // Both labels, all ten digits, the asterisk and backspace share this listener.
        acceptLabel.setOnClickListener(PinEntryActivity.this);
        backLabel.setOnClickListener(PinEntryActivity.this);
        button0.setOnClickListener(PinEntryActivity.this);
        button1.setOnClickListener(PinEntryActivity.this);
        button2.setOnClickListener(PinEntryActivity.this);
        button3.setOnClickListener(PinEntryActivity.this);
        button4.setOnClickListener(PinEntryActivity.this);
        button5.setOnClickListener(PinEntryActivity.this);
        button6.setOnClickListener(PinEntryActivity.this);
        button7.setOnClickListener(PinEntryActivity.this);
        button8.setOnClickListener(PinEntryActivity.this);
        button9.setOnClickListener(PinEntryActivity.this);
        asteriskButton.setOnClickListener(PinEntryActivity.this);
        backspaceButton.setOnClickListener(PinEntryActivity.this);
        // Pulsacion larga sobre borrar: elimina todos los digitos
        backspaceButton.setOnLongClickListener(v -> {
            pin.clear();
            pin = new SecureString();
            pinField.setText("");
            // Returning true consumes the long press, so the normal click that would also call
            // deleteDigit does not fire.
            return true;
        });

        if(pinDialogStyle!=null) {
            // One try covers all styling. A failure on any line, such as an invalid resource id
            // passed to getColor, is only logged, and every view after that point keeps its layout
            // default.
            try {
                Drawable backgroundDrawable = getDrawable(R.drawable.round_background);
                backgroundDrawable.setTint(getColor(pinDialogStyle.getDialogBackgroundColor()));
                ll.setBackground(backgroundDrawable);
                primaryDivider.getBackground().setTint(getColor(pinDialogStyle.getDividerPrimaryColor()));
                secondaryOneDivider.getBackground().setTint(getColor(pinDialogStyle.getDividerSecondaryColor()));
                secondaryTwoDivider.getBackground().setTint(getColor(pinDialogStyle.getDividerSecondaryColor()));
                secondaryThreeDivider.getBackground().setTint(getColor(pinDialogStyle.getDividerSecondaryColor()));
                mainTitle.setTextColor(getColor(pinDialogStyle.getHeaderTextColor()));
                pinField.setTextColor(getColor(pinDialogStyle.getPinTextColor()));
                pinField.setBackgroundResource(pinDialogStyle.getPinBackground());
                button1.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button1.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button2.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button2.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button3.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button3.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button4.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button4.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button5.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button5.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button6.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button6.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button7.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button7.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button8.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button8.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button9.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button9.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                asteriskButton.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                asteriskButton.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                button0.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                button0.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                backspaceButton.setTextColor(getColor(pinDialogStyle.getButtonsPadTextColor()));
                backspaceButton.setBackgroundTintList(getResources().getColorStateList(pinDialogStyle.getButtonsPadBackgroundColor()));
                acceptLabel.setTextColor(getColor(pinDialogStyle.getButtonsTextColor()));
                acceptLabel.setBackgroundResource(pinDialogStyle.getButtonsBackground());
                backLabel.setTextColor(getColor(pinDialogStyle.getButtonsTextColor()));
                backLabel.setBackgroundResource(pinDialogStyle.getButtonsBackground());
            } catch (Exception e) {
                CustomUtils.printLog('E', "ContactlessReaderTAG", e.getMessage());
            }
        } else
            ll.setBackground(getDrawable(R.drawable.round_background));

        // Starts with an empty field so its bullet count matches the new, empty PIN.
        pinField.setText("");

        if(!compType.equals(CompilationType.DEBUG)) {
            timer = new Timer();
            // Tiempo limite de entrada del pin
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    sendMessage("cancelled", "cancelled", MSG_PIN_CANCELLED);
                    finish();
                }
            },60000L,60000L);
        }
    }

    @Override
    protected void onStop() {
        // Stops the timeout once the activity is no longer visible.
        if(timer!=null) {
            timer.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, for example another window coming to the front, ends the dialog. A
        // cancellation is reported only when no reply has gone out yet, so an accepted PIN or a
        // back press is not followed by a second message.
        if(!pinSubmitted)
            sendMessage("cancelled", "cancelled", MSG_PIN_CANCELLED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if(timer!=null)
            timer.cancel();
        // Wipes any digits still held when the activity is destroyed through a path that did not
        // clear them.
        pin.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Digits go to appendDigit and backspace to deleteDigit. Accept checks the length and then
        // sends, and back sends a cancellation. A click on the asterisk changes nothing.
        if (id == R.id.step_pin_dialog_button0) {
            appendDigit('0');
        } else if (id == R.id.step_pin_dialog_button1) {
            appendDigit('1');
        } else if (id == R.id.step_pin_dialog_button2) {
            appendDigit('2');
        } else if (id == R.id.step_pin_dialog_button3) {
            appendDigit('3');
        } else if (id == R.id.step_pin_dialog_button4) {
            appendDigit('4');
        } else if (id == R.id.step_pin_dialog_button5) {
            appendDigit('5');
        } else if (id == R.id.step_pin_dialog_button6) {
            appendDigit('6');
        } else if (id == R.id.step_pin_dialog_button7) {
            appendDigit('7');
        } else if (id == R.id.step_pin_dialog_button8) {
            appendDigit('8');
        } else if (id == R.id.step_pin_dialog_button9) {
            appendDigit('9');
        } else if (id == R.id.step_pin_dialog_button_backspace) {
            deleteDigit();
        } else if (id == R.id.step_pin_dialog_asterisk) {
        } else if (id == R.id.step_pin_dialog_acceptlabel) {
            // Verifica que tenga exactamente 4, 6 u 8 caracteres el pin
            if (pin.length() != 4 && pin.length() != 6 && pin.length() != 8) {
                // Genera vibracion en el dispositivo
                vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                // Vibra con duracion 50ms
                vibrator.vibrate(50);
                Toast.makeText(getApplicationContext(), "Invalid PIN", Toast.LENGTH_LONG).show();
            } else {
                // Si el temporizador no es nulo
                // Se cancela
                if(timer!=null)
                    timer.cancel();
                // Envia mensaje con el pin cifrado con la pin-encryption-key (pek)
                sendMessage("epin", CustomUtils.bytesToHexStr(CryptoUtility.AESEncrypt(
                        CustomUtils.hexStringToByteArray(pek), CustomUtils.hexStringToByteArray("00000000000000000000000000000000"),
                        CustomUtils.getPaddedCharArrayForPin(pin.getCharArray(), 16, (byte) 0xFF), 0x00)),
                        MSG_E_PIN);
                // Limpia el objeto que almacena el pin
                pin.clear();
                // sendMessage already sets this flag when the send succeeds. Setting it here as
                // well covers a failed send, so the onPause run by finish sends no cancellation.
                pinSubmitted=true;
                finish();
            }
        } else if (id == R.id.step_pin_dialog_backlabel) {
            // The timer is stopped before the user's cancellation is sent, so the timeout cannot
            // send another one.
            if(timer!=null)
                timer.cancel();
            sendMessage("cancelled", "cancelled", MSG_PIN_CANCELLED);
            finish();
        }
    }

    /**
     * Adds a digit only while fewer than 8 are stored; with 8 already stored, a ninth press leaves
     * both the PIN and the field unchanged.
     */
    private void appendDigit(char digit) {
        try {
            if (pin.length() < 8) {
                pin.append(digit);
                // Adds one bullet per stored digit, so the real value never reaches the EditText.
                pinField.append("\u2022"); // Caracter de ocultacion
            }
        } catch (Exception e) {
            CustomUtils.printLog('E', "ContactlessReaderTAG", e.getMessage());
        }
    }

    /**
     * Removes the last stored digit and the last bullet; the length check leaves an empty field
     * empty, for example "•••" becomes "••" and "" stays "".
     */
    private void deleteDigit() {
        try {
            pin.deleteLast();
            String s = pinField.getText().toString();
            if (s.length() > 0) s = s.substring(0, s.length()-1);
            pinField.setText(s);
        } catch (Exception e) {
            CustomUtils.printLog('E', "ContactlessReaderTAG", e.getMessage());
        }
    }

    /**
     * Packs the reply as a Bundle with message stored under the key topic, sets msgType as
     * Message.what and places the Bundle in obj. The receiver must read both to tell the reply
     * type and its payload.
     */
    private void sendMessage(String topic, String message, int msgType) {
        Message msg;
        Bundle bundle;
        try {
            bundle = new Bundle();
            bundle.putString(topic, message);
            msg = Message.obtain(null, msgType);
            msg.obj = bundle;
            messenger.send(msg);
            // Ya hay respuesta: onPause no envia otra
            pinSubmitted=true;
        } catch (RemoteException e) {
            CustomUtils.printLog('E', "ContactlessReaderTAG", e.getMessage());
        }
    }
}
