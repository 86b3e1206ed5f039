package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/* Forwards events through reflection to a tracking class that may be present at runtime. */
public class ReflectiveEventSink implements EventLogger2 {

    private static final String TAG = ReflectiveEventSink.class.getSimpleName();

    private static final String[] strings = unscramble(new String[] {
            "G8)c8je^;,Do8jDJMl?ez6gC@K45y_6=5-n}jTjb8 >oO&f/kq^WfTfUe<3l62mHB -W<mq@Drqeg<4uHm%;D5.o0K=6S;n $6E@oR3,5Ml,jt% $FH\u0000L@K?i",
            "$[zw]L/8{I* u=I}[#z4_m$@&OS$')f_,VCOQ)q}m^^FjNZ;Qd,ip'2X8Y4y6$,3+*(>[+<<XM[\u0000 zEy*7y.[ FFm|-'>rDl0ulL>uHW![%Lai!(I,W}ua~77\\u]cE7Ew^Xuvo<<s@^uA/{7eO?h<y/t6hPt?8Qd>X=P",
            "$[zw]L/8{I* u=I}[#z4_m$@&OS$')f_,VCOQ)q}m^^FjNZ;Qd,ip'2X8Y4y6$,3+*(>[+<<XM[\u0000 zEy*7y.[ FFm|-'>rDl0ulL>uHW![%Lai!(I,W}ua~77\\u]cE7Ew^Xuvo<<s@^uA/{7eO?h<y/t6hPt?8Qd>X4P",
            "$[zw]L/8{I* u=I}[#z4_m$@&OS$')f_,VCOQ)q}m^^FjNZ;Qd,ip'2X8Y4y6$,3+*(>[+<<XM[\u0000 zEy*7y.[ FFm|-'>rDl0ulL>uHW![%Lai!(I,W}ua~77\\u]cE7Ew^Xuvo<<s@^uA/{7eO?h<y/t6hPt?8Qd>X<P",
            "$[zw]L/8{I* u=I}[#z4_m$@&O6$w&fs|VZ~z(G-8Q\\i\\m9'5Gt\u001E-$(n*K.c#z?VhK=; bt*NW>|$zJ~c",
            "$[zw]L/8{I* u=I}[#z4_m$@&OS$')f_,[T[?q`)_vQ52^[!V9Pe",
            "$[zw]L/8{I* u=I}[#z4_m$@&O*5DHf_,[T[?q`)_vQ52^[!V9Pe=",
            " :='j>#Pu~~'=",
            "\"Zm@?lF=1Z$Y",
            ")ilf322<]_\t^-]=kkW",
            ";*7$juuTL-;wb-.",
            "?wGq!(4KE(sbM HqcUL&_tsj/)A]v70u_5CX",
            "] DJ;66g\u001E-\\+*#4=4\t^-]=kkW",
            "^i[$'NX2^=_iN,V0Nvz)\u001E-#4=4\t^-]=kkW",
            "n\"A}Tzb=(k\""
    });

    public static int tickCount = 0;

    // Reflection
    private Class<?>    targetClass;
    private Method      stateMethod;
    private Method      trackMethod;
    private Method      listMethod;
    private Object      stateHolder;
    private Object      stateValue;

    private boolean enabled;
    private boolean warned;

    public ReflectiveEventSink() {
        try {
            targetClass = Class.forName(strings[10]);
            trackMethod = targetClass.getDeclaredMethod(strings[13], String.class, Map.class);
            stateMethod = targetClass.getDeclaredMethod(strings[12]);
            Logger.info(TAG, strings[14]);
        } catch (ClassNotFoundException ce) {
            Logger.info(TAG, strings[9]);
        } catch (NoSuchMethodException nsme) {
            Logger.warning(TAG, strings[11]);
        }

        enabled = ((trackMethod != null) && (stateMethod != null));
        warned = false;
    }

    /** Returns the first value held in the target class's static map of maps, or null when there is none. */
    private Object findFirstEntry() throws Exception {
        List<Object> found = new ArrayList<Object>();
        Field entriesField = targetClass.getDeclaredField(strings[4]);
        if (!entriesField.isAccessible())
            entriesField.setAccessible(true);
        Map<String, Map<String, Object>> entries = (Map<String, Map<String, Object>>)entriesField.get(null);
        for (Map<String,Object> values: entries.values()) {
            for (Object value:  values.values()) {
                found.add(value);
            }
        }

        return found.isEmpty() ? null : found.get(0);
    }

    private boolean ensureReady() {
        if (stateHolder != null)
            return true;

        String error = null;
        try {
            stateHolder = findFirstEntry();
            if (stateHolder != null) {
                stateValue = stateMethod.invoke(stateHolder);
                bindListMethod(stateValue);
            } else error = strings[8];
        } catch (Exception e) { error = e.getLocalizedMessage(); }

        if (!TextUtils.isEmpty(error) && !warned) {
            String out = String.format(strings[7], error);
            Logger.warning(TAG, out);
            warned = true;
        }

        return TextUtils.isEmpty(error) && stateHolder != null;
    }

    private void bindListMethod(Object stateValue) throws NoSuchMethodException {
        if (stateValue == null) {
            return;
        }
        Class<?> cl = stateValue.getClass();
        listMethod = cl.getDeclaredMethod(strings[5], String.class, Object.class);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return strings[6];
    }

    @Override
    public void logEvent(String aName, Map<String, String> aParams) {
        if (!enabled) return;
        if (!ensureReady()) return;

        try {
            trackMethod.invoke(stateHolder, aName, aParams);
        } catch (IllegalAccessException ae) {
            Logger.warning(TAG, strings[3]);
        } catch (InvocationTargetException ie) {
            Logger.warning(TAG, strings[2]);
        }
    }

    @Override
    public void logEventArgs(String aName, String[] aArgs) {
        if (!enabled) return;
        if (!ensureReady() || listMethod == null) return;

        try {
            listMethod.invoke(stateValue, aName, Arrays.toString(aArgs));
        } catch (IllegalAccessException ae) {
            Logger.warning(TAG, strings[0]);
        } catch (InvocationTargetException ie) {
            Logger.warning(TAG, strings[1]);
        }
    }

    // Literals are stored XOR-scrambled with a five-step rolling mask and restored once at class load
    private static String[] unscramble(String[] values) {
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0: mask = 74; break;
                    case 1: mask = 117; break;
                    case 2: mask = 62; break;
                    case 3: mask = 95; break;
                    default: mask = 16; break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            values[i] = new String(chars).intern();
        }
        return values;
    }
}
