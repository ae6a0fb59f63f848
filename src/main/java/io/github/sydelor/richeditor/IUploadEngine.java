package io.github.sydelor.richeditor;

import android.net.Uri;

/**
 * Uploads the images inserted into the editor; each upload reports to its listener on the main
 * thread.
 */
public interface IUploadEngine {

    void uploadImage(Uri imgUri, UploadProgressListener listener);

    /**
     * Stops the upload of imgUri, if one runs.
     */
    void cancelUpload(Uri imgUri);

    interface UploadProgressListener {

        /**
         * progress: 0..100.
         */
        void onUploadProgress(Uri imgUri, int progress);

        /**
         * url: the uploaded image's address; width and height in pixels.
         */
        void onUploadSuccess(Uri imgUri, String url, int width, int height);

        void onUploadFail(Uri imgUri, String msg);
    }
}
