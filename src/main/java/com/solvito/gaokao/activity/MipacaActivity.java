package com.solvito.gaokao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.scan.QRCodeUtils;
import com.solvito.gaokao.util.Utils;

/**
 * 扫一扫: reads a QR code from a camera frame and shows its text. The help button opens
 * ScanHelpActivity.
 */
public class MipacaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stands in for the camera: whoever plays the camera puts the frame here before the screen
     * comes up, and it is decoded as the preview frame would be.
     */
    public static Bitmap sCameraFrame;

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private ImageView mIvFrame;
    private TextView mTvResult;
    private Button mBtnScanHelp;

    private final int Sucess = 0x111;
    private final int Failed = 0x112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipaca);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mIvFrame = (ImageView) findViewById(R.id.iv_frame);
        mTvResult = (TextView) findViewById(R.id.tv_scan_result);
        mBtnScanHelp = (Button) findViewById(R.id.btn_scan_help);

        mCheckedLeft.setOnClickListener(this);
        mBtnScanHelp.setOnClickListener(this);
        mTitleBar.setText(getString(R.string.mipaca_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Bitmap frame = sCameraFrame;
        if (frame == null) {
            mTvResult.setText(R.string.mipaca_tip);
            return;
        }
        mIvFrame.setImageBitmap(frame);
        Utils.executeTask(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // null: no readable code in this frame.
                msg.obj = QRCodeUtils.decode(frame);
                msg.what = msg.obj != null ? Sucess : Failed;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Sucess:
                mTvResult.setText(getString(R.string.mipaca_result, msg.obj.toString()));
                break;
            case Failed:
                mTvResult.setText(R.string.mipaca_failed);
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
