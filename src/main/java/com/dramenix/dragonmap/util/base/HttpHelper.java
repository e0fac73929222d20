/*
 * Sends asynchronous OkHttp requests for per-user files stored on the server under
 * "user/<uid>/<name>", with the uid taken from the current user. Uploads go through uploadForm and
 * then postMultipart as multipart POSTs to the uploadFile endpoint. Deletes send a DELETE to the
 * same endpoint, and downloads stream the body into a local file. Callbacks run on OkHttp worker
 * threads, not the UI thread.
 */
package com.dramenix.dragonmap.util.base;

import android.text.TextUtils;

import app.collect.CollectManager;
import app.text.TextConstants;
import app.util.file.StreamUtils;

import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.my.MyMapRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    /**
     * One client shared by the upload and delete calls, so they reuse its connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * The body is written to the local file only on HTTP 200, but callback.onResponse is called
     * for every status, so callers must check the code themselves. On a 200 the body has already
     * been read.
     */
    private static void downloadUserFile(final File file, Callback callback) {
        String url = TextConstants.imageHost + "user/" + UserProxy.getInstance().getUser().getUid() + "/" + file.getName();
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    StreamUtils.copyStream(response.body().byteStream(), new FileOutputStream(file));
                }
                callback.onResponse(call, response);
            }
        });
    }

    public static void downloadTempFile(final Callback callback) {
        downloadUserFile(CollectManager.getKmlFile(), callback);
    }

    public static void downloadMyFile(final Callback callback) {
        downloadUserFile(MyMapRepository.getOnlineMapsFile(), callback);
    }

    /**
     * Joins the full paths with commas into a single form field; e.g. uid 7 with ["a.kml","b.kml"]
     * gives "user/7/a.kml,user/7/b.kml". An empty list sends an empty value.
     */
    public static void deleteFiles(List<String> fileNames) {
        StringBuilder fileParams = new StringBuilder();
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = fileNames.get(i);
            fileParams.append("user/").append(UserProxy.getInstance().getUser().getUid()).append("/").append(fileName);
            if (i < fileNames.size() - 1) {
                fileParams.append(",");
            }
        }
        MultipartBody.Builder body = new MultipartBody.Builder();
        body.setType(MultipartBody.FORM);
        body.addFormDataPart("filePath", fileParams.toString());

        // The result is ignored: failures are dropped and the response is only closed to release
        // the connection.
        client.newCall(new Request.Builder().delete(body.build()).url(TextConstants.serverHost + "uploadFile").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
    }

    public static void uploadFile(File file, String fileName, Callback callback) {
        // A null or empty fileName falls back to the local file's own name for the remote path.
        String path = "user/" + UserProxy.getInstance().getUser().getUid() + "/" + (TextUtils.isEmpty(fileName) ? file.getName() : fileName);
        Map<String, Object> params = new HashMap<>();
        params.put("filePath", path);
        params.put("file", file);
        uploadForm(params).enqueue(callback);
    }

    public static Call uploadForm(Map<String, Object> params) {
        String url = TextConstants.serverHost + "uploadFile";
        return postMultipart(params, url);
    }

    /**
     * File values become file parts named after the file; every other value is sent as its
     * toString(), so a null value throws NullPointerException. The HashMap iteration order sets
     * the part order. The Call is returned without being run.
     */
    public static Call postMultipart(Map<String, Object> params, String url) {
        MultipartBody.Builder body = new MultipartBody.Builder();
        body.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
            } else {
                body.addFormDataPart(key, value.toString());
            }
        }
        Request.Builder builder = new Request.Builder();
        Request request = builder.post(body.build()).url(url).build();
        return client.newCall(request);
    }

    /**
     * Same as uploadFile with the collect KML file and no name override.
     */
    public static void uploadTempFile(final Callback callback) {
        File file = CollectManager.getKmlFile();
        String path = "user/" + UserProxy.getInstance().getUser().getUid() + "/" + file.getName();
        Map<String, Object> params = new HashMap<>();
        params.put("filePath", path);
        params.put("file", file);
        uploadForm(params).enqueue(callback);
    }

}
