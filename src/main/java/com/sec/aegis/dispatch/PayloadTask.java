/*
 * Runnable posted to the SDK's handler thread that builds one payload and hands it to
 * PayloadManager to store, which may start a send.
 */
package com.sec.aegis.dispatch;

import com.sec.aegis.beans.PayloadBean;

public class PayloadTask implements Runnable {
    private PayloadData payloadData;
    private PayloadManager payloadManager;


    public PayloadTask(PayloadData payloadData, PayloadManager payloadManager) {
        this.payloadData = payloadData;
        this.payloadManager = payloadManager;
    }

    @Override
    public void run() {
        PayloadBean.Payload payload = payloadManager.buildPayload(payloadData);
        payloadManager.savePayload(payload);
    }

}
