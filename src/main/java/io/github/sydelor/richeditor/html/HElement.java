package io.github.sydelor.richeditor.html;

/**
 * A heading: the markup inside its tag.
 */
public class HElement implements IHtmlElement {

    private final String html;

    public HElement(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
