/*
 * Handles a hooked call whose arguments are an event name and optional JSON metadata. It turns the
 * metadata into a string map and records the event through the bridge's event recorder. If
 * converting the metadata fails, the error is logged at debug level and the event is not recorded.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonCallHandler extends HookCallback
{
    final ApiBridge bridge;
    // Stored masked and decoded when the class loads.
    private static final String logTag = decode("");

    JsonCallHandler(ApiBridge bridge)
    {
        super();
        this.bridge = bridge;
    }

    /**
     * Uses the same XOR unmasking as the connector but with its own five masks, chosen by index
     * modulo 5, so index 6 uses the mask for remainder 1.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 122;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        // Expects args[0] to be a String and args[1] to be a JSONObject or null; other types throw
        // ClassCastException.
        String name = (String) args[0];
        JSONObject metadata = (JSONObject) args[1];

        try
        {
            // Null metadata leaves this map empty, so the event is still recorded with no
            // properties.
            Map<String, String> properties = new HashMap<String, String>();
            if (metadata != null)
            {
                properties = ConditionUtil.toTypedMap(JsonUtils.toMap(metadata), String.class);
            }

            this.bridge.eventRecorder.record(name, Payload.EVENT, properties);
        }
        catch (JSONException e)
        {
            // The unmasked field is passed as the message, with ApiBridge.LOG_TAG as the tag.
            Logger.debug(ApiBridge.LOG_TAG, logTag, e);
        }
    }
}
