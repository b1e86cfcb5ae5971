/*
 * Lists the names from the string array recommend_apps as plain one-line rows; the back control in
 * the title bar closes the screen through onBackTopPressed.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solvito.gaokao.R;

/**
 * 应用推荐: the recommended apps, listed from the string-array recommend_apps.
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.lv_list);

        mCheckedLeft.setOnClickListener(this);
        mTitleBar.setText(getString(R.string.recommend_title));
        // simple_list_item_1 shows each string in one text row, in the same order as the array.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.recommend_apps)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        default:
            break;
        }
    }
}
