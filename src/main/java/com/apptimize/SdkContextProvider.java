/*
 * Builds a new SDK context on each call, sharing one ContextState between the context and its
 * service manager, then registers its timer and attaches the preference store.
 */
package com.apptimize;

class SdkContextProvider extends DescribedValue<SdkContext>
{
    @Override
    public SdkContext get()
    {
        final ContextState state = new ContextState();
        SdkContext context = new SdkContext(state, new ContextDefaults(), new ServiceManager(state));
        ErrorReporter.setClock(context.timer());
        PrefsStore.attach(context);
        return context;

    }
}
