/*
 * Reading helpers for OFD page XML: collects the page objects of one kind from a layer, including
 * those nested in container blocks.
 */
package kd.tmc.fbp.common.ofd;

import java.util.List;

import org.dom4j.Element;

public class OfdReadUtil {

    /**
     * Adds to result, in document order, every child of parent named elementName, and those found
     * inside nested containerName elements at any depth.
     */
    public static void getAllElementByElementName(Element parent, String elementName, String containerName,
            List<Element> result) {
        for (Element child : parent.elements()) {
            String name = child.getName();
            if (elementName.equals(name)) {
                result.add(child);
            } else if (containerName.equals(name)) {
                getAllElementByElementName(child, elementName, containerName, result);
            }
        }
    }
}
