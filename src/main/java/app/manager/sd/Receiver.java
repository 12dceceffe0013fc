package app.manager.sd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {
    public MainActivity mA;

    @Override
    public void onReceive(Context context, Intent intent) {
        String foregroundApp = "";

        // Does nothing unless mA is set and notifications are on. The passed app name is always
        // empty.
        if (mA != null) {
            if (mA.notifications) {
                mA.recType = 1;
                mA.createAndGenerateNotifcation(foregroundApp);
            }
        }

    }

}
