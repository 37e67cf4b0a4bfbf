/*
 * The chooser works through startActivityForResult: tv_photo opens the system image picker and
 * tv_take opens the camera. onActivityResult turns the returned data into a file path, through
 * getPathFromUri for a pick or saveBitmap for a capture, then finishes. A failed or empty result
 * returns early without finishing. The window dims whatever lies behind it so the activity looks
 * like a dialog.
 */
package com.elmevia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.holder.mine.LoginedHolder;
import com.elmevia.util.SpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dialog-styled chooser offering a gallery pick, a camera capture, or cancel. The picture chosen
 * becomes the avatar: its path is stored under "avatar".
 */
public class ChangeActivity extends Activity implements View.OnClickListener {
    private TextView photoText;
    private TextView takeText;
    private TextView cancelText;
    Intent pickIntent;
    /**
     * The request codes tell onActivityResult which branch produced the returned data.
     */
    public final int REQUEST_CAPTURE = 1;
    public final int REQUEST_PICK = 2;
    public String imagePath = "";
    public File imageFile = null;
    LoginedHolder loginedHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A dim amount of 0.4 darkens the screen behind to 40 %. FLAG_DIM_BEHIND is what turns the
        // dimming on.
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        photoText = (TextView) findViewById(R.id.tv_photo);
        takeText = (TextView) findViewById(R.id.tv_take);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        takeText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_photo:
                pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, REQUEST_PICK);
                break;
            case R.id.tv_take:
                pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(pickIntent, REQUEST_CAPTURE);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera, or a result without an Intent, returns here without
        // storing or finishing, so the chooser stays on screen.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A taken photo comes back as a small bitmap and is saved; a picked one is already a file.
        if (requestCode == REQUEST_CAPTURE) {
            imagePath = saveBitmap((Bitmap) data.getExtras().get("data"));
        } else if (requestCode == REQUEST_PICK) {
            imagePath = getPathFromUri(data.getData());
        }
        // getPathFromUri returns null when the query finds no row. Nothing is stored then, but the
        // activity still finishes.
        if (imagePath != null) {
            imageFile = new File(imagePath);
            // The Mine page shows the avatar from this path.
            SpUtil.put("avatar", imagePath);
        }
        finish();
    }

    /**
     * 把 bitmap 以 JPEG 格式保存到外部存储卡上，返回文件的路径
     * @param bitmap
     * @return
     */
    public String saveBitmap(Bitmap bitmap) {

        // Captures are saved in a fixed folder at the root of external storage. mkdir creates only
        // that one level, and its result is not checked.
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");

        if (!appDir.exists()) {//判断文件夹是否存在，不存在就创建一下。
            appDir.mkdir();
        }

        // The file is named after the current time in milliseconds, so two captures get the same
        // name only if they happen in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";

        File file = new File(appDir, fileName);//在Boohee 文件夹下，生成一个时间戳为文件名的 图片文件

        // try-with-resources closes the stream, and the JPEG is written at quality 100. On an
        // exception the stack trace is printed and the path is still returned, whether or not the
        // file was written.
        try (FileOutputStream fos = new FileOutputStream(file)) {     //打开一个文件输出流，绑定的是我们刚刚生成的那个文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//使用压缩，把bitmap写入到文件中。
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.toString();
    }

    /**
     * Queries the DATA column of the picked content Uri, which holds the file path, and reads it
     * from the first row. If the cursor has no rows, null is returned.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        String path = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
        }

        cursor.close();
        return path;
    }
}
