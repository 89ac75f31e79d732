/*
 * Small working replacement for the Tencent COS object store client (the service is not here):
 * each bucket is a folder under the configured local root. putObjectAsync copies the source file
 * to bucket/cosPath; getObjectAsync copies bucket/cosPath, or downloads the request's URL, into the
 * save folder. Work runs on a background thread, reports progress, and ends in the listener's
 * onSuccess, or onFail when the file or URL cannot be read.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.CosXmlResultListener;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.network.auth.LocalCredentialProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class CosXmlService {
    private final File root;
    private final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config, LocalCredentialProvider credentials) {
        this.config = config;
        this.root = config.root != null ? new File(config.root) : new File(context.getFilesDir(), "cos");
    }

    public void putObjectAsync(final PutObjectRequest request, final CosXmlResultListener listener) {
        run(request, listener, new Transfer() {
            public void go() throws IOException {
                File source = new File(request.getSrcPath());
                copy(new FileInputStream(source), source.length(),
                        new File(new File(root, request.getBucket()), request.getCosPath()), request);
            }
        });
    }

    /**
     * A range set on the request is ignored here and the whole object is copied from its first
     * byte, whereas the COS SDK fetches only from the given offset.
     */
    public void getObjectAsync(final GetObjectRequest request, final CosXmlResultListener listener) {
        run(request, listener, new Transfer() {
            public void go() throws IOException {
                if (request.getUrl() != null) {
                    URLConnection connection = new URL(request.getUrl()).openConnection();
                    connection.setConnectTimeout(config.connectionTimeout);
                    connection.setReadTimeout(config.socketTimeout);
                    String name = new File(new URL(request.getUrl()).getPath()).getName();
                    copy(connection.getInputStream(), connection.getContentLengthLong(),
                            new File(request.getSavePath(), name), request);
                } else {
                    File source = new File(new File(root, request.getBucket()), request.getCosPath());
                    copy(new FileInputStream(source), source.length(),
                            new File(request.getSavePath(), source.getName()), request);
                }
            }
        });
    }

    private interface Transfer {
        void go() throws IOException;
    }

    private void run(final CosXmlRequest request, final CosXmlResultListener listener, final Transfer transfer) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    transfer.go();
                } catch (IOException e) {
                    listener.onFail(request, new CosXmlClientException(e), null);
                    return;
                }
                listener.onSuccess(request, new CosXmlResult());
            }
        }, "cos-transfer").start();
    }

    private static void copy(InputStream in, long total, File target, CosXmlRequest request) throws IOException {
        target.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            long done = 0;
            int length;
            while ((length = input.read(buf)) > 0) {
                out.write(buf, 0, length);
                done += length;
                if (request.getProgressListener() != null) {
                    request.getProgressListener().onProgress(done, total);
                }
            }
        }
    }
}
