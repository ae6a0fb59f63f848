package io.github.sydelor.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.sydelor.richeditor.html.HElement;
import io.github.sydelor.richeditor.html.HtmlParser;
import io.github.sydelor.richeditor.html.IHtmlElement;
import io.github.sydelor.richeditor.html.ImgElement;
import io.github.sydelor.richeditor.html.PElement;

import java.util.List;

/**
 * Rich text editor: a column of paragraphs (EditText) and images. Each inserted image is uploaded
 * through the IUploadEngine; htmlContent writes the column as HTML, one {@code <p>} per paragraph and
 * one {@code <img src width height>} per image (src is the uploaded address once there is one), and
 * reads such HTML back through HtmlParser.
 */
public class RichTextEditor extends LinearLayout {

    /** Some image is still uploading. */
    public static final int UPLOAD_STATUS_UPLOADING = 1;
    /** No image is uploading and some failed. */
    public static final int UPLOAD_STATUS_FAILED = 2;
    /** Every image is uploaded, or there is none. */
    public static final int UPLOAD_STATUS_SUCCESS = 3;

    private IImageLoader imageLoader;
    private IUploadEngine uploadEngine;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addParagraph(0, "");
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setUploadEngine(IUploadEngine uploadEngine) {
        this.uploadEngine = uploadEngine;
    }

    /**
     * Puts the image after the text before the cursor of the focused paragraph (at the end when no
     * paragraph has focus), the rest of that text in a new paragraph after it, and starts its upload.
     */
    public void insertImage(Uri uri) {
        int index = getChildCount();
        CharSequence rest = "";
        View focused = getFocusedChild();
        if (focused instanceof EditText) {
            Editable text = ((EditText) focused).getText();
            int cursor = Math.max(((EditText) focused).getSelectionStart(), 0);
            rest = text.subSequence(cursor, text.length()).toString();
            text.delete(cursor, text.length());
            index = indexOfChild(focused) + 1;
        }
        addImage(index, uri, null, 0, 0);
        addParagraph(index + 1, rest).requestFocus();
    }

    /**
     * UPLOAD_STATUS_UPLOADING, UPLOAD_STATUS_FAILED or UPLOAD_STATUS_SUCCESS, for all images together.
     */
    public int imageUploadStatus() {
        int status = UPLOAD_STATUS_SUCCESS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageBlock) {
                int imageStatus = ((ImageBlock) child).status;
                if (imageStatus == UPLOAD_STATUS_UPLOADING) {
                    return imageStatus;
                }
                if (imageStatus == UPLOAD_STATUS_FAILED) {
                    status = imageStatus;
                }
            }
        }
        return status;
    }

    /**
     * Line breaks in a paragraph become {@code <br>}; an image not uploaded yet has its local Uri as src.
     * An editor with no text and no image gives "".
     */
    public String getHtmlContent() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageBlock) {
                ImageBlock image = (ImageBlock) child;
                String src = image.url != null ? image.url : image.uri.toString();
                html.append("<img src=\"").append(TextUtils.htmlEncode(src))
                        .append("\" width=\"").append(image.width)
                        .append("\" height=\"").append(image.height).append("\">");
            } else {
                String text = ((EditText) child).getText().toString();
                html.append("<p>").append(TextUtils.htmlEncode(text).replace("\n", "<br>")).append("</p>");
            }
        }
        String content = html.toString();
        return content.replace("<p></p>", "").isEmpty() ? "" : content;
    }

    /**
     * Replaces the content. Images with an http(s) src count as uploaded; others (a draft saved
     * during an upload) are uploaded again. Headings become plain paragraphs.
     */
    public void setHtmlContent(String html) {
        removeAllViews();
        List<IHtmlElement> elements = HtmlParser.parse(html);
        if (elements != null) {
            for (IHtmlElement element : elements) {
                if (element instanceof ImgElement) {
                    ImgElement img = (ImgElement) element;
                    String src = img.getImgUrl();
                    String url = src.startsWith("http") ? src : null;
                    addImage(getChildCount(), Uri.parse(src), url, img.getWidth(), img.getHeight());
                } else if (element instanceof HElement) {
                    addParagraph(getChildCount(), Html.fromHtml(((HElement) element).getHtml()));
                } else {
                    addParagraph(getChildCount(), ((PElement) element).getText());
                }
            }
        }
        if (getChildCount() == 0) {
            addParagraph(0, "");
        }
    }

    private EditText addParagraph(int index, CharSequence text) {
        EditText paragraph = new EditText(getContext());
        paragraph.setText(text.toString());
        addView(paragraph, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return paragraph;
    }

    /**
     * url null: the image at uri is not uploaded yet, and its upload starts.
     */
    private void addImage(int index, Uri uri, String url, int width, int height) {
        ImageBlock image = new ImageBlock(getContext(), uri, url, width, height);
        addView(image, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageLoader.loadIntoImageView(image.imageView, uri);
        if (url == null) {
            uploadEngine.uploadImage(uri, image);
        }
    }

    /**
     * One image with its upload state: progress or failure over the picture, and a delete button.
     */
    private class ImageBlock extends FrameLayout implements IUploadEngine.UploadProgressListener {
        final Uri uri;
        final ImageView imageView;
        final TextView statusView;
        String url;
        int width;
        int height;
        int status;

        ImageBlock(Context context, Uri uri, String url, int width, int height) {
            super(context);
            this.uri = uri;
            this.url = url;
            this.width = width;
            this.height = height;
            status = url != null ? UPLOAD_STATUS_SUCCESS : UPLOAD_STATUS_UPLOADING;
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            statusView = new TextView(context);
            statusView.setTextColor(Color.WHITE);
            statusView.setBackgroundColor(0x99000000);
            statusView.setText("0%");
            statusView.setVisibility(url != null ? GONE : VISIBLE);
            addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView delete = new TextView(context);
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0xCCD32F2F);
            delete.setPadding(16, 8, 16, 8);
            delete.setOnClickListener(v -> remove());
            addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        private void remove() {
            if (status == UPLOAD_STATUS_UPLOADING) {
                uploadEngine.cancelUpload(uri);
            }
            RichTextEditor.this.removeView(this);
        }

        @Override
        public void onUploadProgress(Uri imgUri, int progress) {
            statusView.setText(progress + "%");
        }

        @Override
        public void onUploadSuccess(Uri imgUri, String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
            status = UPLOAD_STATUS_SUCCESS;
            statusView.setVisibility(GONE);
        }

        @Override
        public void onUploadFail(Uri imgUri, String msg) {
            status = UPLOAD_STATUS_FAILED;
            statusView.setText("上传失败");
        }
    }
}
