/*
 * Base for classes typed by their own subclass, so returnSelf hands back the concrete type.
 */
package com.apptimize;


abstract class SelfTypedBase<T extends SelfTypedBase<T>> {
    protected SelfTypedBase(SdkContext ctx) {
    }
    protected abstract T returnSelf() ;
}
