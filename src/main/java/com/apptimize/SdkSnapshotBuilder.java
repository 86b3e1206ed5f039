/*
 * Copies data from a visited experiment structure into a given Experiment and
 * SdkParametersBuilder. Variant info is stored by id and appended to the variant and rule lists,
 * config groups go to the rule list, flags and condition handlers go to experimentRecords, and
 * each Experiment2's SDK parameters are added to the builder.
 */
package com.apptimize;

class SdkSnapshotBuilder extends DefaultEventVisitor {
    final Experiment experiment;
    final SdkParametersBuilder sdkParametersBuilder;

    SdkSnapshotBuilder(
        final Experiment experiment,
        final SdkParametersBuilder sdkParametersBuilder
    ) {
        super();
        this.experiment = experiment;
        this.sdkParametersBuilder = sdkParametersBuilder;
    }

    @Override
    public boolean accept(final ExperimentInfo info) {
        // A repeated variant id replaces the map entry but is still appended to both lists.
        experiment.variantsById.put(info.getVariantId(), info);
        experiment.variantList.add(info);
        experiment.ruleList.add(info);
        return true;
    }

    @Override
    public boolean accept(final ConfigGroup group) {
        experiment.ruleList.add(group);
        return true;
    }

    @Override
    public boolean accept(final Flags parameters) {
        parameters.addTo(experiment.experimentRecords);
        return true;
    }

    @Override
    public boolean accept(final Condition3 matcher) {
        experiment.experimentRecords.add(matcher.getHandler());
        return true;
    }

    /**
     * The parameter named experiment hides the field of the same name inside this method.
     */
    @Override
    public boolean accept(final Experiment2 experiment) {
        sdkParametersBuilder.add(experiment.getSdkParameters());
        return true;
    }
}
