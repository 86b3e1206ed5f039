/*
 * Receives experiments and, while the feature flags report enabled, adds each experiment's SDK
 * parameters to the builder passed in at construction.
 */
package com.apptimize;

class FlagUpdateListener extends DefaultEventVisitor
{
    private final SdkParametersBuilder parametersBuilder;
    private FeatureFlags flags;

    public FlagUpdateListener(SdkParametersBuilder parametersBuilder)
    {
        this.parametersBuilder = parametersBuilder;
    }

    /**
     * Must be called before accept, which dereferences the flags and throws a NullPointerException
     * while they are null.
     */
    void setFeatureFlags(FeatureFlags flags)
    {
        this.flags = flags;
    }

    @Override
    public boolean accept(Experiment2 experiment)
    {
        if (flags.isEnabled())
        {
            this.parametersBuilder.add(experiment.getSdkParameters());
        }

        // Returns true whether or not any parameters were added.
        return true;
    }
}
