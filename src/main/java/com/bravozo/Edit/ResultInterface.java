/*
 * Callback contract for receiving a result Intent through a single result method.
 */
package com.bravozo.Edit;

import android.content.Intent;

public interface ResultInterface {
    void result(Intent data);
}
