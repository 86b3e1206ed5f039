/*
 * A tree node that tests a ConfigValueVisitor and lists its child filters.
 */
package com.apptimize;

import java.util.List;

public interface NodeFilter {
    boolean matches(ConfigValueVisitor node);
    List<NodeFilter> getChildren();
}
