/*
 * Simple XML visitor that, when a Product node is read, removes its "class" attribute before the
 * node reaches deserialization; written output is left unchanged.
 */
package com.mirinor.materialislands;

import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

public class ClassVisitor implements Visitor {

    public void read(Type type, NodeMap<InputNode> node) throws Exception {
        // Only Product nodes are touched; every other type keeps its attributes.
        if (type.getType().equals(Product.class)) {
            node.remove("class");
        }
    }

    public void write(Type type, NodeMap<OutputNode> node) { }

}
