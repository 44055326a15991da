/*
 * Simple XML maps an element's required integer "number" attribute onto this object, using the
 * no-argument constructor.
 */
package com.mirinor.materialislands;

import org.simpleframework.xml.Attribute;

@SuppressWarnings("EmptyMethod")
public class SymbolElm {

    @SuppressWarnings("unused")
    @Attribute(name = "number", required = true)
    private int numberAttr;

    public int getNumberAttr() {
        return numberAttr;
    }

    SymbolElm() { }

}
