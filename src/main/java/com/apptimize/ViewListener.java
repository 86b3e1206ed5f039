/*
 * Extends ViewNode with the calls a listener attached to views receives; every method is abstract
 * except apply() and finish(), whose defaults do nothing.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

public interface ViewListener extends ViewNode {
    void refresh() ;
    void bind(ViewNode parent, Integer index) ;
    void freeze() ;
    void update() ;
    void reindex() ;
    void registerChildren(Set<ViewNode> set) ;
    void propagateRefresh(boolean force, Set<ViewNode> set) ;
    void recordCall(BindingKey bindingKey, Method method) ;
    void activateAll() ;
    void deactivateAll() ;
    default void apply() {}
    default void finish() {}
}
