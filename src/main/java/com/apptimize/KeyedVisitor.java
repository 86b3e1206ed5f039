/*
 * Delegating visitor scoped to one experiment key and one variant key. For an ExperimentConfig it
 * computes a variant id and refuses the config with a warning when there is none. Otherwise it
 * passes the config to the wrapped visitor, and while that runs the id can be read through
 * accessLastResult. ConfigGroup and Condition3 nodes are accepted without delegation.
 */
package com.apptimize;

class KeyedVisitor extends DelegatingVisitor {
    private final String experimentKey;
    private final String variantKey;
    /**
     * Holds the variant id only while super.accept runs. The finally block restores the earlier
     * value, so outside any accept call it is null, and a nested call unwinds to the outer id.
     */
    private Integer lastResult = null;
    private static final String logMessage;

    // Decodes the XOR-masked log message.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                char[] current = buffer;
                int position = index;
                while (true) {
                    char ch = current[position];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 94;
                            break;
                        case 1:
                            key = 11;
                            break;
                        case 2:
                            key = 100;
                            break;
                        case 3:
                            key = 109;
                            break;
                        default:
                            key = 121;
                            break;
                    }
                    current[position] = (char) (ch ^ key);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    current = buffer;
                    position = limit;
                }
                phase = 1;
                continue;
            }
            if (limit <= index) {
                String decoded = new String(buffer).intern();
                logMessage = decoded;
                break;
            }
            phase = 0;
        }
    }

    public KeyedVisitor(String experimentKey, String variantKey, ConfigValueVisitor configValueVisitor) {
        super(configValueVisitor);
        this.experimentKey = experimentKey;
        this.variantKey = variantKey;
    }

    /**
     * Returns false only when computeVariantId yields null. In every other case it returns true,
     * and the result of super.accept is ignored.
     */
    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        Integer previous = this.lastResult;
        try {
            this.lastResult = experimentConfig.computeVariantId(this.experimentKey, this.variantKey);
            if (this.lastResult == null) {
                Logger.warning(ExperimentRequestQueue.tag, logMessage);
                return false;
            }
            super.accept(experimentConfig);
        } finally {
            this.lastResult = previous;
        }
        return true;
    }

    @Override
    public boolean accept(ConfigGroup configGroup) {
        return true;
    }

    @Override
    public boolean accept(Condition3 condition3) {
        return true;
    }

    /**
     * Static accessor that lets code reached from super.accept read the variant id currently being
     * processed.
     */
    static Integer accessLastResult(KeyedVisitor keyedVisitor) {
        return keyedVisitor.lastResult;
    }
}
