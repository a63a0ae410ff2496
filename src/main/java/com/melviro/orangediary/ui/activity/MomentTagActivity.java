/*
 * Lets the user choose one tag for a moment from the tags stored in the database, or type a new
 * one, and returns the chosen name to the calling screen as the tagName extra. If the database
 * lacks the incoming tag, it is added to the list, and tapping a row toggles the selection that
 * the adapter shows. A DBManager is opened in onCreate and closed in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.TagListViewAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;

import java.util.List;

/**
 * <p>
 * Description 标签界面
 */
public class MomentTagActivity extends BaseActivity {

    private EditText tagEditText;
    private DBManager manager;
    public ListView tagListView;
    public TagListViewAdapter tagListViewAdapter;
    /**
     * Current selection. It starts as the caller's extra, which may be null, and becomes empty
     * when the selected row is tapped again.
     */
    private String tagName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.moment_tag);
        String theme = SystemHelper.getThemeColor();
        TextView headerTitle = (TextView) this.findViewById(R.id.header_title_text);
        headerTitle.setText(R.string.custom_tag_title);
        ImageView topImage = (ImageView) this.findViewById(R.id.header_bg_image);
        topImage.setBackgroundColor(Color.parseColor(theme));
        Button returnButton = (Button) this.findViewById(R.id.header_goback_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        Button saveButton = (Button) this.findViewById(R.id.header_confirm_button);
        saveButton.setText(R.string.saveBtnText);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text takes precedence over a list selection. With an empty field, the
                // selected tag is returned as it stands, even if it is empty or null.
                if (tagEditText.getText().length() > 0) {
                    tagName = tagEditText.getText().toString();
                    save();
                } else {
                    save();
                }
            }
        });
        this.tagName = getIntent().getStringExtra("tagName");
        tagEditText = (EditText) this.findViewById(R.id.add_tag_edittext);
        tagListView = (ListView) findViewById(R.id.moment_tag_list);
        Button tagButton = (Button) this.findViewById(R.id.add_tag_button);
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button returns the typed tag at once through save, which writes nothing
                // to the database; an empty field only shows a hint.
                if (tagEditText.getText().length() > 0) {
                    tagName = tagEditText.getText().toString();
                    save();
                } else {
                    Toast.makeText(MomentTagActivity.this, "请输入标签名称", Toast.LENGTH_SHORT).show();
                }
            }
        });

        manager = new DBManager(this);
        final List<String> tags = manager.queryTag();
        // The caller's tag is appended when the database does not have it, so it still appears in
        // the list and can be deselected.
        if (tagName!=null&&tagName.length()>0){
            if (!tags.contains(tagName)) {
                tags.add(tagName);
            }
        }
        // The adapter gets the list and the current tagName; onItemClick later updates its public
        // tagName field and asks it to redraw.
        tagListViewAdapter = new TagListViewAdapter(tags, this, tagName);
        tagListView.setAdapter(tagListViewAdapter);
        //点击事件接口：当某一个 item 被点击后 进行相应的操作
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //position 是用户点击的下标
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected tag clears it and tapping another replaces it, so at most
                // one tag is selected.
                String selectedTag = tags.get(position);
                if (selectedTag.equals(tagName)) {
                    tagName="";
                } else {
                    tagName = selectedTag;
                }
                tagListViewAdapter.tagName = tagName;
                tagListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 数据保存传递给调用界面
     */
    public void save() {
        // Returns whatever tagName holds with RESULT_OK, even when it is empty.
        Intent intent = new Intent();
        intent.putExtra("tagName",tagName);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * 关闭当前界面
     */
    private void goback() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and keeps its tag.
        this.finish();
    }

    /**
     * 标题栏监听事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; the null check covers an activity destroyed
        // before the manager was created.
        if (manager != null) {
            manager.closeDB();
        }
    }
}
