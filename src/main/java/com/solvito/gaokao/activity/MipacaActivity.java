/*
 * Runs a QR scanner. The camera is opened in onResume and released in onPause, and its preview
 * starts once both the camera and the preview surface exist, whichever comes last. Each preview
 * frame goes to QRCodeUtils.decode on the pool through Utils.executeTask, and the result comes
 * back to the main thread through mHandler. The mDecoding flag lets only one frame be decoded at a
 * time: a failed frame clears it so the next one is tried, while a found code leaves it set, which
 * stops scanning until the screen resumes.
 */
package com.solvito.gaokao.activity;

import java.io.IOException;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.scan.QRCodeUtils;
import com.solvito.gaokao.util.Utils;

/**
 * 扫一扫: shows the camera's preview and reads its frames until one holds a QR code, then shows
 * its text. The camera is released when the screen pauses. The help button opens
 * ScanHelpActivity.
 */
public class MipacaActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private SurfaceView mSvPreview;
    private TextView mTvResult;
    private Button mBtnScanHelp;

    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume starts the preview only when it
     * is set, and otherwise surfaceCreated does it.
     */
    private boolean mHasSurface;
    // a frame is being read, or a code was found: the frames that come meanwhile are skipped
    private boolean mDecoding;

    /**
     * Codes for mHandler: Success carries the decoded text in obj, and Failed carries nothing.
     */
    private final int Success = 0x111;
    private final int Failed = 0x112;

    /**
     * setType below is deprecated, so its warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipaca);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mSvPreview = (SurfaceView) findViewById(R.id.sv_preview);
        mTvResult = (TextView) findViewById(R.id.tv_scan_result);
        mBtnScanHelp = (Button) findViewById(R.id.btn_scan_help);

        mCheckedLeft.setOnClickListener(this);
        mBtnScanHelp.setOnClickListener(this);
        mTitleBar.setText(getString(R.string.mipaca_title));
        mSvPreview.getHolder().addCallback(this);
        // needed for the camera's preview before Android 3.0
        mSvPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTvResult.setText(R.string.mipaca_tip);
        // Cleared on every resume, so a code found before the pause no longer blocks new frames.
        mDecoding = false;
        // A new camera is opened on each resume because onPause releases it. Camera callbacks
        // arrive on the looper of the thread that opened it, here the main thread, so mDecoding is
        // read and written on one thread.
        mCamera = Camera.open();
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame callback is removed before stopping and releasing, so no frame reaches this
        // screen once the camera is gone; mCamera is set to null so that surfaceCreated does not
        // start a preview on it.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private void startPreview() {
        try {
            // A failure to attach the surface is only logged; the callback and the preview are
            // still started below.
            mCamera.setPreviewDisplay(mSvPreview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /** A preview frame (NV21) is read on the pool; one at a time. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode is running, or after a code was found, are dropped
        // without any work.
        if (mDecoding) {
            return;
        }
        mDecoding = true;
        // The size is read here, on the callback thread, and captured with the frame bytes, so the
        // worker never touches the camera.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        Utils.executeTask(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // null: no readable code in this frame.
                msg.obj = QRCodeUtils.decode(data, size.width, size.height);
                msg.what = msg.obj != null ? Success : Failed;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Success:
                // The decoded text is put into the mipaca_result string. mDecoding stays true, so
                // no further frame is decoded and this text stays on screen.
                mTvResult.setText(getString(R.string.mipaca_result, msg.obj.toString()));
                break;
            case Failed:
                // the next frame is tried
                mDecoding = false;
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        case R.id.btn_scan_help:
            startActivity(new Intent(this, ScanHelpActivity.class));
            overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
            break;
        default:
            break;
        }
    }
}
