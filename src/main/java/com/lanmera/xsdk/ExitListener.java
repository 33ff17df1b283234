/*
 * Callback interface receiving one ExitMessage with the exit step's result code.
 */
package com.lanmera.xsdk;

public interface ExitListener {
    void onExitCallback(ExitMessage exitMessage);
}
