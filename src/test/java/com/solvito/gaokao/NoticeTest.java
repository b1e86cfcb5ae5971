/*
 * Tests for notices, QR scanning and video download. The notice test walks from the main screen
 * through the profile to the notice list, and `detail` opens a row's detail screen and hands its
 * result back to the list by hand. The scan test feeds the camera shadow synthetic NV21 frames
 * built by `frame` until the screen shows the decoded text. The download test makes this class the
 * downloader's listener: its callbacks pause the worker after the first block, record how far it
 * got, and gather errors. The test thread reads those fields.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.downloadsdk.CCFileDownloader;
import com.solvito.downloadsdk.DownloadListenner;
import com.solvito.gaokao.activity.MipacaActivity;
import com.solvito.gaokao.activity.NotificationInfoActivity;
import com.solvito.gaokao.activity.NotificationMessageActivity;
import com.solvito.gaokao.activity.ProfileActivity;
import com.solvito.gaokao.activity.ScanHelpActivity;
import com.solvito.gaokao.scan.QRCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Notices, the QR scan with its help, and the offline video download. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends WithServer implements DownloadListenner {

    private static int marker(ListView rows, int row) {
        // Builds a fresh row view from the adapter rather than the laid-out child, so it reflects
        // the adapter's current data; the icon is VISIBLE while a notice is unread.
        return rows.getAdapter().getView(row, null, rows).findViewById(R.id.iv_icon).getVisibility();
    }

    /** Opens the tapped notice, does what the detail screen is asked to, and hands its result back to the list. */
    private static NotificationInfoActivity detail(NotificationMessageActivity list, int row, int button) throws Exception {
        ((ListView) list.findViewById(R.id.lv_list)).performItemClick(null, row, row);
        // The list starts the detail for a result, so the request intent is taken here and reused
        // when the result is delivered.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        NotificationInfoActivity info = Launcher.open(NotificationInfoActivity.class, started.intent);
        TextView title = (TextView) info.findViewById(R.id.msgname);
        // The title stays empty until the detail has loaded from the server.
        Launcher.waitFor(() -> title.getText().length() > 0);
        // Button 0 means leave with back; any other value is a view id to click, after which the
        // detail finishes itself.
        if (button == 0) {
            info.onBackPressed();
        } else {
            info.findViewById(button).performClick();
            Launcher.waitFor(info::isFinishing);
        }
        // Robolectric does not carry a result between separate activities, so the detail's result
        // is passed to the list by hand, which runs the list's onActivityResult.
        shadowOf(list).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        return info;
    }

    @Test
    public void noticesAreListedReadDeletedAndCleared() throws Exception {
        MainScreenTest.openMain("student01", "secret01").findViewById(R.id.text_user_rl).performClick();
        ProfileActivity profile = Launcher.open(ProfileActivity.class, Launcher.nextStarted());
        profile.findViewById(R.id.cell_message_layout).performClick();
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        NotificationMessageActivity list = Launcher.open(NotificationMessageActivity.class, open);
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The notices load in the background; row 0 is unread and row 1 already read.
        Launcher.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, marker(rows, 0));
        assertEquals(View.INVISIBLE, marker(rows, 1));

        NotificationInfoActivity info = detail(list, 0, 0);
        assertEquals("欢迎使用", ((TextView) info.findViewById(R.id.msgname)).getText().toString());
        assertEquals("2026-12-01", ((TextView) info.findViewById(R.id.createtime)).getText().toString());
        WebView body = (WebView) info.findViewById(R.id.webView);
        assertEquals("<p>欢迎使用高考题库。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        // Opening the notice marked it read.
        assertEquals(View.INVISIBLE, marker(rows, 0));

        // with the server gone, the detail and its delete say that they failed
        withoutServer(() -> {
            ShadowToast.reset();
            rows.performItemClick(null, 1, 1);
            NotificationInfoActivity failed = Launcher.open(NotificationInfoActivity.class,
                    shadowOf(list).getNextStartedActivityForResult().intent);
            assertEquals("获取失败", Launcher.nextToast());
            ShadowToast.reset();
            failed.findViewById(R.id.notify_delete).performClick();
            assertEquals("删除失败", Launcher.nextToast());
            // After a failed delete the confirm dialog is closed and the detail stays open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(failed.isFinishing());
        });

        detail(list, 1, R.id.notify_delete);
        // Deleting from the detail drops that row from the list through the result handed back in
        // detail().
        assertEquals(1, rows.getAdapter().getCount());

        list.findViewById(R.id.notify_delete).performClick();
        // Clearing all notices goes through a confirm dialog; the list empties asynchronously
        // after the positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Launcher.waitFor(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_emptynotify).getVisibility());
        assertEquals("无任何通知", ((TextView) list.findViewById(R.id.tv_notify)).getText().toString());
        list.findViewById(R.id.notify_delete).performClick();
        // With nothing left, the clear button only shows a toast.
        assertEquals("没有任何通知", Launcher.nextToast());
    }

    /** The camera the scan screen has open. */
    static Camera camera(MipacaActivity mipaca) throws Exception {
        // The screen keeps its camera in a private field; after a pause and resume it holds a new
        // instance, so callers read it again.
        Field camera = MipacaActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(mipaca);
    }

    /** A preview frame (NV21) of the camera's preview size that shows a QR code of the text, or nothing. */
    static byte[] frame(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane and a half-size interleaved chroma plane: a 640×480
        // preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 makes every chroma sample neutral; with no text the luma stays mid-grey too, so the
        // frame holds no code.
        Arrays.fill(nv21, (byte) 128);
        Bitmap code = text == null ? null : QRCodeUtils.createImage(text, size.width, size.height, null);
        for (int i = 0; code != null && i < size.width * size.height; i++) {
            // Only the luma plane is written, taking each pixel's red channel as its brightness,
            // row by row from index i = y·width + x.
            nv21[i] = (byte) Color.red(code.getPixel(i % size.width, i / size.width));
        }
        return nv21;
    }

    /** Gives the camera frames of a QR code of the text, as a camera keeps giving them, until the screen shows it. */
    static void scan(Camera camera, String text, TextView result) throws Exception {
        byte[] code = frame(camera, text);
        // The frame is fed again on every poll because the screen drops frames that arrive while
        // it is still decoding one.
        Launcher.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(code);
            return ("扫描结果：" + text).equals(result.getText().toString());
        });
    }

    @Test
    public void scanReadsTheCameraFramesAndItsHelpReturns() throws Exception {
        MainScreenTest.openMain("student01", "secret01").findViewById(R.id.text_qrscore).performClick();
        Intent scan = Launcher.nextStarted();
        assertEquals(MipacaActivity.class.getName(), scan.getComponent().getClassName());

        ActivityController<MipacaActivity> controller = Robolectric.buildActivity(MipacaActivity.class, scan).setup();
        MipacaActivity mipaca = controller.get();
        TextView result = (TextView) mipaca.findViewById(R.id.tv_scan_result);
        // Called by hand so the screen opens its camera and starts the preview.
        mipaca.surfaceCreated(((SurfaceView) mipaca.findViewById(R.id.sv_preview)).getHolder());
        Camera camera = camera(mipaca);
        assertTrue(shadowOf(camera).isPreviewing());
        // The completed-task count before the blank frame lets the wait below see that its decode
        // has run on the pool.
        long read = Launcher.pool().getCompletedTaskCount();
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        Launcher.waitFor(() -> Launcher.pool().getCompletedTaskCount() > read);
        PaperTest.idle(0);
        // A frame with no code leaves the prompt as it was.
        assertEquals("将二维码放入框内，即可自动扫描", result.getText().toString());
        // frames that come while one is read are skipped
        scan(camera, "http://127.0.0.1/paper/7", result);

        controller.pause();
        // Pausing releases the camera; resuming opens another, which is read from the field again.
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        Camera again = camera(mipaca);
        assertTrue(shadowOf(again).isPreviewing());
        scan(again, "exam8 note 2", result);

        mipaca.findViewById(R.id.btn_scan_help).performClick();
        Activity help = Launcher.open(ScanHelpActivity.class, Launcher.nextStarted());
        help.findViewById(R.id.btn_scan_help).performClick();
        assertTrue(help.isFinishing());
    }

    private CCFileDownloader mDownloader;
    private File mFile;
    /**
     * Written by the download worker in handleProcess and read by the test thread to resume, hence
     * volatile.
     */
    private volatile long mReached;
    private volatile boolean mFinished;
    /**
     * Filled from the worker thread, so it needs a thread-safe list.
     */
    private final List<String> mFailures = new CopyOnWriteArrayList<String>();

    @Test
    public void videoDownloadPausesResumesAndIsDeleted() throws Exception {
        File file = mFile = new File(Files.createTempDirectory("video").toFile(), "v8.mp4");
        mDownloader = new CCFileDownloader("1001", "v8", file, this);
        mDownloader.beginDownload(0);
        // The pause comes from handleProcess after the first block, so the status turns PAUSE
        // shortly after the download starts.
        Launcher.waitFor(() -> mDownloader.getStatus() == CCFileDownloader.STATUS_PAUSE);
        Thread.sleep(500); // the worker leaves its read loop after one more read
        assertFalse(mFinished);

        // Resumes from the start offset of the last block the listener saw.
        mDownloader.beginDownload(mReached);
        Launcher.waitFor(() -> mFinished);
        byte[] video;
        try (InputStream in = new URL(CCFileDownloader.PREFIX + "1001/v8.mp4").openStream()) {
            video = in.readAllBytes();
        }
        byte[] saved = Files.readAllBytes(file.toPath());
        // The saved file holds two more bytes at each end than the server sends: a 1000-byte video
        // becomes 1004 bytes with the video at offsets 2 to 1001.
        assertEquals(video.length + 4, saved.length);
        assertArrayEquals(video, Arrays.copyOfRange(saved, 2, saved.length - 2));

        // Deleting returns the downloader to its initial status and calls handleDelete, which
        // removes the file.
        assertEquals(CCFileDownloader.STATUS_INIT, mDownloader.deleteDownload());
        assertFalse(file.exists());
        assertTrue(mFailures.isEmpty());

        // with its folder gone the file cannot be made: that is told once and the worker stops there
        file.getParentFile().delete();
        mDownloader.beginDownload(0);
        Launcher.waitFor(() -> mDownloader.getStatus() == CCFileDownloader.STATUS_PAUSE);
        // Lets the worker end before the check, so no later failure can slip in after it.
        Launcher.settle();
        assertEquals(Arrays.asList(CCFileDownloader.FILE_CREATE_FAILED), mFailures);
    }

    @Override
    public void handleProcess(long start, long end, String vid) {
        // Pauses only on the first progress call, while nothing has been recorded yet.
        if (mReached == 0) {
            mDownloader.pauseDownload(); // after the first block
        }
        // Records where the latest block began, the offset the test resumes from.
        mReached = start;
    }

    @Override
    public void handleFinish(String vid) {
        mFinished = true;
    }

    @Override
    public void handleException(Exception e, String vid) {
        mFailures.add(e.getMessage());
    }

    @Override
    public void handleDelete(String vid) {
        // Removes the file the test created, so the test can check that the deletion took effect.
        mFile.delete();
    }
}
