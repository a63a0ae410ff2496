/*
 * Lets the user edit up to five photos attached to a moment. The comma-joined names arriving in
 * the "photoName" extra are loaded into localPicPathList. That list is the one shared state behind
 * the five fixed image slots and their delete buttons. Photos are added through the PicAty picker,
 * which gets the current list and returns a full replacement under "list", or through the camera,
 * which writes a timestamped file under the app's images directory. After every change createPhoto
 * redraws all five slots from the list, and save joins the names back with commas and returns them
 * as "photoName" with RESULT_OK.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.bean.SelectPicBean;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MomentPhotoActivity extends BaseActivity {
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before any slot calls displayImage. It shows album_default_photo while
     * loading and lost_photo on failure, and caches downloads on disk.
     */
    private DisplayImageOptions options;
    /**
     * Slot k pairs photoImageK with deleteButtonK and always shows entry k - 1 of
     * localPicPathList, or a numbered placeholder when the list is shorter than k.
     */
    private ImageView photoImage1, photoImage2, photoImage3, photoImage4, photoImage5;
    private Button deleteButton1, deleteButton2, deleteButton3, deleteButton4, deleteButton5;
    /**
     * Ordered selection whose order is the slot order. Both add buttons check its size against
     * five before adding. Entries loaded from the intent or the camera carry an empty memory path.
     */
    private final List<SelectPicBean> localPicPathList = new ArrayList<>();
    /**
     * Request codes are all distinct, so onActivityResult and onRequestPermissionsResult can tell
     * which flow a callback belongs to.
     */
    private static final int REQUEST_GET_PHOTO_CODE = 800;
    private static final int REQUEST_TAKE_PHOTO_CODE = 801;

    private static final int REQUEST_GET_PHOTO_PERMISSION_CODE = 900;
    private static final int REQUEST_TAKE_PHOTO_PERMISSION_CODE = 901;

    /**
     * Set by takePhoto and read back in onActivityResult when the camera returns. It holds only
     * the bare file name, e.g. "12345.jpg", not the directory.
     */
    private String takePhotoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; calling it afterwards makes the
        // framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moment_photo);

        //初始化标题控件and其它控件
        TextView headerTitleText = findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.custom_photo_title);
        ImageView headerBgImage = findViewById(R.id.header_bg_image);
        String themeColor = SystemHelper.getThemeColor();
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // valid color.
        headerBgImage.setBackgroundColor(Color.parseColor(themeColor));
        Button backButton = findViewById(R.id.header_goback_button);
        backButton.setOnClickListener(view -> goback());

        Button saveButton = findViewById(R.id.header_confirm_button);
        saveButton.setText(R.string.saveBtnText);
        saveButton.setOnClickListener(view -> save());

        List<String> localPicPathSet = new ArrayList<>();
        // Null or empty when no photos exist yet; then localPicPathSet stays empty and all five
        // slots show placeholders.
        String picName = getIntent().getStringExtra("photoName");

        if (picName != null && picName.length() > 0) {
            // String.split drops trailing empty strings, so "a.jpg," yields one name. An empty
            // name in the middle is dropped too, so slot n always holds list entry n - 1.
            String[] imgName = picName.split(",");
            localPicPathSet.addAll(Arrays.asList(imgName));
            localPicPathSet.removeAll(Arrays.asList(""));
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.album_default_photo)
                .showImageOnFail(R.mipmap.lost_photo)
                .cacheOnDisk(true)
                .build();

        photoImage1 = findViewById(R.id.photo_Image1);
        deleteButton1 = findViewById(R.id.delete_photo_button1);
        // Tags "101" to "105" are parsed by the shared delete listener into list indexes 0 to 4.
        deleteButton1.setTag("101");
        deleteButton1.setOnClickListener(listener);
        // For example, "a.jpg,b.jpg" fills slots 1 and 2, while slots 3 to 5 get place_image3 to
        // place_image5 with their delete buttons gone. A file found locally loads from the local
        // path; otherwise the remote "showPhoto320" variant is requested.
        if (localPicPathSet.size() >= 1 && localPicPathSet.get(0).length() > 0) {
            SelectPicBean selectPicBean = new SelectPicBean();
            selectPicBean.setLocalPicPath(localPicPathSet.get(0));
            // An empty memory path makes createPhoto repeat the local-file check on later redraws
            // instead of trusting the local path.
            selectPicBean.setMemoryPicPath("");
            localPicPathList.add(selectPicBean);
            File file = new File(SystemHelper.getFileExistsPathByName(localPicPathSet.get(0)));
            if (file.exists()) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPicPathSet.get(0)), photoImage1, options);
            } else {
                imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPicPathSet.get(0), "showPhoto320"), photoImage1, options);
            }

            deleteButton1.setVisibility(View.VISIBLE);
        } else {
            deleteButton1.setVisibility(View.GONE);
            photoImage1.setImageResource(R.mipmap.place_image1);
        }

        photoImage2 = findViewById(R.id.photo_Image2);
        deleteButton2 = findViewById(R.id.delete_photo_button2);
        deleteButton2.setTag("102");
        deleteButton2.setOnClickListener(listener);
        // Same steps as slot 1 for list entry index 1. Each slot appends in order, so
        // localPicPathList keeps the incoming order.
        if (localPicPathSet.size() >= 2 && localPicPathSet.get(1).length() > 0) {
            SelectPicBean selectPicBean = new SelectPicBean();
            selectPicBean.setLocalPicPath(localPicPathSet.get(1));
            selectPicBean.setMemoryPicPath("");
            localPicPathList.add(selectPicBean);

            File file = new File(SystemHelper.getFileExistsPathByName(localPicPathSet.get(1)));
            if (file.exists()) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPicPathSet.get(1)), photoImage2, options);
            } else {
                imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPicPathSet.get(1), "showPhoto320"), photoImage2, options);
            }
            deleteButton2.setVisibility(View.VISIBLE);
        } else {
            deleteButton2.setVisibility(View.GONE);
            photoImage2.setImageResource(R.mipmap.place_image2);
        }

        photoImage3 = findViewById(R.id.photo_Image3);
        deleteButton3 = findViewById(R.id.delete_photo_button3);
        deleteButton3.setTag("103");
        deleteButton3.setOnClickListener(listener);
        if (localPicPathSet.size() >= 3 && localPicPathSet.get(2).length() > 0) {
            SelectPicBean selectPicBean = new SelectPicBean();
            selectPicBean.setLocalPicPath(localPicPathSet.get(2));
            selectPicBean.setMemoryPicPath("");
            localPicPathList.add(selectPicBean);
            File file = new File(SystemHelper.getFileExistsPathByName(localPicPathSet.get(2)));
            if (file.exists()) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPicPathSet.get(2)), photoImage3, options);
            } else {
                imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPicPathSet.get(2), "showPhoto320"), photoImage3, options);
            }

            deleteButton3.setVisibility(View.VISIBLE);
        } else {
            deleteButton3.setVisibility(View.GONE);
            photoImage3.setImageResource(R.mipmap.place_image3);
        }

        photoImage4 = findViewById(R.id.photo_Image4);
        deleteButton4 = findViewById(R.id.delete_photo_button4);
        deleteButton4.setTag("104");
        deleteButton4.setOnClickListener(listener);
        if (localPicPathSet.size() >= 4 && localPicPathSet.get(3).length() > 0) {
            SelectPicBean selectPicBean = new SelectPicBean();
            selectPicBean.setLocalPicPath(localPicPathSet.get(3));
            selectPicBean.setMemoryPicPath("");
            localPicPathList.add(selectPicBean);
            File file = new File(SystemHelper.getFileExistsPathByName(localPicPathSet.get(3)));
            if (file.exists()) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPicPathSet.get(3)), photoImage4, options);
            } else {
                imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPicPathSet.get(3), "showPhoto320"), photoImage4, options);
            }

            deleteButton4.setVisibility(View.VISIBLE);
        } else {
            deleteButton4.setVisibility(View.GONE);
            photoImage4.setImageResource(R.mipmap.place_image4);
        }

        photoImage5 = findViewById(R.id.photo_Image5);
        deleteButton5 = findViewById(R.id.delete_photo_button5);
        deleteButton5.setTag("105");
        deleteButton5.setOnClickListener(listener);
        // Names after the fifth are neither shown nor added to localPicPathList, so a later save
        // returns at most five.
        if (localPicPathSet.size() >= 5 && localPicPathSet.get(4).length() > 0) {
            SelectPicBean selectPicBean = new SelectPicBean();
            selectPicBean.setLocalPicPath(localPicPathSet.get(4));
            selectPicBean.setMemoryPicPath("");
            localPicPathList.add(selectPicBean);
            File file = new File(SystemHelper.getFileExistsPathByName(localPicPathSet.get(4)));
            if (file.exists()) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPicPathSet.get(4)), photoImage5, options);
            } else {
                imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPicPathSet.get(4), "showPhoto320"), photoImage5, options);
            }

            deleteButton5.setVisibility(View.VISIBLE);
        } else {
            deleteButton5.setVisibility(View.GONE);
            photoImage5.setImageResource(R.mipmap.place_image5);
        }

        Button choosePhotoButton = findViewById(R.id.choose_photo_button);
        choosePhotoButton.setBackgroundColor(Color.parseColor(themeColor));
        choosePhotoButton.setOnClickListener(view -> {
            // The five-photo cap is checked before permissions, so a full list only shows the
            // toast and never prompts.
            if (localPicPathList.size() < 5) {
                if (!checkGetPhotoPermission()) {
                    // Without the permission, the picker opens later from
                    // onRequestPermissionsResult once the user grants it.
                    requestGetPhotoPermissions();
                } else {
                    getPhoto();
                }
            } else {
                Toast.makeText(MomentPhotoActivity.this, "图片最多可以添加5张", Toast.LENGTH_SHORT).show();
            }
        });

        Button takePhotoButton = findViewById(R.id.take_photo_button);
        takePhotoButton.setVisibility(View.INVISIBLE);
        choosePhotoButton.setBackgroundColor(Color.parseColor(themeColor));
        // Same order as the picker button: the cap check first, then the permission check, then
        // takePhoto.
        takePhotoButton.setOnClickListener(view -> {
            if (localPicPathList.size() < 5) {
                if (!checkTakePhotoPermission()) {
                    requestTakePhotoPermissions();
                } else {
                    takePhoto();
                }
            } else {
                Toast.makeText(MomentPhotoActivity.this, "图片最多可以添加5张", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPhoto() {
        Intent intent = new Intent(MomentPhotoActivity.this,
                PicAty.class);
        // The current list goes to the picker so it can start from the existing selection. The
        // cast succeeds because localPicPathList is an ArrayList at runtime.
        intent.putParcelableArrayListExtra("ListString", (ArrayList<? extends Parcelable>) localPicPathList);
        // The picker's answer replaces the whole list in onActivityResult under
        // REQUEST_GET_PHOTO_CODE.
        MomentPhotoActivity.this.startActivityForResult(intent, REQUEST_GET_PHOTO_CODE);
    }

    private void takePhoto() {
        // The millisecond clock gives the file name, e.g. 12345 becomes "12345.jpg" in
        // filesDir/images/. takePhotoName is set before launch because the camera result carries
        // no name.
        long filename = System.currentTimeMillis();
        takePhotoName = filename + ".jpg";
        String mSavePath = getFilesDir() + File.separator + "images" + File.separator;
        File photoFile = new File(mSavePath, takePhotoName);

        boolean createDir;
        // mkdir creates only the last directory level. That is enough here because getFilesDir
        // already exists. If it fails, the toast below shows and no camera starts.
        if (Objects.requireNonNull(photoFile.getParentFile()).exists()) {
            createDir = true;
        } else {
            createDir = photoFile.getParentFile().mkdir();
        }

        if (createDir) {
            //根据版本判断和创建需要的uri,因为拍照存储图片需要uri
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                fileUri = FileProvider.getUriForFile(AppInit.getContextObject(), "com.melviro.orangediary", photoFile);
            } else {
                fileUri = Uri.fromFile(photoFile);
            }

            //使用Action：MediaStore.ACTION_IMAGE_CAPTURE启动系统照相机，并且存储到制定位置
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full image to that Uri;
            // onActivityResult relies on the file name rather than on data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO_CODE);
        } else {
            Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws all five slots from localPicPathList and sets each delete button's visibility. It is
     * called after every add, replace or remove, so slots never keep a stale image from a shifted
     * entry.
     */
    private void createPhoto() {
        if (localPicPathList.size() >= 1) {
            deleteButton1.setVisibility(View.VISIBLE);
            SelectPicBean selectPicBean = localPicPathList.get(0);
            String localPath = selectPicBean.getLocalPicPath();
            // A non-empty memory path, which this class never sets itself, skips the existence
            // check and loads the local path directly. Otherwise it falls back to the same
            // local-or-remote choice as onCreate.
            if (selectPicBean.getMemoryPicPath() != null && selectPicBean.getMemoryPicPath().length() > 0) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage1, options);
            } else {
                File file = new File(SystemHelper.getFileExistsPathByName(localPath));
                if (file.exists()) {
                    imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage1, options);
                } else {
                    imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPath, "showPhoto320"), photoImage1, options);
                }
            }
        } else {
            deleteButton1.setVisibility(View.GONE);
            // Displaying an empty URI cancels any load still running for this view. Without it, a
            // late download could overwrite the placeholder set on the next line.
            imageLoader.displayImage("", photoImage1, options);
            photoImage1.setImageResource(R.mipmap.place_image1);
        }

        if (localPicPathList.size() >= 2) {
            deleteButton2.setVisibility(View.VISIBLE);
            SelectPicBean selectPicBean = localPicPathList.get(1);
            String localPath = selectPicBean.getLocalPicPath();
            if (selectPicBean.getMemoryPicPath() != null && selectPicBean.getMemoryPicPath().length() > 0) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage2, options);
            } else {
                File file = new File(SystemHelper.getFileExistsPathByName(localPath));
                if (file.exists()) {
                    imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage2, options);
                } else {
                    imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPath, "showPhoto320"), photoImage2, options);
                }
            }
        } else {
            deleteButton2.setVisibility(View.GONE);
            imageLoader.displayImage("", photoImage2, options);
            photoImage2.setImageResource(R.mipmap.place_image2);
        }

        if (localPicPathList.size() >= 3) {
            deleteButton3.setVisibility(View.VISIBLE);
            SelectPicBean selectPicBean = localPicPathList.get(2);
            String localPath = selectPicBean.getLocalPicPath();

            if (selectPicBean.getMemoryPicPath() != null && selectPicBean.getMemoryPicPath().length() > 0) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage3, options);

            } else {
                File file = new File(SystemHelper.getFileExistsPathByName(localPath));
                if (file.exists()) {
                    imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage3, options);

                } else {
                    imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPath, "showPhoto320"), photoImage3, options);

                }
            }
        } else {
            deleteButton3.setVisibility(View.GONE);
            imageLoader.displayImage("", photoImage3, options);
            photoImage3.setImageResource(R.mipmap.place_image3);
        }

        if (localPicPathList.size() >= 4) {
            deleteButton4.setVisibility(View.VISIBLE);
            SelectPicBean selectPicBean = localPicPathList.get(3);
            String localPath = selectPicBean.getLocalPicPath();
            if (selectPicBean.getMemoryPicPath() != null && selectPicBean.getMemoryPicPath().length() > 0) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage4, options);

            } else {
                File file = new File(SystemHelper.getFileExistsPathByName(localPath));
                if (file.exists()) {
                    imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage4, options);

                } else {
                    imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPath, "showPhoto320"), photoImage4, options);

                }
            }
        } else {
            deleteButton4.setVisibility(View.GONE);
            imageLoader.displayImage("", photoImage4, options);
            photoImage4.setImageResource(R.mipmap.place_image4);
        }

        if (localPicPathList.size() >= 5) {
            deleteButton5.setVisibility(View.VISIBLE);
            SelectPicBean selectPicBean = localPicPathList.get(4);
            String localPath = selectPicBean.getLocalPicPath();
            if (selectPicBean.getMemoryPicPath() != null && selectPicBean.getMemoryPicPath().length() > 0) {
                imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage5, options);
            } else {
                File file = new File(SystemHelper.getFileExistsPathByName(localPath));
                if (file.exists()) {
                    imageLoader.displayImage(SystemHelper.getLocalImagePathByName(localPath), photoImage5, options);
                } else {
                    imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(localPath, "showPhoto320"), photoImage5, options);
                }
            }
        } else {
            deleteButton5.setVisibility(View.GONE);
            imageLoader.displayImage("", photoImage5, options);
            photoImage5.setImageResource(R.mipmap.place_image5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK camera return adds the new name; a cancelled capture leaves the list
        // unchanged. createPhoto then checks whether the new file exists locally.
        if (requestCode == REQUEST_TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
            //显示拍摄的图片
            SelectPicBean selectPicBean = new SelectPicBean();
            selectPicBean.setLocalPicPath(takePhotoName);
            selectPicBean.setMemoryPicPath("");
            localPicPathList.add(selectPicBean);
            createPhoto();
        } else if (requestCode == REQUEST_GET_PHOTO_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                //显示选择的图片
                localPicPathList.clear();
                List<SelectPicBean> selectPicBeanList = data.getParcelableArrayListExtra("list");
                localPicPathList.addAll(selectPicBeanList);
                createPhoto();
            } else {
                Toast.makeText(this, "并未选择图片", Toast.LENGTH_SHORT).show();
            }
        }
        // super runs after the local handling so any base-class or fragment result dispatch still
        // happens.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Joins the local names in list order with commas and no trailing comma, e.g. ["a.jpg",
     * "b.jpg"] becomes "a.jpg,b.jpg". An empty list gives "", which onCreate treats as no photos
     * when reopened.
     */
    public void save() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < localPicPathList.size(); i++) {
            SelectPicBean selectPicBean = localPicPathList.get(i);
            if (i == localPicPathList.size() - 1) {
                stringBuilder.append(selectPicBean.getLocalPicPath());
            } else {
                stringBuilder.append(selectPicBean.getLocalPicPath()).append(",");
            }
        }
        Intent intent = new Intent();
        intent.putExtra("photoName", stringBuilder.toString());
        // RESULT_OK is returned even when nothing changed, so the caller always takes this string
        // as the new photo list.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 按返回按钮逻辑
     */
    private void goback() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and keeps its
        // previous photo names.
        finish();
    }

    private boolean checkGetPhotoPermission() {
        // Both permission checks test WRITE_EXTERNAL_STORAGE, using the application context from
        // AppInit.
        return ContextCompat.checkSelfPermission(AppInit.getContextObject(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestGetPhotoPermissions() {
        // The user's answer arrives in onRequestPermissionsResult tagged with
        // REQUEST_GET_PHOTO_PERMISSION_CODE.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GET_PHOTO_PERMISSION_CODE);
    }

    private boolean checkTakePhotoPermission() {
        return ContextCompat.checkSelfPermission(AppInit.getContextObject(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestTakePhotoPermissions() {
        // Uses its own request code so the take-photo grant can be told apart from the picker
        // grant.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GET_PHOTO_PERMISSION_CODE) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated like a denial and shows the toast.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // On grant the "accessWrite" flag is stored and the picker opens with the photos
                // already chosen. Only the picker request code is handled here.
                PreferencesUtils.putBoolean(MomentPhotoActivity.this, "accessWrite", true);
                getPhoto();
            } else {
                Toast.makeText(MomentPhotoActivity.this, "您尚未授予访问相册的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item leaves like goback, with no result set.
        if (item.getItemId() == android.R.id.home) {
            finish();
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

    // 删除按钮的tag为101~105，对应列表中的第0~4张图片
    private final View.OnClickListener listener = view -> {
        // For example, tag "103" gives 103 - 101 = 2, which removes the third entry. Later entries
        // shift left, and createPhoto then draws the former fourth photo in slot 3. Delete buttons
        // are visible only on filled slots, so the index is always within the list.
        int buttonTag = Integer.parseInt(view.getTag().toString());
        int removeIndex = buttonTag - 101;
        localPicPathList.remove(removeIndex);

        createPhoto();
    };
}
