package io.github.sydelor.richeditor.html;

/**
 * An image: its address and its size in pixels (0 where unknown).
 */
public class ImgElement implements IHtmlElement {

    private final String imgUrl;
    private final int width;
    private final int height;

    public ImgElement(String imgUrl, int width, int height) {
        this.imgUrl = imgUrl;
        this.width = width;
        this.height = height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
