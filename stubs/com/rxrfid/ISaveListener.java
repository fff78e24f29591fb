/*
 * Stand-in for the RFID module library (a device library): how WriteDataToICCardDialog reports.
 */
package com.rxrfid;

public interface ISaveListener {
    /** Every score was written to its card. */
    void onSaveSuccess();

    /** The dialog was closed before every score was written. */
    void onSaveFailed(String msg);

    /** A card was laid on the reader. */
    void soundCard();

    void hint(String msg);

    void onWriteCardFailed(String msg);
}
