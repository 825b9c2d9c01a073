/*
 * Holds the four event strings and the attribute map for one payload; the array is copied on the
 * way in and out, but the map is shared.
 */
package com.sec.aegis.dispatch;

import java.util.HashMap;

public class PayloadData   {

    private String[] values;
    private HashMap<String, String> map;

    PayloadData(String[] values, HashMap<String, String> map) {

        this.values = values.clone();
        this.map = map;
    }


    String[] getValues() {
        return values.clone();
    }

    public HashMap<String, String> getMap() {
        return map;
    }


}
