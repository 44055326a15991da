/*
 * Simple XML binding for an optional nested symbol element, read through getSymbolElm.
 */
package com.mirinor.materialislands;

import org.simpleframework.xml.Element;

public class LocationElm {

    @Element(name = "symbol", required = false)
    private SymbolElm symbolElm;

    LocationElm() {
    }

    public SymbolElm getSymbolElm() {
        return symbolElm;
    }

}
