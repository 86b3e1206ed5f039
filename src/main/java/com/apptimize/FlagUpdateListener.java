package com.apptimize;

class FlagUpdateListener extends DefaultEventVisitor
{
    private final SdkParametersBuilder eventSink;
    private FeatureFlags flags;

    public FlagUpdateListener(SdkParametersBuilder eventSink)
    {
        this.eventSink = eventSink;
    }

    @Override
    public boolean accept(Experiment2 experiment)
    {
        if (flags.isEnabled())
        {
            this.eventSink.add(experiment.summary());
        }

        return true;
    }
}
