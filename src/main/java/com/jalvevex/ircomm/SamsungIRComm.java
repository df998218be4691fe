package com.jalvevex.ircomm;

import com.jalvevex.IRActivity;

/**
 * Pre-KitKat transmitter: hands "frequency,count,..." to the device's own "irda" service, whose
 * write_irsend is not in the SDK and so is called by reflection.
 */
public class SamsungIRComm implements IIRComm {

    @Override
    public void sendIRCode(String codes) {
        Object irdaService = IRActivity.getContext().getSystemService("irda");
        try {
            irdaService.getClass().getMethod("write_irsend", String.class).invoke(irdaService, codes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
