package com.apptimize;

public abstract class LabelledBuilder<T extends LabelledBuilder<T>> extends EventRecord<T, TrackRequest>
{
    public LabelledBuilder(final ApptimizeContext context)
    {
        super(context);
    }

    private String label;

    public T setLabel(final String label)
    {
        this.label = label;

        return self();
    }

    @Override
    public TrackRequest build()
    {
        return new TrackRequest(this);
    }
}
