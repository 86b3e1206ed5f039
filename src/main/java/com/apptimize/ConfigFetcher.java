package com.apptimize;


/** The proxy built by {@link MethodBinder}: calls the owner's bound methods by name. */
public interface ConfigFetcher {
    void call(String method, Object... args) ;
    void publish(ValueSupplier<Long> version) ;
    /**
     * Here the arguments come as an array, unlike call's varargs.
     */
    void publishCall(String method, ValueSupplier<Long> version, Object[] args) ;
}
