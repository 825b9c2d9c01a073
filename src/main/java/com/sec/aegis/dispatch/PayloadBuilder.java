/*
 * Turns raw event data into a Payload, and fills a merged PayloadBean with device attributes for a
 * given log time, through one shared instance.
 */
package com.sec.aegis.dispatch;

import android.content.Context;

import com.sec.aegis.beans.PayloadBean;
import com.sec.aegis.database.SdkPreferences;
import com.sec.aegis.utils.deviceinfo.DeviceInfo;

public class PayloadBuilder {
    private static volatile PayloadBuilder instance;
    private SdkPreferences database;
    private static final String tag = PayloadBuilder.class.getSimpleName();

    private PayloadBuilder(Context context) {
        database = SdkPreferences.getInstance(context);

    }


    public static PayloadBuilder getInstance(Context context) {

        if (instance == null) {
            instance = new PayloadBuilder(context);

        }
        return instance;
    }


    /**
     * The values array must hold at least four entries in the order action, section, type, entry
     * point; a shorter array throws. The generation time is the current epoch milliseconds as a
     * decimal string.
     */
    public PayloadBean.Payload buildPayload(PayloadData data) {
        PayloadBean.Payload payload = new PayloadBean.Payload();
        payload.setEventAction(data.getValues()[0]);
        payload.setEventAttributes(data.getMap());
        payload.setEventSection(data.getValues()[1]);
        payload.setEventType(data.getValues()[2]);
        payload.setEntryPoint(data.getValues()[3]);
        payload.setEventGTime(Long.toString(System.currentTimeMillis()));
        return payload;

    }

    public PayloadBean attachEventAttributes(PayloadBean payload,long logtime, Context
            context) {

        // The return value of getEventAttributes is not used, and the caller gets back the same
        // bean it passed in.
        DeviceInfo.getInstance(context).getEventAttributes(payload,logtime);


        return payload;
    }


}
