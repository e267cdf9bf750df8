/*
 * Handles a broadcast with the action "action.cancel.notification" by looking up the running
 * download whose id matches the intent's "id" extra in MainActivity's shared list. It cancels that
 * task with interruption, removes it from the list, deletes the partial file named by the
 * "pathVideo" extra and removes its notification.
 */
package lorberel.hdvideodownloader.appcontroller.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.ui.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action.cancel.notification".equalsIgnoreCase(intent.getAction())) {
            Log.e("pause","yes");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final int id = intent.getExtras().getInt("id");
            String pathVideo = intent.getExtras().getString("pathVideo");
            // The loop stops at the first match, so removing the entry mid-loop is harmless; if no
            // entry matches, nothing is cancelled or deleted.
            for (int i = 0; i < MainActivity.listAsync.size(); i++) {
                if (MainActivity.listAsync.get(i).getId() == id) {
                    MainActivity.listAsync.get(i).getAsync().cancel(true);
                    MainActivity.listAsync.remove(i);
                    FileUtils.deleteFile(pathVideo);
                    manager.cancel(id);
                    Log.e("pause==","no");
                    return;
                }else{
                    Log.e("pause","no");
                }
            }
        }
    }
}
