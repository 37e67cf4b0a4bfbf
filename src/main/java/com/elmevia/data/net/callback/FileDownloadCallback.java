package com.elmevia.data.net.callback;

import com.elmevia.data.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName, reporting the progress, and hands the file
 * over; a body that breaks off is deleted, not handed over.
 */
public abstract class FileDownloadCallback extends HttpClient.Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileDownloadCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = sum * 1.0f / total;
                HttpClient.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
            out.flush();
        } catch (Exception e) {
            // a download broken off leaves no part file to be played, set as a ring or reused
            out.close();
            file.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
