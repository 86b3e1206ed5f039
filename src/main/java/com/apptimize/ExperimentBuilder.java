/*
 * Abstract fluent builder holding a limit, a set of ids and a list of assignments, each stored as
 * given and returned through self() for chaining; build hands the builder to ExperimentRequest.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class ExperimentBuilder<T extends ExperimentBuilder<T>> extends EventRecord<T, ExperimentRequest>
{
    public ExperimentBuilder(ApptimizeContext context)
    {
        super(context);
    }

    /**
     * Stays 0 unless setLimit is called.
     */
    private int limit;

    public T setLimit(int limit)
    {
        this.limit = limit;

        return self();
    }

    private Set<Long> ids;

    public T setIds(Set<Long> ids)
    {
        this.ids = ids;

        return self();
    }

    private List<Assignment> assignments;

    public T setAssignments(List<Assignment> assignments)
    {
        this.assignments = assignments;

        return self();
    }

    @Override
    public ExperimentRequest build()
    {
        return new ExperimentRequest(this);
    }
}
