/*
 * Immutable set of ten resource ids for the PIN dialog's look; being Serializable lets it travel
 * as an intent extra. The values are resource ids, not colour values: the dialog tests pass
 * android.R.color ids and compare the results with getColor.
 */
package core.reader.fttecnologias.com.pinmanagement.structs;

import java.io.Serializable;

/**
 * Resource ids (colours and drawables) that style the PIN dialog; passed in the "pinDialogStyle" extra.
 */
public class PinDialogStyle implements Serializable {
    /**
     * Every field is final and set once in the constructor, so one instance can be shared by
     * several dialogs.
     */
    private final int dialogBackgroundColor;
    private final int dividerPrimaryColor;
    private final int dividerSecondaryColor;
    private final int headerTextColor;
    private final int pinTextColor;
    private final int pinBackground;
    private final int buttonsPadTextColor;
    private final int buttonsPadBackgroundColor;
    private final int buttonsTextColor;
    private final int buttonsBackground;

    /**
     * Ten int parameters of one type: swapping two still compiles and only shows as wrong colours,
     * so keep the order of the field list.
     */
    public PinDialogStyle(int dialogBackgroundColor, int dividerPrimaryColor, int dividerSecondaryColor,
                          int headerTextColor, int pinTextColor, int pinBackground, int buttonsPadTextColor,
                          int buttonsPadBackgroundColor, int buttonsTextColor, int buttonsBackground) {
        this.dialogBackgroundColor = dialogBackgroundColor;
        this.dividerPrimaryColor = dividerPrimaryColor;
        this.dividerSecondaryColor = dividerSecondaryColor;
        this.headerTextColor = headerTextColor;
        this.pinTextColor = pinTextColor;
        this.pinBackground = pinBackground;
        this.buttonsPadTextColor = buttonsPadTextColor;
        this.buttonsPadBackgroundColor = buttonsPadBackgroundColor;
        this.buttonsTextColor = buttonsTextColor;
        this.buttonsBackground = buttonsBackground;
    }

    /**
     * Getters return the ids as stored; resolving them against resources is left to the caller.
     */
    public int getDialogBackgroundColor() {
        return dialogBackgroundColor;
    }

    public int getDividerPrimaryColor() {
        return dividerPrimaryColor;
    }

    public int getDividerSecondaryColor() {
        return dividerSecondaryColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public int getPinTextColor() {
        return pinTextColor;
    }

    public int getPinBackground() {
        return pinBackground;
    }

    public int getButtonsPadTextColor() {
        return buttonsPadTextColor;
    }

    public int getButtonsPadBackgroundColor() {
        return buttonsPadBackgroundColor;
    }

    public int getButtonsTextColor() {
        return buttonsTextColor;
    }

    public int getButtonsBackground() {
        return buttonsBackground;
    }
}
