// Stand-in for the Easemob chat SDK's OnNotificationClickListener: the intent a click on a new
// message notification starts.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

    Intent onNotificationClick(EMMessage message);
}
