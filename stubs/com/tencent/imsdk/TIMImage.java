// Stand-in for Tencent IM v4's TIMImage (com.tencent.imsdk): one size of a sent image, held in the process and
// written to a file by getImage.
package com.tencent.imsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.UUID;

public class TIMImage {
    private final TIMImageType type;
    /** Random, so that files a client keeps by uuid never meet an earlier run's. */
    private final String uuid = UUID.randomUUID().toString();
    private final byte[] data;

    TIMImage(TIMImageType type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void getImage(String path, TIMCallBack callBack) {
        write(data, path, callBack);
    }

    static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Writes data to path and answers callBack; null data (nothing sent) is an error. */
    static void write(byte[] data, String path, TIMCallBack callBack) {
        if (data == null) {
            callBack.onError(TIMManager.ERR_NOT_FOUND, "nothing was sent in this element");
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            callBack.onError(TIMManager.ERR_IO, e.toString());
            return;
        }
        callBack.onSuccess();
    }
}
