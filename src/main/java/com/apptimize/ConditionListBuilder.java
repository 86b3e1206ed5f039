/*
 * Concrete condition builder that closes the generic type by returning itself from self().
 */
package com.apptimize;

class ConditionListBuilder extends ConditionBuilder<ConditionListBuilder>
{
    protected ConditionListBuilder(final ApptimizeContext context)
    {
        super(context);
    }

    @Override
    protected ConditionListBuilder self()
    {
        return this;
    }
}
