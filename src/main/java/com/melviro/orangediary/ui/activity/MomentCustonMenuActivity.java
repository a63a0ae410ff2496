/*
 * Lets the user choose or create a "scene" (custom menu) for a moment. The user's scenes come from
 * DBManager and appear in a list; tapping a row toggles it as the selected name and image. An icon
 * grid sits above the list and is revealed or hidden by moving the list by 160 dp. A typed name is
 * saved as a new scene with the chosen icon and then returned. Long-pressing a scene with an id
 * above 6 asks to delete it. Results go back in the "menuName" and "menuImage" extras; the
 * DBManager opened in onCreate is closed in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.CustomMenuGridViewAdapter;
import com.melviro.orangediary.adapter.CustomMenuListViewAdapter;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.CustomMenu;

import java.util.ArrayList;

public class MomentCustonMenuActivity extends BaseActivity {
    public ListView customMenuListView;
    public CustomMenuListViewAdapter customMenuListViewAdapter;
    public GridView customMenuGridView;
    public CustomMenuGridViewAdapter customMenuGridViewAdapter;

    private ArrayList<CustomMenu> customMenus = new ArrayList<>();
    private EditText customMenuEditText;
    private String menuName = "";
    private String menuImage = "";
    /**
     * Defaults to the same icon as the picker button's first background, so a new scene made
     * without picking from the grid gets custom-menu32.png.
     */
    private String addMenuImage = "custom-menu32.png";
    private Button customMenuButton;
    /**
     * True while the list is shifted down and the icon grid is showing.
     */
    private boolean dispFlag = false;
    private DBManager manager;
    /**
     * Holds the list position between the long press and the dialog confirmation, so deleteMenu
     * removes the right row.
     */
    private int clickIndex = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moment_custom_menu);

        //初始化头部
        TextView titleText = (TextView)findViewById(R.id.header_title_text);
        titleText.setText(R.string.custom_menu_title);
        ImageView headerBgImage = (ImageView)findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        //goback button
        Button gobackButton = (Button)findViewById(R.id.header_goback_button);
        gobackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goback();
            }
        });
        Button confirmButton = (Button)findViewById(R.id.header_confirm_button);
        confirmButton.setText(R.string.saveBtnText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With typed text, confirm creates a scene, and the screen closes only if the
                // database insert succeeds. Without text, it returns the current list selection.
                if(customMenuEditText.getText().length() > 0) {
                    menuName = customMenuEditText.getText().toString();
                    addCustomMenu();
                }else {
                    submit();
                }
            }
        });

        menuName = getIntent().getStringExtra("menuName");
        // A missing or empty extra becomes "", so the later equals checks and the adapter always
        // get a non-null name.
        if(menuName==null || menuName.length()==0) {
            menuName = "";
        }
        customMenuEditText = (EditText) findViewById(R.id.menuEditText);
        customMenuListView = (ListView) findViewById(R.id.custom_menu_list);
        customMenuGridView = (GridView) findViewById(R.id.custom_menu_gridview);
        customMenuButton = (Button) findViewById(R.id.select_custom_menu_button);
        customMenuButton.setBackgroundResource(R.mipmap.custom_menu32);
        customMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts 160 dp to pixels. For example, density 2.0 gives 320 px.
                int gridOffset = (int)( 160 * getDensity() );
                // Moving the list's top down by gridOffset reveals the grid above it; moving it back
                // up hides the grid.
                if(dispFlag) {
                    dispFlag = false;
                    int t = customMenuListView.getTop();
                    int l = customMenuListView.getLeft();
                    int b = customMenuListView.getBottom();
                    int r = customMenuListView.getRight();
                    // The list is moved with layout() on its current bounds, not through its
                    // layout params.
                    customMenuListView.layout(l, t-gridOffset, r, b);
                }else {
                    dispFlag = true;
                    int t = customMenuListView.getTop();
                    int l = customMenuListView.getLeft();
                    int b = customMenuListView.getBottom();
                    int r = customMenuListView.getRight();
                    customMenuListView.layout(l, t+gridOffset, r, b);
                }
            }
        });
        Button addCustomMenuButton = (Button) findViewById(R.id.add_custom_menu_button);
        addCustomMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customMenuEditText.getText().length() > 0) {
                    menuName = customMenuEditText.getText().toString();
                    addCustomMenu();
                }else {
                    Toast.makeText(MomentCustonMenuActivity.this, "请输入场景名称", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //读取自定义场景
        manager = new DBManager(this);
        String currentUserId = SystemHelper.getUserId(this);
        customMenus = (ArrayList)manager.queryCustomMenu(currentUserId);

        customMenuListViewAdapter = new CustomMenuListViewAdapter(customMenus, this, menuName);
        customMenuListView.setAdapter(customMenuListViewAdapter);
        customMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomMenu customMenu = customMenus.get(position);
                // Tapping the selected row clears both name and image. Choosing another row also
                // clears the typed text, so confirm returns this selection instead of creating a
                // new scene.
                if(menuName.equals(customMenu.menuName)) {
                    menuName = "";
                    menuImage = "";
                }else {
                    customMenuEditText.setText("");
                    menuName = customMenu.menuName;
                    menuImage = customMenu.menuImage;
                }
                customMenuListViewAdapter.menuName = menuName;
                //重新更新列表
                customMenuListViewAdapter.notifyDataSetChanged();
            }
        });
        customMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CustomMenu customMenu = customMenus.get(position);
                // Only scenes with _id above 6 can be deleted. For example, a long press on id 3
                // shows no dialog.
                if(customMenu._id>6){
                    clickIndex = position;
                    deleteConfirm(customMenu._id);
                }
                return false;
            }
        });

        //载入gridview
        String[] imageArray = { "custom-menu7.png", "custom-menu8.png", "custom-menu9.png",
                "custom-menu10.png", "custom-menu11.png", "custom-menu12.png", "custom-menu13.png",
                "custom-menu14.png", "custom-menu15.png", "custom-menu16.png", "custom-menu17.png",
                "custom-menu18.png", "custom-menu19.png", "custom-menu20.png", "custom-menu21.png",
                "custom-menu22.png", "custom-menu23.png", "custom-menu24.png", "custom-menu25.png",
                "custom-menu26.png", "custom-menu27.png", "custom-menu28.png", "custom-menu29.png",
                "custom-menu30.png", "custom-menu31.png", "custom-menu32.png"
        };
        customMenuGridViewAdapter = new CustomMenuGridViewAdapter(MomentCustonMenuActivity.this, imageArray);
        customMenuGridView.setAdapter(customMenuGridViewAdapter);
        customMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int gridOffset = (int)( 160 * getDensity() );
                // Picking an icon always hides the grid and resets dispFlag before the button
                // shows the new icon.
                dispFlag = false;
                int t = customMenuListView.getTop();
                int le = customMenuListView.getLeft();
                int b = customMenuListView.getBottom();
                int r = customMenuListView.getRight();
                customMenuListView.layout(le, t-gridOffset, r, b);

                // Turns the file name into a drawable resource name. For example,
                // "custom-menu7.png" becomes "custom_menu7", because resource names cannot contain
                // '-' or an extension.
                int drawableID = ImageNameUtil.getDrawableId("com.melviro.orangediary", imageArray[i].replace(".png", "").replace("-", "_"));
                customMenuButton.setBackgroundResource(drawableID);

                // The file name, not the resource id, is what addCustomMenu stores.
                addMenuImage = imageArray[i];
            }
        });
    }

    private void deleteConfirm(final int menuId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除提醒");
        builder.setMessage("您确定要删除这条场景吗？");
        builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteMenu(menuId);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void deleteMenu(int menuId) {
        // deleteSceneById returns the number of affected rows, and only exactly 1 counts as
        // success. The in-memory row at clickIndex is removed only then, so the list and the
        // database stay in step.
        int effectRow = manager.deleteSceneById(String.valueOf(menuId));
        if(effectRow==1) {
            this.customMenus.remove(clickIndex);
            customMenuListViewAdapter.notifyDataSetChanged();
            Toast.makeText(MomentCustonMenuActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(MomentCustonMenuActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the display density, the factor that turns dp into pixels.
     */
    private float getDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }

    public void addCustomMenu() {
        if(addMenuImage.length() <= 0) {
            menuImage = "custom-menu32.png";
        }

        // New scenes are stored with remoteId, version, syncFlag and deleteFlag all set to "0".
        CustomMenu customMenu = new CustomMenu();
        customMenu.userId = SystemHelper.getUserId(this);
        customMenu.menuImage = addMenuImage;
        customMenu.menuName = menuName;
        customMenu.remoteId = "0";
        customMenu.version = "0";
        customMenu.syncFlag = "0";
        customMenu.deleteFlag = "0";

        boolean result = manager.addMenu(customMenu);
        if(result){
            // menuImage is set only after a successful insert, so the result reports the icon that
            // was actually stored.
            menuImage = addMenuImage;
            submit();
        }
    }

    /**
     * Returns menuName and menuImage with RESULT_OK. Both are "" when nothing was selected or the
     * selection was toggled off.
     */
    private void submit() {
        Intent intent = new Intent();
        intent.putExtra("menuName", menuName);
        intent.putExtra("menuImage", menuImage);
        setResult(RESULT_OK, intent);
        finish();
    }

    //gobackButton click
    public void goback() {
        finish();
    }

    //方法一：返回图标
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //活动界面显示时调用
    public void onResume() {
        super.onResume();
    }

    //活动界面失去焦点时调用
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // manager is assigned partway through onCreate, so it is checked for null before the
        // database is closed.
        if(manager!=null) {
            manager.closeDB();
        }
    }
}
