/*
 * Turns an HTML fragment into a flat list of IHtmlElement blocks, one per top-level node of the
 * parsed body. Jsoup parses the fragment, and each child is mapped by tag name: h1 becomes
 * HElement with raw inner HTML, img becomes ImgElement with its size attributes, other elements
 * become PElement via Html.fromHtml, and text or other nodes become PElement.
 */
package io.github.sydelor.richeditor.html;

import android.text.Html;

import io.github.sydelor.richeditor.YUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * 简单Html解析
 */
public class HtmlParser {

    /**
     * Returns null, not an empty list, when the input is empty or the body has no child nodes, so
     * callers must check for null.
     */
    public static List<IHtmlElement> parse(String html) {

        if (YUtils.isEmpty(html)) {
            return null;
        }

        List<org.jsoup.nodes.Node> childNodeList = Jsoup.parseBodyFragment(html).body().childNodes();
        if (childNodeList == null || childNodeList.isEmpty()) {
            return null;
        }

        int childSize = childNodeList.size();
        List<IHtmlElement> elementList = new ArrayList<>();
        // Only top-level nodes are visited; nested markup stays inside each element's HTML.
        for (int i = 0; i != childSize; i++) {
            Node node = childNodeList.get(i);
            String nodeName = node.nodeName();
            if (nodeName.equalsIgnoreCase("h")) {
                elementList.add(new PElement(Html.fromHtml(((Element) node).html())));
            } else if (nodeName.equalsIgnoreCase("h1")) {
                elementList.add(new HElement(((Element) node).html()));
            } else if (nodeName.equalsIgnoreCase("img")) {
                String src = node.attr("src");
                String width = node.attr("width");
                String height = node.attr("height");
                elementList.add(new ImgElement(src, YUtils.parseInt(width, 0), YUtils.parseInt(height, 0)));
            } else if (node instanceof Element) {
                elementList.add(new PElement(Html.fromHtml(((Element) node).html())));
            } else if (node instanceof TextNode) {
                elementList.add(new PElement(((TextNode) node).text()));
            } else {
                elementList.add(new PElement(node.outerHtml()));
            }
        }
        return elementList;
    }
}
