package com.apptimize;

/** A fixed value written in the rule itself. */
class ConstantSource extends ValueSource {
    ConstantSource(String constant) {
        super("", constant);
    }

    /**
     * The constant is stored as the name, so the bucket plays no part.
     */
    @Override
    public Object resolve(Bucket bucket) {
        return name;
    }
}
