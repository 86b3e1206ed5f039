package com.apptimize;

/**
 * Operators of targeting rules. An operator is written to and read from rule JSON under its name
 * (toString); a name that is no operator reads as UNRECOGNIZED.
 */
public enum Operator {
    /**
     * Constant names are what rule JSON stores, so renaming one stops stored rules from reading
     * back.
     */
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS_TRUE, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, IS_INDETERMINATE, IS_DETERMINATE, VALUE_MISSING, VALUE_PRESENT, HAS_PROPERTY, NO_PROPERTY, IS_KNOWN_OPERATOR, IS_UNKNOWN_OPERATOR, UNRECOGNIZED;

    public static Operator fromString(String s) {
        for (Operator operator : values()) {
            // UNRECOGNIZED is skipped, so even its own name reads as UNRECOGNIZED. A null name
            // matches nothing.
            if (operator != UNRECOGNIZED && operator.toString().equals(s)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
