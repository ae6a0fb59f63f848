/*
 * Marker type for the blocks HtmlParser returns; it declares no methods.
 */
package io.github.sydelor.richeditor.html;

public interface IHtmlElement {
}
