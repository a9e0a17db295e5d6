/*
 * Lets the member write a complaint or suggestion, attach one picture if they wish, and submit it.
 * For a picture, showImagePickDialog opens the camera or the gallery through ImageUtils1, and
 * onActivityResult sends either result to a crop. The crop result is resolved to a file path,
 * shown in the preview and uploaded, and the upload callback stores the returned URL in mImageUrl.
 * Submit checks the text and mImageUrl, then sends content, the code extra and mImageUrl through
 * VolleyHelper.SubmitAdvice. On success it opens AdviseRecordActivity and finishes.
 */
package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.ImageUtils1;
import com.solbeno.util.ToastUtils;

import org.json.JSONObject;

public class AdviseSubActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the last path segment of uploadFile, so a path ending in /pics/a.jpg gives a.jpg.
     */
    private String newName = "";// 上传文件名称
    /**
     * Full local path of the cropped picture, found through MediaStore after the crop.
     */
    private String uploadFile = "";
    private ImageButton mBtnBack;
    private Button btnAdvSub;
    private ImageView imageView1, mHome;
    private TextView mTextChose, mTextOrderNum;
    private EditText mEditContent;
    /**
     * Starts empty, so a form with no picture submits an empty image value. Only the exact value
     * "-1" stops a submit.
     */
    private String mImageUrl = "";
    /**
     * Null when the intent has no "code" extra. In that case the order number text is left alone,
     * and SubmitAdvice receives null.
     */
    private String code;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_advise_sub);
        // the record list opens this screen without extras
        code = getIntent().getStringExtra("code");
        initView();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
        mTextOrderNum = (TextView) findViewById(R.id.TextOrderNum);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        mTextChose = (TextView) findViewById(R.id.TextChose);
        mEditContent = (EditText) findViewById(R.id.EditContent);
        btnAdvSub = (Button) findViewById(R.id.btnAdvSub);
        // button listener
        mBtnBack.setOnClickListener(this);
        mHome.setOnClickListener(this);
        mTextChose.setOnClickListener(this);
        btnAdvSub.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // code does not change after onCreate, so every resume sets the same text.
        if (!TextUtils.isEmpty(code)) {
            mTextOrderNum.setText(code);
        }
    }

    public void showImagePickDialog() {
        String title = "获取图片方式";
        // The item order is fixed: index 0 opens the camera and index 1 opens the gallery in the
        // click handler below.
        final CharSequence[] choiceArray = { "拍照", "从手机中选择" };

        new AlertDialog.Builder(AdviseSubActivity.this)
                .setTitle(title)
                .setItems(choiceArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                        case 0: // 拍照
                            ImageUtils1
                                    .openCameraImage(AdviseSubActivity.this);
                            break;

                        case 1: // 从图库中选择图片
                            ImageUtils1.openLocalImage(AdviseSubActivity.this);
                            break;

                        default:
                            break;
                        }

                    }
                }).setNegativeButton("返回", null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results only start a crop. Only the crop result is read and uploaded.
        // A cancelled camera, gallery or crop screen leaves the form as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // The camera result is read from the URI that ImageUtils1 kept when it opened the camera,
        // not from data.
        case 5001:
            // 用相机获取图片
            if (ImageUtils1.imageUriFromCamera != null) {
                ImageUtils1.cropImage(this, ImageUtils1.imageUriFromCamera);
            }
            break;

        case 5002:
            // 用图库获取图片
            if (data != null && data.getData() != null) {
                ImageUtils1.cropImage(this, data.getData());
            }
            break;

        case 5003:
            // 裁剪图片
            if (ImageUtils1.cropImageUri != null) {
                // The crop URI is queried through MediaStore, and the DATA column of the first row
                // gives the file path.
                String myImageUrl = ImageUtils1.cropImageUri.toString();
                Uri selectedImage = Uri.parse(myImageUrl);
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor actualimagecursor = managedQuery(selectedImage,
                        filePathColumn, null, null, null);

                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                uploadFile = actualimagecursor
                        .getString(actual_image_column_index);
                // The path is split on "/" and the last piece is kept, so a/b/c.jpg gives c.jpg.
                String[] segments = uploadFile.split("/");
                newName = segments[segments.length - 1];

                // The preview is loaded from the local file straight away, before the upload
                // answers.
                imageView1.setImageURI(Uri.parse(uploadFile));

                // upload
                VolleyHelper.uploadFile(this, uploadFile,
                        new VolleyHelper.OnFileUploadListener() {
                            @Override
                            public void onFileUploadSuccess(String url) {
                                // mImageUrl changes only on success. Submitting before this callback
                                // runs sends the previous value, which is empty if nothing has
                                // uploaded yet.
                                mImageUrl = url;
                            }
                        });
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBtnBack)) {
            // Back opens a new record list and finishes, so this form is not left under that list.
            Intent it = new Intent(this, AdviseRecordActivity.class);
            startActivity(it);
            finish();
        } else if (v.equals(mHome)) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }else if (v.equals(mTextChose)) {
            showImagePickDialog();
        } else if (v.equals(btnAdvSub)) {
            // The text is trimmed, so input of only spaces counts as empty and is refused.
            final String content = mEditContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(mContext, "投诉内容不能为空!", Toast.LENGTH_LONG);
            } else if ("-1".equals(mImageUrl)) {
                ToastUtils.show(mContext, "图片上传失败，请重新上传图片!",
                        Toast.LENGTH_LONG);
            } else {
                VolleyHelper.SubmitAdvice(mContext, App.mUser.memberId,
                        content, code, mImageUrl,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject arg0) {
                                if (isSuccess(arg0)) {
                                    // On success a new record list is started and this form
                                    // finishes. On failure the form and its text stay as they are,
                                    // so the member can submit again.
                                    ToastUtils.show(mContext, "投诉建议成功!",
                                            Toast.LENGTH_LONG);
                                    Intent it = new Intent(
                                            AdviseSubActivity.this,
                                            AdviseRecordActivity.class);
                                    startActivity(it);
                                    finish();
                                } else {
                                    ToastUtils.show(mContext, "投诉建议失败!",
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Left empty; this screen loads nothing on start, and submitting is done from onClick.
     */
    @Override
    public void loadNetData() {
    }
}
