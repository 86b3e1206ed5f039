package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveGate {
    private static final String TAG = ReflectiveGate.class.getSimpleName();

    private static final String[] strings = unscramble(new String[] {
            "u$B]txgJR0oQrZn[''5.LNgj(]T`,]'q[@2OuZos)fKHPpz'7|!'8 mr_tQbAy1+F2:",
            "l-f1!+FqSM}xzW4*NB;(!+J\tHVhLRZT=-$|APhK_TFHOa&!M$ca$T:P@(g\">< \u000F_s*k%PL}8>4(.&qZ`\\H{m$|.o<($4o[\\a,x<gc13CR}O_Z u-)c0{.cF='9u",
            "^=0_f@O#%TfYv$vB&>2}o<FYb/v}*a- !/[_oAdeG?DGq+ _CtL_U\\:kR{O$9F}[^]l_}T-LXlp<s",
            "^=0_f@O#%T1'zN]5ND]<,h(D-S#J3$${:ae%Jn7Sa^ f,O(, >$KYy)&D^,(aL]=NRh3VHY]2_ cf5_+1Pc",
            ">_Z",
            "z,Bs@l,W m0}Z1j]g?$y?l!bL3NQYsy.+<Rn7-(ST;)kmo-P ]a<t_RtN$7EtYS&5I,#zXBU9-,JQ[Z*L+]Z^k1"
    });

    /** Helper function to create the proper class reference */
    public static Class<?> loadTargetClass() throws ClassNotFoundException {
        return Class.forName(strings[5]);
    }

    /** Check if the feature should be enabled. Reflection failures are passed on to the caller. */
    public static boolean isFeatureEnabled() {
        boolean enabled = false;
        try {
            Class<?> targetClass = loadTargetClass();
            Method method = targetClass.getMethod(strings[0]);
            enabled = (Boolean) method.invoke(null);
        }  catch (Throwable t) {
            throw rethrow(t);
        }

        return enabled;
    }

    public static void reportIfEnabled(SdkSettings settings) {
        try {
            if (isFeatureEnabled())
                settings.getFlags().add(SdkFlag.EXTERNAL_GATE);
        } catch (Exception e) {
            // isFeatureEnabled lets checked reflection exceptions through without declaring them
            if (e instanceof ClassNotFoundException) {
                Logger.error(TAG, strings[1], e);
            } else if (e instanceof NoSuchMethodException) {
                Logger.error(TAG, strings[4], e);
            } else if (e instanceof IllegalAccessException) {
                Logger.error(TAG, strings[3], e);
            } else if (e instanceof InvocationTargetException) {
                Logger.error(TAG, strings[2], e);
            } else {
                throw e;
            }
        }
    }

    // Throws any throwable without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Literals are stored XOR-scrambled with a five-step rolling mask and restored once at class load
    private static String[] unscramble(String[] values) {
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0: mask = 5; break;
                    case 1: mask = 90; break;
                    case 2: mask = 68; break;
                    case 3: mask = 4; break;
                    default: mask = 29; break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            values[i] = new String(chars).intern();
        }
        return values;
    }
}
