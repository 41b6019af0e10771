/*
 * A RelativeLayout that tells a listener when the back key is released. It checks the key before
 * the input method handles it, and the event still goes on through normal dispatch.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class ExtenQuickLayout extends RelativeLayout {

    private DispatchKeyEventListener dispatchKeyEventListener;

    public ExtenQuickLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only ACTION_UP is matched, so one press fires once rather than twice.
        if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(dispatchKeyEventListener != null){
                dispatchKeyEventListener.displayQuickMenuEvent();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener dispatchKeyEventListener) {
        this.dispatchKeyEventListener = dispatchKeyEventListener;
    }

    public interface DispatchKeyEventListener{
        void displayQuickMenuEvent();
    }
}
