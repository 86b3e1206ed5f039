/*
 * Registers RatingBar property bindings with a BindingRegistry. There is one integer property and
 * two float properties. The float properties are registered as observable and also watch one extra
 * method that takes an int argument. There is one boolean property whose methods are looked up
 * under three names. Every property and method name comes from a positional string table, which is
 * decoded once in the static initializer, so registerBindings can run any time after class
 * initialization.
 */
package com.apptimize;

import android.widget.RatingBar;

public class RatingBarBindings {
    /**
     * Decoded name table, indexed by position to match the encoded array; registerBindings uses
     * indices 0 through 11.
     */
    private static final String[] strings;

    static {
        // String constants are stored XOR-encoded with a five-character repeating key.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n) {
            decoded[n] = decode(encoded[n]);
        }
        strings = decoded;
    }

    public static void registerBindings(final BindingRegistry bindingRegistry) {
        // Integer property: the RatingBar methods matched by name with an int parameter type are
        // tied to the key through a ValueCodec.
        bindingRegistry.register(BindingKey.create(RatingBarBindings.strings[7], Scope.NUMERIC, new ValueCodec(), ReflectionHelper.findMethods(RatingBar.class, Integer.TYPE, RatingBarBindings.strings[2])));
        // Float properties go through registerObservable, and the chained observeMethod attaches
        // one more RatingBar method name, with an int parameter, to the same binding.
        bindingRegistry.registerObservable(BindingKey.create(RatingBarBindings.strings[3], Scope.NUMERIC, new FloatCodec(), ReflectionHelper.findMethods(RatingBar.class, Float.TYPE, RatingBarBindings.strings[9]))).observeMethod(bindingRegistry, RatingBarBindings.strings[6], Integer.TYPE);
        bindingRegistry.registerObservable(BindingKey.create(RatingBarBindings.strings[10], Scope.NUMERIC, new FloatCodec(), ReflectionHelper.findMethods(RatingBar.class, Float.TYPE, RatingBarBindings.strings[8]))).observeMethod(bindingRegistry, RatingBarBindings.strings[11], Integer.TYPE);
        bindingRegistry.register(BindingKey.create(RatingBarBindings.strings[0], Scope.BOOLEAN, TypeMapper.forType(Boolean.class), ReflectionHelper.findMethods(RatingBar.class, Boolean.TYPE, RatingBarBindings.strings[5], RatingBarBindings.strings[4], RatingBarBindings.strings[1])));
    }

    /**
     * Each char is XORed with the key chosen by its position mod 5, so position 7 uses 7 % 5 = 2,
     * key 46. Interning makes equal decoded names share one instance.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; ++n) {
            final int key;
            switch (n % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
