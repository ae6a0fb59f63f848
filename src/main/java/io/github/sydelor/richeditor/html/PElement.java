package io.github.sydelor.richeditor.html;

/**
 * A paragraph: its text, styled or plain.
 */
public class PElement implements IHtmlElement {

    private final CharSequence text;

    public PElement(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
