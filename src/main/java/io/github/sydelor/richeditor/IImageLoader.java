package io.github.sydelor.richeditor;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Draws an image of the editor (a local file or an uploaded address) into its view.
 */
public interface IImageLoader {

    void loadIntoImageView(ImageView view, Uri uri);
}
