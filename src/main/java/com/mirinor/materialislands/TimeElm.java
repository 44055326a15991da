/*
 * Simple XML maps a "time" element onto this object: an optional nested location and optional from
 * and to attribute strings. Unknown children are ignored, and any value that is absent stays null.
 */
package com.mirinor.materialislands;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name="time", strict=false)
public class TimeElm {

    @SuppressWarnings("EmptyMethod")
    @Element(name="location", required=false)
    private LocationElm locationElm;

    @Attribute(name="from", required=false)
    private String fromTimeAttr;

    @Attribute(name="to", required=false)
    private String toTimeAttr;

    TimeElm() {
    }

    public LocationElm getLocationElm() {
        return locationElm;
    }

    public String getFromTimeAttr() {
        return fromTimeAttr;
    }

    public String getToTimeAttr() {
        return toTimeAttr;
    }
}
