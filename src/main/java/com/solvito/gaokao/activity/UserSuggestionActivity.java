/*
 * Sends the typed feedback to the server and closes on success. The submit button checks the text,
 * shows the sending dialog and runs SuggestionRunnable on the pool. The runnable puts the text
 * into the query address, reads S from the reply and posts Sucess or Failed to mHandler. The
 * handler dismisses the dialog, then either shows a toast and leaves or shows a toast and stays so
 * the text can be sent again.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 意见反馈: the text typed here is sent to url_suggestion; the screen closes once it is taken.
 */
public class UserSuggestionActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private EditText mEditSuggestion;
    private Button mBtnSubmit;
    private MyDialog mMyDialog;
    /**
     * Message codes sent from SuggestionRunnable to mHandler.
     */
    private final int Sucess = 0x111;
    private final int Failed = 0x112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_suggestion);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mEditSuggestion = (EditText) findViewById(R.id.et_suggestion);
        mBtnSubmit = (Button) findViewById(R.id.suggest_submit);

        mCheckedLeft.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mTitleBar.setText(getString(R.string.suggestion_title));
        mMyDialog = new MyDialog(this, R.style.dialog);
        mMyDialog.setTextTip(getString(R.string.tip_sending));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        case R.id.suggest_submit:
            String strContent = mEditSuggestion.getText().toString().trim();
            // Blank text after trimming is refused before any request; the trimmed text is what
            // gets sent.
            if (strContent.equals("")) {
                Toast.makeText(this, R.string.suggestion_empty, Toast.LENGTH_SHORT).show();
                break;
            }
            mMyDialog.show();
            Utils.executeTask(new SuggestionRunnable(strContent));
            break;
        default:
            break;
        }
    }

    /** Sends the text; the reply is {"AddFeedBackResult":{"S":"1"}} when it is taken. */
    class SuggestionRunnable implements Runnable {
        String Content;

        public SuggestionRunnable(String content) {
            Content = content;
        }

        @Override
        public void run() {
            try {
                // The url_suggestion format takes the user id and the encoded text, with
                // buildSecureCode("AddFeedBack") appended. "+" becomes "%20", so "good app"
                // arrives as "good%20app".
                String url = String.format(getString(R.string.url_suggestion),
                        InfoManager.getInstance().getUserID(),
                        URLEncoder.encode(Content, "UTF-8").replace("+", "%20"))
                        + Utils.buildSecureCode("AddFeedBack");
                HttpDownload httpdoc = new HttpDownload(url);
                JSONObject jsonObject = new JSONObject(httpdoc.getContent())
                        .getJSONObject("AddFeedBackResult");
                // Any S other than "1", a reply without AddFeedBackResult, or a failed download
                // ends as Failed below.
                if ("1".equals(jsonObject.optString("S"))) {
                    mHandler.sendEmptyMessage(Sucess);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessage(Failed);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMyDialog.dismiss();
            switch (msg.what) {
            case Sucess:
                Toast.makeText(UserSuggestionActivity.this, R.string.suggestion_success,
                        Toast.LENGTH_SHORT).show();
                // The screen closes through the same path as the back control.
                onBackTopPressed();
                break;
            case Failed:
                // The screen stays open with the text kept, so the user can submit again.
                Toast.makeText(UserSuggestionActivity.this, R.string.suggestion_failed,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
