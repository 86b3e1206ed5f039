/*
 * Abstract fluent builder that keeps a list of conditions and builds an EventRequest from itself;
 * subclasses fix T so each setter returns their own type.
 */
package com.apptimize;

import java.util.List;

public abstract class ConditionBuilder<T extends ConditionBuilder<T>> extends EventRecord<T, EventRequest>
{
    public ConditionBuilder(final ApptimizeContext context)
    {
        super(context);
    }

    private List<Condition2> conditions;

    public T setConditions(final List<Condition2> conditions)
    {
        // Stores the caller's list reference as given; null is accepted.
        this.conditions = conditions;

        return self();
    }

    @Override
    public EventRequest build()
    {
        return new EventRequest(this);
    }
}
