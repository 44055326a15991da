/*
 * Simple XML mapping for a weatherdata root; only the optional product element is bound, and other
 * content is ignored because strict is false.
 */
package com.mirinor.materialislands;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "weatherdata", strict = false)
public class Forecast {
    @Element(name = "product", required = false)
    private Product product;

    /**
     * Returns null when the document had no product element.
     */
    public Product getProduct() {
        return product;
    }
}
