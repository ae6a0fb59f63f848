// Stand-in for Tencent IM v4's TIMImageElem (com.tencent.imsdk): a picture in a message. Sending keeps the file's
// bytes in the process as a thumbnail and a large image (both the file as it is).
package com.tencent.imsdk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path = "";
    /** The quality asked for: 0 the original, 1 compressed (this stand-in keeps the file as it is). */
    private int level = 1;
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The sizes of the sent image; empty before sending. */
    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    /** Reads the file at path, as the upload on sending. */
    void keepFile() throws IOException {
        byte[] data = TIMImage.read(new File(path));
        imageList.clear();
        imageList.add(new TIMImage(TIMImageType.Thumb, data));
        imageList.add(new TIMImage(TIMImageType.Large, data));
    }
}
