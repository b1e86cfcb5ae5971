/*
 * Edits the text of one question's note, lets the user drop its attached pictures, then sends the
 * change and updates the in-memory analysis data. The caller's extras fill the fields in onCreate.
 * mPaths and mIdPaths are parallel lists of picture addresses and ids, and onActivityResult moves
 * the ids of pictures dropped in the gallery into mDelIds. Saving runs NoteEditRunnable on the
 * pool, which posts its outcome to mHandler on the main thread; on success updateRemark writes the
 * text and the remaining pictures into the map and asks the open analysis screen to redraw.
 * Leaving with unsaved changes goes through NoteCancelDialog.
 */
package com.solvito.gaokao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.info.PapersAnalysisUserRemark;
import com.solvito.gaokao.json.NoteEditParser;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.solvito.gaokao.view.NoteCancelDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加/编辑笔记 for one question of the analysis screen. The note's pictures can be removed in the
 * gallery; saving POSTs Utils.getNoteJeson to url_note_edit and, once taken, puts the note into
 * the analysis map and redraws that page's note.
 */
public class NoteEditAcitvity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_GALLERY = 1;
    private final int Sucess = 0x111;
    private final int Failed = 0x112;

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private TextView mTextSave;
    private EditText mEditNote;
    private LinearLayout mContainImages;
    private MyDialog mMyDialog;

    /**
     * The note text as it was on opening; isChanged compares the editor against it.
     */
    private String mNoteContent;
    private int mSubjectId;
    private int mRealQuestionId;
    /**
     * mRealQuestionId is sent to the server, mQuestionId keys the note in the analysis map, and
     * mPosition is the analysis page to redraw.
     */
    private int mQuestionId;
    private int mPosition;
    /**
     * Picture addresses and, at the same indexes, their ids. mIdPaths may be shorter, so an index
     * past its end has no id.
     */
    private ArrayList<String> mPaths;
    private ArrayList<Integer> mIdPaths;
    /** Ids of the pictures removed in the gallery, sent as DelIds. */
    private ArrayList<Integer> mDelIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mTextSave = (TextView) findViewById(R.id.text_save);
        mEditNote = (EditText) findViewById(R.id.et_note_content);
        mContainImages = (LinearLayout) findViewById(R.id.container_image);
        mCheckedLeft.setOnClickListener(this);
        mTextSave.setOnClickListener(this);
        mMyDialog = new MyDialog(this, R.style.dialog);
        mMyDialog.setTextTip(getString(R.string.tip_submit));

        Bundle bundle = getIntent().getExtras();
        mNoteContent = bundle.getString("NoteContent");
        mSubjectId = bundle.getInt("SubjectId");
        mRealQuestionId = bundle.getInt("RealQuestionId");
        mQuestionId = bundle.getInt("QuestionId");
        mPosition = bundle.getInt("position");
        mPaths = bundle.getStringArrayList("paths");
        mIdPaths = bundle.getIntegerArrayList("idpaths");

        mTitleBar.setText(getString(bundle.getBoolean("IsBianJi") ? R.string.note_edit_title
                : R.string.note_edit_add_title));
        mEditNote.setText(mNoteContent);
        // The extra "NoteContent" must be present; the cursor is placed after its last character.
        mEditNote.setSelection(mNoteContent.length());
        showPictures();
    }

    /** One thumbnail per picture; a tap opens the gallery, where pictures can be removed. */
    private void showPictures() {
        // Old thumbnails are removed first, so calling this again after a removal redraws the row
        // from mPaths.
        mContainImages.removeAllViews();
        for (int i = 0; i < mPaths.size(); i++) {
            View child = LayoutInflater.from(this).inflate(R.layout.view_image_item2, null);
            ImageView ivPhoto = (ImageView) child.findViewById(R.id.iv_photo);
            ExamApplication.imageLoader.displayImage(mPaths.get(i), ivPhoto, Utils.options);
            final int index = i;
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NoteEditAcitvity.this, GalleryActivity.class);
                    intent.putExtra("index", index);
                    // The gallery gets a copy of the list, so nothing it does can change mPaths;
                    // only the result handled below does.
                    intent.putStringArrayListExtra("paths", new ArrayList<String>(mPaths));
                    intent.putExtra("canDelete", true);
                    startActivityForResult(intent, REQUEST_GALLERY);
                    overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                }
            });
            mContainImages.addView(child);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a gallery result with RESULT_OK is used; a cancel leaves the pictures as they were.
        if (requestCode != REQUEST_GALLERY || resultCode != RESULT_OK) {
            return;
        }
        // The gallery hands back the pictures left; the ids of the others are to be deleted.
        ArrayList<String> kept = data.getStringArrayListExtra("paths");
        // Walking from the end keeps the indexes not yet visited valid as items are removed. With
        // paths [a,b,c], ids [5,6,7] and kept [a,c], only index 1 goes: paths become [a,c], ids
        // [5,7] and mDelIds [6].
        for (int i = mPaths.size() - 1; i >= 0; i--) {
            if (!kept.contains(mPaths.get(i))) {
                mPaths.remove(i);
                // A picture with no id at its index is only dropped from the list, with nothing to
                // delete.
                if (i < mIdPaths.size()) {
                    mDelIds.add(mIdPaths.remove(i));
                }
            }
        }
        showPictures();
    }

    private boolean isChanged() {
        // The editor text is compared untrimmed, so added spaces count as a change; any removed
        // picture also counts.
        return !mEditNote.getText().toString().equals(mNoteContent) || mDelIds.size() > 0;
    }

    @Override
    public void onBackTopPressed() {
        // Unsaved changes raise NoteCancelDialog instead of leaving; onBackPressed below does the
        // same for the system back key.
        if (isChanged()) {
            new NoteCancelDialog(this).show();
        } else {
            super.onBackTopPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (isChanged()) {
            new NoteCancelDialog(this).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        case R.id.text_save:
            String strContent = mEditNote.getText().toString().trim();
            // An empty or blank note is refused before any request; the trimmed text is what gets
            // sent.
            if (strContent.equals("")) {
                Toast.makeText(this, R.string.note_edit_empty, Toast.LENGTH_SHORT).show();
                break;
            }
            mMyDialog.show();
            Utils.executeTask(new NoteEditRunnable(strContent));
            break;
        default:
            break;
        }
    }

    /**
     * POSTs {"QuestionId","UserId","SubjectId","Remark","DelIds","UpdateIds"}; no picture is added
     * here, so UpdateIds is "". The reply is read by NoteEditParser.
     */
    class NoteEditRunnable implements Runnable {
        String Content;

        public NoteEditRunnable(String content) {
            Content = content;
        }

        @Override
        public void run() {
            Message msg = new Message();
            // Failed is the default, so a refused save or any exception below ends as Failed. obj
            // carries the text so that a success can store it.
            msg.what = Failed;
            msg.obj = Content;
            try {
                // The url_note_edit format takes the subject id and the user id, and the code from
                // buildSecureCode("EditNote") is appended.
                String url = String.format(getString(R.string.url_note_edit), mSubjectId,
                        InfoManager.getInstance().getUserID()) + Utils.buildSecureCode("EditNote");
                // Removed picture ids go as one comma list, so [6,9] becomes "6,9", or "" when
                // nothing was removed.
                String strJeson = Utils.getNoteJeson(mRealQuestionId, Content,
                        TextUtils.join(",", mDelIds), "");
                if (NoteEditParser.parse(HttpUtil.postGetString(url, strJeson, "UTF-8"))) {
                    msg.what = Sucess;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMyDialog.dismiss();
            switch (msg.what) {
            case Sucess:
                updateRemark(msg.obj.toString());
                Toast.makeText(NoteEditAcitvity.this, R.string.papers_save_answers_success,
                        Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
                break;
            case Failed:
                // The parser's error text is shown when it has one, otherwise the generic failure
                // string; the screen stays open so the user can try again.
                String error = NoteEditParser.getError();
                if (TextUtils.isEmpty(error)) {
                    error = getString(R.string.papers_save_answers_failed);
                }
                Toast.makeText(NoteEditAcitvity.this, error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /** Puts the saved note where the analysis page reads it and redraws that page's note. */
    private void updateRemark(String content) {
        Map<String, Object> map = StaticMemberUtils.getPaperMap();
        // Key under which this question's note is stored in the map; a missing entry is created
        // with the question id.
        String key = "analysis__ReMark" + mQuestionId;
        PapersAnalysisUserRemark remark = (PapersAnalysisUserRemark) map.get(key);
        if (remark == null) {
            remark = new PapersAnalysisUserRemark();
            remark.setQuestionId(mQuestionId);
            map.put(key, remark);
        }
        remark.setRemark(content);
        // Addresses and ids of the pictures left after removals, each joined by commas: [a,c] and
        // [5,7] give "a,c" and "5,7".
        remark.setListUrls(TextUtils.join(",", mPaths));
        remark.setListIds(TextUtils.join(",", mIdPaths));
        DisplayAnalysisActivity displayAnalysisActivity = StaticMemberUtils.getDisplayAnalysisActivity();
        // The analysis screen is redrawn only when StaticMemberUtils holds it; the map is updated
        // either way.
        if (displayAnalysisActivity != null) {
            displayAnalysisActivity.refreshPapersNoteView(mPosition);
        }
    }
}
