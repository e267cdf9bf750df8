/*
 * Downloads one video URL on a background thread into a newly created .mp4 file and shows its
 * progress in a notification. onPreExecute creates the target file, builds the progress
 * notification with a Cancel action and, on Android O and later, registers its channel.
 * doInBackground streams the response into the file and updates that notification, and
 * onPostExecute then replaces it under the same id with a success or failure notification on a
 * second channel. The builder, manager, id and file path are shared across these steps, so
 * onPreExecute must run before doInBackground.
 */
package lorberel.hdvideodownloader.appcontroller.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.ui.DownloadActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsync extends AsyncTask<Void, Void, String> {
    String CHANNEL_ID = "my_channel_01";
    String CHANNEL_ID2 = "my_channel_02";
    /**
     * Public flag that is set in onPreExecute and cleared only at the end of onPostExecute, so it
     * stays true if the task is cancelled.
     */
    public boolean checkDownload = false;
    @SuppressLint("WrongConstant")
    private NotificationCompat.Builder builder;
    @SuppressLint("WrongConstant")
    NotificationChannel mChannel;

    @SuppressLint("WrongConstant")
    private NotificationManager manager;
    private Context mContext;
    /**
     * Serves as both the notification id and the cancel PendingIntent request code, so the result
     * notification replaces the progress one, and downloads with distinct ids keep separate
     * notifications.
     */
    private int id;
    private String pathVideo;
    private String title;
    private String strUrl;

    public DownloadAsync() {

    }

    public DownloadAsync(Context mContext, int id, String title, String strUrl) {
        this.mContext = mContext;
        this.id = id;
        this.title = title;
        this.strUrl = strUrl;
        this.pathVideo = "";
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        checkDownload = true;
        try {
            // If file creation throws, pathVideo keeps its initial value and the exception is only
            // logged.
            File file = FileUtils.getInstance(mContext).createVideoFileWithName(title, ".mp4");
            pathVideo = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        Intent cancelActionIntent = new Intent();
        cancelActionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cancelActionIntent.putExtra("id", id);
        cancelActionIntent.putExtra("pathVideo", pathVideo);
        cancelActionIntent.setAction("CANCEL_ACTION");
        // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take the
        // new id and path extras.
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(mContext, id, cancelActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(mContext.getString(R.string.download))
                .setChannelId(CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(0)
                .setColor(ContextCompat.getColor(mContext, R.color.colorTwitter))
                .addAction(R.drawable.ic_delete, "Cancel", cancelPendingIntent)
                .setAutoCancel(true);
        // Channels exist only from Android O onward, so on older versions the channel id set on
        // the builder is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID,
                    "channel-name",
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public String doInBackground(Void... voids) {

        int count;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conection = (HttpURLConnection) url.openConnection();
            conection.connect();
            // getContentLength returns -1 when the server sends no length, and that turns off the
            // progress updates below.
            int lenghtOfFile = conection.getContentLength();

            InputStream input = new BufferedInputStream(conection.getInputStream());
            OutputStream output = new FileOutputStream(pathVideo);

            byte data[] = new byte[8192];
            long total = 0;
            int j = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                j++;
                // Refresh the progress notification only every few chunks
                if (j > 5 && lenghtOfFile > 0) {
                    // j resets after each update, so the notification changes on every sixth chunk
                    // of up to 8192 bytes. The long total keeps total*100 from overflowing; for
                    // example, 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
                    int progress = (int) ((total * 100) / lenghtOfFile);
                    builder.setProgress(100, progress, false);
                    builder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                    Notification notification = builder.build();
                    // FLAG_ONLY_ALERT_ONCE stops repeated updates under the same id from alerting
                    // again.
                    notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                    manager.notify(id, notification);
                    j = 0;
                }
                output.write(data, 0, count);
                // The cancel check comes after the write, so the current chunk is written before
                // the loop stops.
                if (isCancelled()) break;
            }
            output.flush();

            output.close();
            input.close();
            return "OK";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID2);

        Intent intentNotification = new Intent(mContext, DownloadActivity.class);
        PendingIntent pendingIntentNofication = PendingIntent.getActivity(
                mContext, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(mContext, R.color.colorTwitter))
                .setChannelId(CHANNEL_ID2)
                .setContentIntent(pendingIntentNofication)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel2 = new NotificationChannel(CHANNEL_ID2,
                    "channel-name2",
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(mChannel2);
        }

        // On success the media scanner is told about the new file so it shows up in the media
        // store; on failure the partial file is deleted.
        if (s != null) {
            builder.setContentTitle(mContext.getString(R.string.download_success));
            builder.setProgress(100, 100, false);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(id, notification);
            Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);
        } else {
            builder.setContentTitle(mContext.getString(R.string.download_failure));
            builder.setProgress(0, 0, false);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(id, notification);
            Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
            FileUtils.deleteFile(pathVideo);
        }
        checkDownload = false;
    }
}
