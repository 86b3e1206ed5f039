/*
 * Turns a call on a hooked object into a recorded event. It reads a JSONObject from the first
 * argument through a method looked up by reflection, converts it to a map, and stores that in the
 * event's parameters. It then sends the event with the fixed source to the recorder's event sink.
 * Lookup and conversion failures are logged, and the event is still sent.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonSourceHandler extends HookCallback {
    final Payload source;
    final EventRecorder recorder;
    private static final String[] STRINGS;

    // decodes the XOR-encoded string constants
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 114;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 109;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    JsonSourceHandler(EventRecorder recorder, Payload source) {
        this.recorder = recorder;
        this.source = source;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        // A null first argument ends the call without sending any event.
        if (args[0] == null) {
            return;
        }
        Map<String,Object> logParams = new HashMap<>();

        if(args[0] != null) {
            try {
                // getDeclaredMethod finds only a no-argument method declared on the argument's own
                // runtime class, not an inherited one, and setAccessible lets a non-public method
                // be called.
                Method propertiesMethod = args[0].getClass().getDeclaredMethod(STRINGS[3]);
                propertiesMethod.setAccessible(true);
                JSONObject properties = (JSONObject) propertiesMethod.invoke(args[0]);
                // A null result leaves the parameter map empty rather than storing a null entry.
                if (properties != null) {
                    logParams.put(STRINGS[0], JsonUtils.toMap(properties));
                }
            } catch (NoSuchMethodException e) {
                Logger.warning(EventRecorder.TAG, STRINGS[4], e);
            } catch (IllegalAccessException e) {
                Logger.warning(EventRecorder.TAG, STRINGS[6], e);
            } catch (InvocationTargetException e) {
                Logger.warning(EventRecorder.TAG, STRINGS[2], e);
            } catch (org.json.JSONException e) {
                Logger.warning(EventRecorder.TAG, STRINGS[1], e);
            }

        }
        // Also reached after any caught failure, so in that case the event goes out with an empty
        // parameter map.
        recorder.eventSink.onEvent(STRINGS[5], source, logParams);
    }
}
