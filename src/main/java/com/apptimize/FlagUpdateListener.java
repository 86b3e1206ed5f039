package com.apptimize;

class FlagUpdateListener extends DefaultEventVisitor
{
    private final SdkParametersBuilder eventSink;
    private FeatureFlags flags;

    public FlagUpdateListener(SdkParametersBuilder eventSink)
    {
        this.eventSink = eventSink;
    }

    void setFeatureFlags(FeatureFlags flags)
    {
        this.flags = flags;
    }

    @Override
    public boolean accept(Experiment2 experiment)
    {
        if (flags.isEnabled())
        {
            this.eventSink.add(experiment.getSdkParameters());
        }

        return true;
    }
}
