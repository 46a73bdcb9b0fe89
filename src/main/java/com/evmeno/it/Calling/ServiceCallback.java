/*
 * Lets CallingService push call status labels and elapsed-time text to the bound call screen.
 */
package com.evmeno.it.Calling;

public interface ServiceCallback {
    void ShowStatus(String callStateStr);
    void ShowTime(String time);
}
