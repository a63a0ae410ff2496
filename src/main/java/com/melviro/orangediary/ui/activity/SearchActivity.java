/*
 * Lists the current user's tags with their usage counts. It opens SearchResultActivity either for
 * a typed keyword or for a tapped tag. The tag list is read once in onCreate through a DBManager
 * that stays open for the activity's lifetime and is closed in onDestroy. The placeholder image
 * and text show only when that list is null or empty. The "pageType" extra tells the result screen
 * which search to run, and "keyword" or "tagName" carries the search term.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.SearchTagListViewAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.view.entity.TagEntity;

import java.util.ArrayList;

public class SearchActivity  extends BaseActivity{

    //关键字输入框
    private EditText keywordText;
    /**
     * Opened in onCreate and held until onDestroy, which closes it if it was created.
     */
    private DBManager manager;                    //DB管理类
    public ListView tagListView;                    //Tag列表
    public SearchTagListViewAdapter tagListViewAdapter;       //Tag列表Adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);

        //设置标题栏
        TextView headerText = (TextView) findViewById(R.id.header_title_text);
        headerText.setText(R.string.search_title);

        //标题栏颜色
        ImageView headerBg = (ImageView) findViewById(R.id.header_bg_image);
        int color = Color.parseColor(SystemHelper.getThemeColor());
        headerBg.setBackgroundColor(color);

        // 填充返回键按钮
        Button headerGoBackButton = (Button)findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(view -> goback());

        // 隐藏确定按钮
        Button headerConfirmButton = (Button)findViewById(R.id.header_confirm_button);
        headerConfirmButton.setVisibility(View.GONE);

        // 无Tag时的提示视图
        ImageView noResultImage1 = (ImageView)findViewById(R.id.search_tag_warning1);
        TextView noResultText2 = (TextView)findViewById(R.id.search_tag_warning2);
        //DBManager初始化
        manager = new DBManager(this);
        String userId = SystemHelper.getUserId(this);
        // 把tag的名字和使用次数都查出来
        final ArrayList<TagEntity> tagList = (ArrayList<TagEntity>) manager.queryTagAndNum(userId);

        //如果taglist为空，说明数据库里没有Tag，显示提示语
        if (tagList == null || tagList.size() == 0) {
            noResultImage1.setVisibility(View.VISIBLE);
            noResultText2.setVisibility(View.VISIBLE);
        } else {
            noResultImage1.setVisibility(View.INVISIBLE);
            noResultText2.setVisibility(View.INVISIBLE);
        }

        //获取Tag列表
        tagListView = (ListView) findViewById(R.id.list);
        //设置Tag列表Adapter
        tagListViewAdapter = new SearchTagListViewAdapter(tagList, this);
        // The adapter gets the same list instance that the item click listener indexes, so a row
        // position maps straight to a list entry.
        tagListView.setAdapter(tagListViewAdapter);

        //取得关键字输入框
        keywordText =(EditText) findViewById(R.id.search_keyword);
        //搜索按钮监听
        Button searchButton = (Button) findViewById(R.id.search_page_search_button);
        searchButton.setOnClickListener(view -> {
            String keyword = keywordText.getText().toString();
            // Only the exact empty string is rejected, so a keyword made of spaces is passed on as
            // typed.
            if (!keyword.equals("")) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("pageType", "KeywordSearch");
                intent.putExtra("keyword", keyword);
                startActivity(intent);
            } else {
                Toast.makeText(SearchActivity.this, "关键词不能为空", Toast.LENGTH_SHORT).show();
            }
        });

        //Tag点击后按Tag搜索
        tagListView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes tagList directly, which relies on the adapter showing entries in
            // list order.
            Intent intent = new Intent();
            intent.setClass(SearchActivity.this, SearchResultActivity.class);
            intent.putExtra("pageType", "TagSearch");
            intent.putExtra("tagName", tagList.get(position).getTagName());
            startActivity(intent);
        });
    }

    /**
     * 返回按键。
     */
    public void goback() {
        this.finish();
    }

    /*新增按钮监听*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreate has assigned the manager.
        if(manager != null){
            manager.closeDB();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
