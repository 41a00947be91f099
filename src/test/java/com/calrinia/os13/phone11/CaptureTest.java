/*
 * Tests screen capture end to end under Robolectric. consent runs ActivityRecordScreen, answers
 * its projection request with a proxy, and starts ServiceM with the chosen action. The screenshot
 * test draws a known frame onto the service's ImageReader surface, which the SurfaceFrame shadow
 * returns as a padded RGBA plane, then checks the JPEG that ScanTime decodes when the file is
 * scanned. The recording test checks that the stored ItemVideoConfig reaches MediaRecorder and
 * that the panel's toggle tears everything down. projectionCalls logs every projection method
 * called, and tearDown resets the overrides and the static ServiceM fields so tests stay
 * independent.
 */
package com.calrinia.os13.phone11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.os13.phone11.item.ItemVideoConfig;
import com.calrinia.os13.phone11.service.ServiceM;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * MediaProjection's "register a callback before capture" change. Robolectric enables it for
     * every app; Android applies it from target 34 only, and the app targets 28.
     */
    private static final long REQUIRES_CALLBACK = 269849258L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The proxy may be invoked off the test thread while the test loops poll this list, which a
     * copy-on-write list allows without locking.
     */
    private final List<String> projectionCalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The change id goes in the second, disabled set, so a projection can start capturing
        // without a registered callback, as on the app's target.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton(REQUIRES_CALLBACK)));
    }

    @After
    public void tearDown() {
        Compatibility.clearOverrides();
        // isAdd and sMediaProjection are static, so without this reset they would carry over into
        // the next test.
        ServiceM.isAdd = false;
        ServiceM.sMediaProjection = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {ShadowImageReader.class, SurfaceFrame.class, ScanTime.class})
    public void screenshotSavesTheFrameAsAJpegAndFadesTheThumbnail() throws Exception {
        ServiceM service = consent("action_screen");
        int[] wh = Share.getWH(app);
        // The virtual display named SC_iControl must have the width and height stored through
        // Share.getWH.
        Display display = display("SC_iControl");
        assertNotNull(display);
        assertEquals(wh[0], display.getWidth());
        assertEquals(wh[1], display.getHeight());
        assertTrue(windowHas(R.id.im));

        ImageReader reader = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "screenshotManager"), "mImageReader");
        // Setting this bitmap on the locked canvas puts the drawing where SurfaceFrame reads it
        // back through the canvas's mBitmap field.
        Bitmap drawn = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);
        Canvas frame = reader.getSurface().lockCanvas(null);
        frame.setBitmap(drawn);
        // Orange fills the frame, teal covers the bottom half, and a white square spans 10 to 50
        // on both axes; the pixel checks below sample one point in each region.
        frame.drawColor(Color.rgb(255, 128, 0));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0, 128, 128));
        frame.drawRect(0, wh[1] / 2f, wh[0], wh[1], paint);
        paint.setColor(Color.WHITE);
        frame.drawRect(10, 10, 50, 50, paint);
        reader.getSurface().unlockCanvasAndPost(frame);
        // Waits up to about 2 s for the proxy to log stop, which shows the service has finished
        // with the projection.
        for (int i = 0; i < 200 && !projectionCalls.contains("stop"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(projectionCalls.contains("stop"));
        // The first scanned path is the saved file, named screen_ plus digits with a jpg extension
        // and placed in Pictures/Screenshots.
        String scanned = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(scanned, new File(scanned).getName().matches("screen_\\d+\\.jpg"));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(dir, "Screenshots"), new File(scanned).getParentFile());
        Bitmap jpeg = ScanTime.found;
        // near absorbs JPEG loss: (w-5, h-5) lies in the teal half, (w-5, 5) in the orange half
        // and (30, 30) inside the white square.
        int teal = Color.rgb(0, 128, 128);
        assertNotNull(jpeg);
        // The JPEG has exactly the screen's size, so the 8 padding pixels per row that
        // SurfaceFrame adds are left out of it.
        assertEquals(wh[0], jpeg.getWidth());
        assertEquals(wh[1], jpeg.getHeight());
        assertTrue(near(teal, jpeg.getPixel(wh[0] - 5, wh[1] - 5)));
        assertTrue(near(Color.rgb(255, 128, 0), jpeg.getPixel(wh[0] - 5, 5)));
        assertTrue(near(Color.WHITE, jpeg.getPixel(30, 30)));

        ImageView thumbnail = ReflectionHelpers.getField(service, "screenshotImage");
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the JPEG, the thumbnail's bitmap keeps the padded width of wh[0] + 8.
        assertEquals(wh[0] + 8, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // 500 ms on, the close broadcast fades the thumbnail; the fade's end clears it and removes
        // its window, well before the 4 s fallback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < 200 && windowHas(R.id.im); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(thumbnail.getDrawable());
        assertFalse(windowHas(R.id.im));
    }

    @Test
    public void recordingUsesTheStoredSettingsAndTheRecordToggleStopsIt() throws Exception {
        // Starting from getRecord keeps quality and orientation at their defaults; only the
        // advanced values below change.
        ItemVideoConfig config = Share.getRecord(app);
        config.setAdvance(true);
        config.setBitrateVideo(4000000);
        config.setFrameRate(24);
        config.setChannels(2);
        config.setSampleRate(48000);
        config.setBitrateAudio(192000);
        Share.putRecord(app, config);
        // Storage is reported as mounted for the success path; the second half of the test
        // unmounts it to check the failure path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ServiceM service = consent("action_record");
        MediaRecorder recorder = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "recorderManager"), "mMediaRecorder");
        ShadowMediaRecorder rec = shadowOf(recorder);
        // Right after consent the recorder must already be recording, with each stored value
        // passed through and the video width taken from Share.getWH.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        assertEquals(4000000, rec.getVideoEncodingBitRate());
        assertEquals(24, rec.getVideoFrameRate());
        assertEquals(2, rec.getAudioChannels());
        assertEquals(48000, rec.getAudioSamplingRate());
        assertEquals(192000, rec.getAudioEncodingBitRate());
        assertEquals(Share.getWH(app)[0], rec.getVideoWidth());
        File out = new File(rec.getOutputPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "RecordScreen"), out.getParentFile());
        assertNotNull(display("RecorderManager"));

        // The fourth child of the panel's mode view is the record toggle; one second of looper
        // time lets the stop finish before the checks.
        Overlay.openPanel().getViewMode().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        assertTrue(projectionCalls.contains("stop"));
        // Stopping also clears the static projection, removes the RecorderManager display and
        // scans the output file.
        assertNull(ServiceM.sMediaProjection);
        assertNull(display("RecorderManager"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));

        // Without storage the recording does not start and its projection is let go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        projectionCalls.clear();
        service = consent("action_record");
        // The toast text is compared word for word, so rewording the message in the service breaks
        // this check.
        assertEquals("Failed to get External Storage", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(service, "recorderManager"), "mMediaRecorder"));
        assertTrue(projectionCalls.contains("stop"));
        assertNull(display("RecorderManager"));
    }

    @Test
    public void cropKeepsTheBoxOfNonTransparentPixels() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no box to keep and yields null.
        assertNull(OtherUntil.cropBitmapTransparency(bitmap));
        bitmap.setPixel(2, 3, Color.RED);
        bitmap.setPixel(6, 5, Color.BLUE);
        // Pixels at (2,3) and (6,5) bound the box: width 6-2+1 = 5 and height 5-3+1 = 3, so red
        // lands at (0,0) and blue at (4,2).
        Bitmap cropped = OtherUntil.cropBitmapTransparency(bitmap);
        assertEquals(5, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(4, 2));
    }

    /** Runs the consent screen as Android would and answers it with a granted projection. */
    private ServiceM consent(String action) {
        Intent start = new Intent(app, ActivityRecordScreen.class).setAction(action);
        Activity activity = Robolectric.buildActivity(ActivityRecordScreen.class, start).setup().get();
        // Idling 100 ms gives the activity time to issue its consent request before the request is
        // read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The proxy logs each method name. Boolean methods return true, int methods return an
        // Integer first argument or 0, and all others return null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    if (method.getReturnType() == boolean.class) return true;
                    if (method.getReturnType() == int.class) return args != null && args[0] instanceof Integer ? args[0] : 0;
                    return null;
                });
        // MediaProjectionManager turns the binder from EXTRA_MEDIA_PROJECTION into an interface
        // through IMediaProjection.Stub.asInterface, which asks queryLocalInterface first, so the
        // app's MediaProjection ends up wrapping the proxy.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token));
        // Robolectric only records the service start, so the service is built here and given one
        // start command by hand.
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(action, service.getAction());
        ServiceM started = Robolectric.buildService(ServiceM.class, service).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static boolean near(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha; teal against (3,
        // 125, 130) gives 3 + 3 + 2 = 8, under the limit of 24.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /**
     * The captured image hands out what was drawn on the reader's surface, as one RGBA plane whose
     * rows are 8 pixels wider than the image, padding left transparent.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class SurfaceFrame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // this$0 holds the ImageReader that owns this image; its shadow keeps the canvas the
            // test locked, and that canvas's mBitmap is the drawn frame.
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Canvas canvas = ReflectionHelpers.getField(Shadow.extract(reader), "canvas");
            Bitmap drawn = ReflectionHelpers.getField(canvas, "mBitmap");
            // Drawing into a bitmap 8 pixels wider leaves those right-hand pixels transparent, so
            // a 100-pixel frame becomes 108 wide.
            Bitmap padded = Bitmap.createBitmap(drawn.getWidth() + 8, drawn.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(padded).drawBitmap(drawn, 0, 0, null);
            ByteBuffer buffer = ByteBuffer.allocate(padded.getByteCount());
            padded.copyPixelsToBuffer(buffer);
            // Rewinding resets the position after the copy, so readers start at the first pixel.
            buffer.rewind();
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    // The row stride is the padded width times 4 bytes, 432 for a 100-pixel frame,
                    // which is more than width times pixel stride; readers must follow it to skip
                    // the padding.
                    return padded.getRowBytes();
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }

    /** The scan decodes the file as it is when the scan is asked for. */
    @Implements(MediaScannerConnection.class)
    public static class ScanTime extends ShadowMediaScannerConnection {
        static Bitmap found;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Decoding before the real scan captures the file as written when the scan was
            // requested; the static field lets the test method read it afterwards.
            found = BitmapFactory.decodeFile(paths[0]);
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        }
    }

    private Display display(String name) {
        // Returns the first display with exactly this name, or null, which tells the tests whether
        // a virtual display still exists.
        for (Display display : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if (name.equals(display.getName())) {
                return display;
            }
        }
        return null;
    }

    private boolean windowHas(int id) {
        // True when any view returned by Overlay.windows() contains a view with this id.
        for (View view : Overlay.windows()) {
            if (view.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }
}
