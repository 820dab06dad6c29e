/*
 * Receives the download broadcasts that DownloadService sends and passes them on to the rest of
 * the core. A progress broadcast goes to the registered content-download listener and to
 * QueueHandler, and then the method returns. A completion broadcast adds the magazine to the
 * stored downloaded-magazine map, tells the listener the download succeeded and posts a
 * notification that opens the PDF in MuPDFActivity. A failure broadcast only tells the listener.
 * Any broadcast whose package extra differs from this app's package name is ignored.
 */
package com.ee.jaldatix.core.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.example.nmcore.R;

import java.util.HashMap;

public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.ee.jaldatix.core.utility.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_FAILED = "com.ee.jaldatix.core.utility.DOWNLOAD_FAILED";
    /**
     * Used both as the builder's channel id and as the id of the channel created on Android O and
     * later, so the two must stay equal.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "4565";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.ee.jaldatix.core.utility.DOWNLOAD_PROGRESS";
    /**
     * Set by each completion broadcast and passed straight to showNotification as the root folder
     * of the magazine files.
     */
    private String downloadLocation;
    NotificationChannel notificationChannel;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        OnMagazineContentDownloadListener contentDownloadListener = Core.getInstance().getCoreSetup().getOnMagazineContentDownloadListener();
        // Progress broadcasts carry no magazine object, so this branch returns before the package
        // and object handling below.
        if (action == ACTION_DOWNLOAD_PROGRESS) {
            // If the count extra is absent the value defaults to 100, which reports the download
            // as finished.
            int downloadPercentage = intent.getIntExtra("download_download_count", 100);
            try{
                // DownloadService puts both the class extra and its package name on every progress
                // broadcast; a broadcast missing either one is dropped.
                if (intent.hasExtra(CoreConstant.INTENT_CLASS)) {
                    if (context.getPackageName().equals(intent.getStringExtra(CoreConstant.TAG_CURRENT_PACKAGE))) {
                        if(contentDownloadListener !=null){
                            contentDownloadListener.onMagazineContentDownloadingProgress(downloadPercentage);
                            QueueHandler.shared.updateDownloadManagerPercentage(downloadPercentage);
                        }
                    }
                }
            }catch (Exception e){
                Log.d("mytag", "onReceive:ACTION_DOWNLOAD_PROGRESS EXC: "+e);

            }
            return;
        }

        MagazineDetailDto magazineDetailDto = (MagazineDetailDto) intent.getSerializableExtra("download_object");
        String packageName = intent.getStringExtra(CoreConstant.TAG_CURRENT_PACKAGE);
        if (context.getPackageName().equals(packageName)) {
            if (action == ACTION_DOWNLOAD_COMPLETE) {
                downloadLocation = intent.getStringExtra("download_location");
                if(magazineDetailDto != null) {
                    Long magazineId = magazineDetailDto.id;
                    // The stored map is keyed by the magazine id as a string. A magazine already
                    // present keeps its first stored entry and the file is not rewritten.
                    HashMap<String, MagazineDetailDto> downloaded = FileUtility.getDownloadedMagazine(context);
                    if( downloaded != null ) {
                        if(!downloaded.containsKey(magazineId.toString())) {
                            downloaded.put(magazineId.toString(), magazineDetailDto);
                            FileUtility.addDownloadedMagazine(context, downloaded);
                        }
                    } else {
                        // Nothing stored yet, so a new map holding just this magazine is written.
                        downloaded = new HashMap<>();
                        downloaded.put(magazineId.toString(), magazineDetailDto);
                        FileUtility.addDownloadedMagazine(context, downloaded);
                    }
                }
                // The listener is told of success even when the magazine object is null, in which
                // case it receives null.
                if (contentDownloadListener != null) {
                    contentDownloadListener.onMagazineContentDownloaded(true, magazineDetailDto);
                }
                //showing notification on download complete
                if (magazineDetailDto != null) {
                    showNotification(context, magazineDetailDto.id, downloadLocation);
                }
            } else {
                if (action == ACTION_DOWNLOAD_FAILED) {
                    if (contentDownloadListener != null) {
                        contentDownloadListener.onMagazineContentDownloaded(false, magazineDetailDto);
                    }
                }
            }

        }
    }

    public void showNotification(Context context, long magazineId, String downloadFolder){
        // The PDF sits in a folder named after the id. For example, folder "/d/" and id 12 give
        // "/d/12/12.pdf", and the overlay library becomes "/d/12/".
        Uri uri = Uri.parse(downloadFolder+magazineId+"/"+magazineId+".pdf");
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.putExtra("OVERLAYLIBRARY", downloadFolder+magazineId+"/");
        intent.putExtra("HIDEMORE", true);
        intent.putExtra("HIDEPINPOINTS", Core.getInstance().getCoreSetup().isPinpointHidden());
        intent.putExtra("PAGE", "1");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. Each new notification
        // replaces the extras and data of the previous one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(Core.getInstance().getNotificationIcon())
                .setTicker(context.getString(R.string.download_complete))
                .setContentTitle("Download")
                .setContentText(context.getString(R.string.download_complete))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Notification channels exist only from Android O onward, so the channel field is only set
        // here. The check at creation below must match.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            int importance = NotificationManager.IMPORTANCE_LOW;
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "name", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }
        // Fire the notification
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            nm.createNotificationChannel(notificationChannel);
        }
        // Notification id 0 is fixed, so each completion replaces the previous download
        // notification rather than adding a new one.
        nm.notify(0, notificationBuilder.build());
    }
}
