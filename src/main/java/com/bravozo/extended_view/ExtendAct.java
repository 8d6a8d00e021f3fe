/*
 * Receiver of keyed messages that carry a JSON payload.
 */
package com.bravozo.extended_view;

import org.json.JSONObject;

public interface ExtendAct {
    void setMessage(int messageKey, JSONObject value);
}
