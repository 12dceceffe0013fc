package app.manager.sd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {
    public MainActivity mainActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String foregroundApp = "";

        // Does nothing unless mainActivity is set and notifications are on. The passed app name is
        // always empty.
        if (mainActivity != null) {
            if (mainActivity.notifications) {
                mainActivity.recType = 1;
                mainActivity.createAndGenerateNotification(foregroundApp);
            }
        }

    }

}
