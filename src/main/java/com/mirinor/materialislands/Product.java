/*
 * Simple XML binding that collects the optional, inline time elements into a list returned by
 * getTimeElmList.
 */
package com.mirinor.materialislands;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Product {

    @ElementList(inline = true, name = "time", required = false)
    private List<TimeElm> timeElmList;

    Product() {
    }

    public List<TimeElm> getTimeElmList() {
        return timeElmList;
    }
}
