/*
 * Callbacks for delivering a message alert and an unread-count badge number.
 */
package com.fenvozo.messenger.listener;

import com.fenvozo.messenger.model.MessageAlert;

public interface MessengerListener {
    void onAlert(MessageAlert alert);

    void updateUnreadCount(int badge);
}
