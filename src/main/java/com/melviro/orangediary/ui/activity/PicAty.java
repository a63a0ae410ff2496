/*
 * Lets the user pick up to five images from the device's MediaStore list, shown newest first in a
 * three-column grid. Picking an image saves a resized copy under a generated name and records it
 * as a SelectPicBean that pairs that name with the source path; deselecting removes the entry and
 * its copy. The selection passed in through the "ListString" extra preselects the matching grid
 * items, and the completion button returns the updated list under "list". Copies belonging to
 * passed-in entries are deleted only on completion, so leaving the screen any other way keeps
 * them.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.PicAdapter;
import com.melviro.orangediary.bean.LocalPicBean;
import com.melviro.orangediary.bean.SelectPicBean;
import com.melviro.orangediary.common.Bimp;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.FileUtils;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description 图片多选
 */
public class PicAty extends AppCompatActivity {

    /**
     * Every MediaStore image with its selected flag, shared with the grid adapter.
     */
    private final List<LocalPicBean> imgList = new ArrayList<>();
    private PicAdapter picAdapter;
    /**
     * Current selection; its size and selectPhotoCount change together on each tap.
     */
    private List<SelectPicBean> chooseImgList;
    /**
     * The entries the caller passed in, and the copies of those deselected here: the caller still
     * shows them until the selection is completed.
     */
    private List<SelectPicBean> givenImgList;
    /**
     * Copy names of passed-in entries deselected here, deleted only when the selection is
     * completed.
     */
    private final List<String> droppedPicNames = new ArrayList<>();
    private int selectPhotoCount = 0;
    private int maxPhotoCount;
    private TextView completeTextView;

    /**
     * Puts the count under "selectImgNumber". The existing selection is read from "ListString",
     * which this method does not add, so without it the screen starts with nothing chosen.
     */
    public static Intent getStartIntent(Context context, int selectImgNumber) {
        Intent intent = new Intent(context, PicAty.class);
        intent.putExtra("selectImgNumber", selectImgNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_aty);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        selectPhotoCount = 0;
        // The limit is fixed at five here, matching the toast shown when it is reached.
        maxPhotoCount = 5;
        // A missing extra gives null, which is replaced by an empty list below.
        chooseImgList = getIntent().getParcelableArrayListExtra("ListString");
        if (chooseImgList != null && chooseImgList.size() > 0) {
            selectPhotoCount = chooseImgList.size();
        } else {
            chooseImgList = new ArrayList<>();
        }
        givenImgList = new ArrayList<>(chooseImgList);
        completeTextView = findViewById(R.id.tv_img_size);
        completeTextView.setText("完成(" + selectPhotoCount + "/" + maxPhotoCount + ")");
        completeTextView.setOnClickListener(v -> {
            // With nothing chosen and nothing passed in, no result is set, so the caller receives
            // the default RESULT_CANCELED. An emptied list is returned, so the caller drops the
            // images deselected here, whose copies go now.
            if (chooseImgList.size() > 0 || givenImgList.size() > 0) {
                Intent data = new Intent();
                // The cast holds because the list came either from getParcelableArrayListExtra or
                // from new ArrayList.
                data.putParcelableArrayListExtra("list", (ArrayList) chooseImgList);
                setResult(RESULT_OK, data);
            }
            for (String picName : droppedPicNames) {
                removePhotoFromDic(picName);
            }
            finish();
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        picAdapter = new PicAdapter(this, imgList);
        picAdapter.setOnItemChildClickListener(position -> {
            List<LocalPicBean> arrayList = picAdapter.getLocalPicBeans();
            LocalPicBean localPicBean = arrayList.get(position);
            // Deselecting drops the matching entry by source path and deletes the copy written
            // when it was picked; a copy the caller passed in goes only when the selection is
            // completed.
            if (arrayList.get(position).isSelected()) {
                selectPhotoCount--;
                localPicBean.setSelected(false);
                for (int i = 0; i < chooseImgList.size(); i++) {
                    SelectPicBean selectPicBean = chooseImgList.get(i);
                    String memoryPicPath = selectPicBean.getMemoryPicPath();
                    if (localPicBean.getImgPath().equals(memoryPicPath)) {
                        chooseImgList.remove(selectPicBean);
                        if (givenImgList.contains(selectPicBean)) {
                            droppedPicNames.add(selectPicBean.getLocalPicPath());
                        } else {
                            removePhotoFromDic(selectPicBean.getLocalPicPath());
                        }
                    }
                }
            } else {
                // At the limit, the tap only shows a toast and nothing changes.
                if (selectPhotoCount < maxPhotoCount) {
                    selectPhotoCount++;
                    localPicBean.setSelected(true);
                    String picName = null;
                    try {
                        picName = writePhotoToDic(localPicBean.getImgPath());
                        SelectPicBean selectPicBean = new SelectPicBean();
                        selectPicBean.setLocalPicPath(picName);
                        selectPicBean.setMemoryPicPath(localPicBean.getImgPath());
                        chooseImgList.add(selectPicBean);
                    } catch (IOException e) {
                        e.printStackTrace();
                        selectPhotoCount--;
                        localPicBean.setSelected(false);
                        Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "最多选择5张图片", Toast.LENGTH_SHORT).show();
                }
            }
            // The label shows chosen over limit, for example 3/5 after three picks.
            completeTextView.setText("完成(" + selectPhotoCount + "/" + maxPhotoCount + ")");
            picAdapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(picAdapter);
        query();
    }

    /**
     * Returns only the file name; SystemHelper.getFileExistsPathByName turns it into the full
     * path, both here and in removePhotoFromDic.
     */
    public String writePhotoToDic(String picPath) throws IOException {
        //判断是否存在文件路径
        if (!PreferencesUtils.getBoolean(this, "createFolderSuccess")) {
            FileUtils.createBaseFloder();
        }
        // The index starts at the current list size, so with two images already chosen the name
        // ends in "_2.jpg", and moves past a name whose file exists, so no copy is overwritten.
        String sortTime = DateFormatHelper.getSortTime(new Date());
        int index = chooseImgList.size();
        while (new File(SystemHelper.getFileExistsPathByName(sortTime + "_" + index + ".jpg")).exists()) {
            index++;
        }
        String picName = sortTime + "_" + index + ".jpg";
        // The source is loaded through Bimp.revitionImageSize and saved under the chosen name.
        Bitmap photo = Bimp.revitionImageSize(picPath);
        FileUtils.saveBitmap(photo, picName);
        return picName;
    }

    /**
     * A missing file is ignored, and a failed delete is not reported.
     */
    public void removePhotoFromDic(String filePath) {
        String path = SystemHelper.getFileExistsPathByName(filePath);
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                Log.i("TAG", "Delete Success");
            }
        }
    }

    /**
     * Rebuilds imgList from MediaStore, newest modification first, and flags each image whose path
     * matches a chosen entry's source path so the grid shows earlier picks.
     */
    private void query() {
        List<String> chosenPaths = new ArrayList<>();
        for (int i = 0; i < chooseImgList.size(); i++) {
            chosenPaths.add(chooseImgList.get(i).getMemoryPicPath());
        }
        Cursor cursor = AppInit.getContextObject().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified desc");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 获取图片的路径
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The size check only skips the lookup; with nothing chosen, every image starts
                // unselected either way.
                if (chosenPaths.size() > 0) {
                    if (chosenPaths.contains(path)) {
                        imgList.add(new LocalPicBean(path, true));
                    } else {
                        imgList.add(new LocalPicBean(path, false));
                    }
                } else {
                    imgList.add(new LocalPicBean(path, false));
                }

            }
            cursor.close();
        }
        // Hands the filled list to the adapter, which the grid reads from.
        picAdapter.setData(imgList);
    }

}
