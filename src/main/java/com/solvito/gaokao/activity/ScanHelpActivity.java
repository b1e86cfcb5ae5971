/*
 * Shows a fixed scan-help screen whose title is set from resources. The back control and the help
 * button both only call onBackTopPressed, so either one simply leaves the screen.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.solvito.gaokao.R;

/**
 * 扫码帮助界面
 */
public class ScanHelpActivity extends BaseActivity implements View.OnClickListener {
    /** 返回按钮 */
    private CheckedTextView mCheckedLeft = null;
    /** 标题 */
    private CheckedTextView mTitleBar = null;
    /** 帮助按钮 */
    private Button mBtnScanHelp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_help);
        findViewById();
        initView();
    }

    /** 查找id */
    private void findViewById() {
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        // Here the title bar is cast to CheckedTextView, so the title_bar view in this layout must
        // be of that type or the cast throws.
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mBtnScanHelp = (Button) findViewById(R.id.btn_scan_help);
    }

    private void initView() {
        mCheckedLeft.setOnClickListener(this);
        mBtnScanHelp.setOnClickListener(this);
        
        mTitleBar.setText(getString(R.string.tip_scan_help_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                onBackTopPressed();
            break;
            // The help button is handled exactly like back; no other action runs on this screen.
            case R.id.btn_scan_help:
                onBackTopPressed();
            break;
            default:
            break;
        }
    }

}
