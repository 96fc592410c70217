/*
 * Downloads an APK into AppConfig.ROOT_DIR plus "app/" and tracks it in a single notification.
 * onStartCommand saves the launch intent, prepares a fresh file, then calls
 * showDownloadNotification before downloadApk. That order matters because the download callbacks
 * update the notificationView, notification and notificationManager that showDownloadNotification
 * sets up. The xUtils callbacks post a result code to updateHandler, which replaces the
 * notification with a success or failure one and stops the service; on success installApk also
 * starts the installer at once. getInstallIntent builds the install intent one way before Android
 * N and another way from N on.
 */
package com.ralroza.android.dkdq.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.AppConfig;
import com.ralroza.android.dkdq.base.MyApplication;

import java.io.File;
import java.io.IOException;

public class UpdateService extends Service {
    private PendingIntent contentIntent;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Every notification here uses this single id, so each notify call replaces the previous
     * notification instead of adding another.
     */
    private int notificationId = 0;
    private String appName, apkPath;
    RemoteViews notificationView;
    private Intent launchIntent;
    private static String downloadUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Kept because showDownloadNotification wraps it in the progress notification's
            // PendingIntent, and updateHandler passes it to stopService.
            launchIntent = intent;
            try {
                appName = intent.getStringExtra("app_name");
                downloadUrl = intent.getStringExtra("downurl");

                File directory = new File(AppConfig.ROOT_DIR + "app/");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Naming the file after the current millisecond means each start writes a new file
                // rather than reusing an earlier download.
                File fileDownload = new File(AppConfig.ROOT_DIR + "app/", System.currentTimeMillis() + ".apk");

                // A file of that name is deleted first and an empty one is then created, so the
                // download always starts from an empty file. An IOException here is only printed,
                // and the download still runs.
                if (fileDownload.exists()) {
                    fileDownload.delete();
                }
                if (!fileDownload.exists()) {
                    try {
                        fileDownload.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Must run before downloadApk, because onLoading updates the notification objects
                // this call creates.
                showDownloadNotification();
                downloadApk(downloadUrl, fileDownload.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The start mode is whatever the Service default returns.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Builds the progress notification from the notification_item layout at 0 of 100 and posts it
     * under notificationId. Tapping it relaunches the launch intent with SINGLE_TOP, so an
     * existing instance at the top is reused.
     */
    public void showDownloadNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.mipmap.logo;
        notification.tickerText = "开始下载";
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_item);
        notificationView.setTextViewText(R.id.notificationTitle, "正在下载");
        notificationView.setTextViewText(R.id.notificationPercent, "0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = notificationView;
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        notification.contentIntent = contentIntent;
        notificationManager.notify(notificationId, notification);
    }


    public void downloadApk(String url, String filePath) throws Exception {
        // Stored in a field because both the success callback and updateHandler need the path
        // after this method has returned.
        apkPath = filePath;
        HttpUtils utils = new HttpUtils();
        utils.download(url, filePath, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Result code 0 tells updateHandler that the download failed.
                Message msg1 = updateHandler.obtainMessage();
                msg1.what = 0;
                updateHandler.sendMessage(msg1);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Message msg1 = updateHandler.obtainMessage();
                msg1.what = 1;
                updateHandler.sendMessage(msg1);
                // Installation starts right away. The code 1 message sent just before also turns
                // the notification into a tap-to-install one.
                UpdateService.installApk(new File(apkPath), UpdateService.this);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Only progress at or above the last value seen updates the notification, so the
                // bar never moves backwards. Example: total 2,000,000 and current 500,000 give
                // 0.25, shown as "25%" with the bar at 25 of 100.
                if (current >= lastDownloadedBytes) {
                    lastDownloadedBytes = current;
                    float percent = (float) current / total;
                    notificationView.setTextViewText(R.id.notificationPercent, (int) (percent * 100) + "%");
                    notificationView.setProgressBar(R.id.notificationProgress, 100, (int) (percent * 100), false);
                    notificationManager.notify(notificationId, notification);
                }
            }
        });
    }

    long bytesCount = 0;
    private long lastDownloadedBytes = 0;
    /**
     * A Handler built with no Looper attaches to the thread that constructs the service, which is
     * the main thread, so notification changes run there. Code 1 builds an auto-cancelling
     * notification whose tap opens the installer. Code 0 shows a failure and keeps the earlier
     * contentIntent. Any other code just stops the service.
     */
    private final Handler updateHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent install = getInstallIntent(new File(apkPath), UpdateService.this);
                    contentIntent = PendingIntent.getActivity(UpdateService.this, 0, install, 0);
                    notification = new Notification.Builder(UpdateService.this).setContentTitle(appName).setContentText("下载成功，点击安装").setSmallIcon(R.mipmap.logo).setContentIntent(contentIntent).build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(notificationId, notification);
                    // Stops this service using the intent that started it; the notification posted
                    // just before stays visible.
                    UpdateService.this.stopService(launchIntent);
                    break;
                case 0:
                    notification = new Notification.Builder(UpdateService.this).setContentTitle(appName).setContentText("下载失败").setSmallIcon(R.mipmap.logo).setContentIntent(contentIntent).build();
                    notificationManager.notify(notificationId, notification);
                    UpdateService.this.stopService(launchIntent);
                    break;
                default:
                    UpdateService.this.stopService(launchIntent);
                    break;
            }
        }
    };

    /**
     * 安装应用
     */
    public static void installApk(File file, Context context) {
        Intent intent = getInstallIntent(file, context);
        context.startActivity(intent);
    }

    public static Intent getInstallIntent(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("tag", MyApplication.getInstance().getPackageName() + ".fileProvider");
            Uri contentUri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".fileProvider", file);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        } else {
            String type = getMimeType(file);
            Uri data = Uri.fromFile(file);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, type);
        }

        return intent;
    }

    public static String getMimeType(File file) {
        String fileName = file.getName();
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).equals("apk")
                ? "application/vnd.android.package-archive" : "*/*";
    }
}
