/*
 * Abstract support Fragment whose subclasses must handle an action with an arbitrary argument
 * object and must also handle a result Intent.
 */
package com.bravozo.Edit;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class BaseEditFragment extends Fragment {

    public abstract void doAction(Object arguments);
    public abstract void doIntent(Intent data);
}
