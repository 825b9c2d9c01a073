/*
 * Callback that receives a batch of stored payloads ready to be sent.
 */
package com.sec.aegis.dispatch;

import com.sec.aegis.beans.PayloadBean;

import java.util.List;

public interface PayloadBatchListener {
    void onPayloadsReady(List<PayloadBean.Payload> payloads);
}
