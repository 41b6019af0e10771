/*
 * Callbacks for a view's back and close actions, each given the view.
 */
package com.fenvozo.messenger.listener;

import android.view.View;

public interface ViewCloseListener {
    void onBack(View v);
    void onClose(View v);
}
