/*
 * Takes one screenshot from the shared ServiceM.sMediaProjection and saves it as a JPEG under the
 * public Pictures/Screenshots folder. A private thread with its own Looper backs mHandler, which
 * runs the image reader and projection callbacks and the projection stop. startProjection calls
 * service.addImage, picks the file path and points a virtual display at an ImageReader. A frame
 * callback converts the frame to a bitmap, hands it to the service, writes the file and calls
 * stopProjection. Stopping the projection lets its callback free the display and reader. Once the
 * media scanner has indexed the file, a notification opens it.
 */
package com.calrinia.os13.phone11.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calrinia.os13.phone11.ActivityRecordScreen;
import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class ScreenshotManager {
    /**
     * STORE_DIRECTORY and NAME are set per capture in startProjection and joined as the file path
     * by showImage and stopProjection.
     */
    private String STORE_DIRECTORY;
    private String NAME;
    private final ServiceM service;
    private Handler mHandler;
    private int mDensity;
    private int mWidth;
    private int mHeight;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    /**
     * Broadcast 500 ms after the latest frame. showImage removes any pending run before posting,
     * so frames close together produce a single broadcast.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            service.sendBroadcast(new Intent("action_close_screenshot"));
        }
    };

    ScreenshotManager(ServiceM service) {
        this.service = service;
        // mHandler is assigned on this thread after Looper.prepare, so everything posted to it
        // runs here rather than on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler();
                Looper.loop();
            }
        };
        thread.start();
    }

    void requestScreen() {
        Intent intent = new Intent(service, ActivityRecordScreen.class);
        intent.setAction("action_screen");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    void startProjection() {
        // addImage runs before the early returns below, so each of them removes the image again.
        service.addImage();
        if (service.getExternalFilesDir(null) == null) {
            service.removeImage();
            return;
        }
        // A fresh millisecond-based name per capture keeps earlier screenshots from being
        // overwritten.
        NAME = "/screen_" + System.currentTimeMillis() + ".jpg";
        STORE_DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Screenshots/";
        File storeDirectory = new File(STORE_DIRECTORY);
        if (!storeDirectory.exists()) {
            if (!storeDirectory.mkdirs()) {
                service.removeImage();
                return;
            }
        }
        // Only density comes from these metrics; width and height come from Share.getWH in
        // createVirtualDisplay.
        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
        mDensity = metrics.densityDpi;
        createVirtualDisplay();
        // Registered with mHandler so onStop runs on the capture thread, where the reader and
        // display are used.
        ServiceM.sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
        OtherUntil.vibrator(service);

        // Calls service.removeImage 4000 ms later whether or not a frame was saved. new Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one.
        new Handler().postDelayed(service::removeImage, 4000);
    }

    private void stopProjection() {
        // Stopping is posted to mHandler. When called from onImageAvailable it runs after that
        // callback returns, while the file check below runs at once.
        mHandler.post(() -> {
            if (ServiceM.sMediaProjection != null) {
                ServiceM.sMediaProjection.stop();
            }
        });
        // Only a frame that was saved is scanned and announced.
        if (!new File(STORE_DIRECTORY + NAME).exists()) {
            return;
        }
        MediaScannerConnection.scanFile(service, new String[]{STORE_DIRECTORY + NAME}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String s, Uri uri) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
                    NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Before Android O the framework builder needs no channel; from O on, the
                    // compat builder uses the channel id from service.createChannel().
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Notification noti = new Notification.Builder(service)
                                .setContentTitle(service.getString(R.string.screenshot))
                                .setContentText(service.getString(R.string.open_image))
                                .setSmallIcon(R.drawable.icon144)
                                .setContentIntent(pendingIntent)
                                .build();
                        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                        noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
                        if (notificationManager != null) {
                            // Both branches use the same id, so a newer screenshot notification
                            // replaces the previous one.
                            notificationManager.notify(20193010, noti);
                        }
                    } else {
                        Notification noti = new NotificationCompat.Builder(service, service.createChannel())
                                .setContentTitle(service.getString(R.string.screenshot))
                                .setContentText(service.getString(R.string.open_image))
                                .setSmallIcon(R.drawable.icon144)
                                .setContentIntent(pendingIntent)
                                .build();
                        noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
                        if (notificationManager != null) {
                            notificationManager.notify(20193010, noti);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building or posting the notification falls back to a toast
                    // with the path.
                    Toast.makeText(service, "Saved in " + STORE_DIRECTORY + NAME, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * PixelFormat.RGBA_8888 is given where lint expects an ImageFormat constant, and the
     * annotation silences that lint check.
     */
    @SuppressLint("WrongConstant")
    private void createVirtualDisplay() {
        int[] size = Share.getWH(service);
        mWidth = size[0];
        mHeight = size[1];
        // maxImages 2 lets acquireLatestImage drop an older frame for a newer one.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        // Display callbacks run on mHandler, and the reader's surface receives the frames at the
        // Share.getWH size.
        mVirtualDisplay = ServiceM.sMediaProjection.createVirtualDisplay("SC_iControl", mWidth, mHeight, mDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                mImageReader.getSurface(), null, mHandler);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }

    private void showImage(Bitmap bitmap) {
        // The bitmap goes to the service on the main thread, which owns the thumbnail. The JPEG is
        // written here on the capture thread, so it is complete before stopProjection scans it.
        new Handler(Looper.getMainLooper()).post(() -> service.setBitmap(bitmap));
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 500);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(STORE_DIRECTORY + NAME);
            // cropBitmapTransparency is tried first; if it returns null, the uncropped bitmap is
            // written at JPEG quality 100.
            Bitmap bitmapTran = OtherUntil.cropBitmapTransparency(bitmap);
            if (bitmapTran != null) {
                bitmapTran.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            // The stream is closed here on every path whenever it was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Bitmap bitmap = null;
            // try-with-resources closes the Image, returning its buffer to the reader.
            // acquireLatestImage yields null when no frame is waiting.
            try (Image image = reader.acquireLatestImage()) {
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    int rowPadding = rowStride - pixelStride * mWidth;
                    // Rows may be padded. With mWidth 1080, pixelStride 4 and rowStride 4352,
                    // rowPadding is 32 bytes, so the bitmap is 1080 + 8 = 1088 pixels wide and
                    // copyPixelsFromBuffer reads each row whole.
                    bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // The copy keeps the padded width and outlives the recycle of the original in
                    // finally.
                    showImage(Bitmap.createBitmap(bitmap));
                }
            } catch (Exception e) {
                Toast.makeText(service, "Failed to save screenshot", Toast.LENGTH_SHORT).show();
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // Runs after every frame callback, even when no image was read or saving failed, so
            // one callback ends the capture.
            stopProjection();
        }

    }

    /**
     * When the projection stops, the display is released and the image reader detached and closed
     * on the capture thread. This callback is then unregistered.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            mHandler.post(() -> {
                if (mVirtualDisplay != null) mVirtualDisplay.release();
                if (mImageReader != null) {
                    mImageReader.setOnImageAvailableListener(null, null);
                    mImageReader.close();
                }
                ServiceM.sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
            });
        }
    }
}
