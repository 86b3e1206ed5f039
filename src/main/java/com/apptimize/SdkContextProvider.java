package com.apptimize;

class SdkContextProvider extends DescribedValue<SdkContext>
{
    @Override
    public SdkContext get()
    {
        final ContextState state = new ContextState();
        SdkContext settings = new SdkContext(state, new ContextDefaults(), new ServiceManager(state));
        ErrorReporter.setReporter(settings.timer());
        PrefsStore.attach(settings);
        return settings;

    }
}
