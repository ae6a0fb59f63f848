// Stand-in for Tencent IM v4's TIMSoundElem (com.tencent.imsdk): a voice recording in a message. Sending keeps the
// file's bytes in the process; getSoundToFile writes them out again.
package com.tencent.imsdk;

import java.io.File;
import java.io.IOException;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;
    /** The recording as sent, or null before sending. */
    private byte[] sound;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    /** @param duration the length in seconds */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Writes the recording to path; only a sent recording can be fetched. */
    public void getSoundToFile(String path, TIMCallBack callBack) {
        TIMImage.write(sound, path, callBack);
    }

    /** Reads the file at path, as the upload on sending. */
    void keepFile() throws IOException {
        sound = TIMImage.read(new File(path));
    }
}
