/*
 * Declares a single-method contract for sending an infrared code given as a string.
 */
package com.jalvevex.ircomm;

public interface IIRComm {
    /**
     * The interface leaves the format of the codes string to implementations.
     */
    void sendIRCode(String codes);
}
