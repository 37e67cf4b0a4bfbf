/*
 * Downloads an image from a URL on an AsyncTask background thread, decodes it, and hands the
 * Bitmap (or null) to a listener on the main thread. The view does not display the bitmap itself;
 * the callback decides what to do with it. The listener is stored in a field that is read when the
 * result arrives, so a later loadImage call redirects the result of a task already running.
 */
package com.elmevia.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 验证码可以刷新的图片
 */
public class ImageVcodeView extends RoundImageView {
    private OnBitmapLoadedListener callback;

    public ImageVcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url, OnBitmapLoadedListener callback) {
        this.callback = callback;
        // An empty or null URL skips the download, and the callback receives null right away on
        // the calling thread.
        if (TextUtils.isEmpty(url)) {
            callback.onBitmapLoaded(null);
        } else {
            new BitmapLoadTask().execute(url);
        }
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread, so the network call does not block the UI.
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the callback can touch views.
            deliverBitmap(bitmap);

        }

        protected Bitmap downloadBitmap(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
                conn.setDoInput(true);

                // 连接.
                conn.connect();

                // 得到网络返回的输入流.
                InputStream is = conn.getInputStream();

                // 解析得到图片.
                bitmap = BitmapFactory.decodeStream(is);

                // 关闭资源.
                is.close();

            } catch (IOException e) {
                // On an IOException the error is printed and null is returned; null also comes
                // back when BitmapFactory cannot decode the stream.
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void deliverBitmap(Bitmap bitmap) {
            callback.onBitmapLoaded(bitmap);
        }
    }
}
