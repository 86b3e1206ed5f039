/*
 * Hook callback that acts on a hooked method's return value. A View or null result is passed, with
 * the hooked object, to the loader's dispatchView. Any other result is only logged at info level,
 * using the format string built in the static block.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewTagHandler extends HookCallback {
    final LifecycleHookLoader loader;
    private static final String formatString;

    // decodes the XOR-encoded format string
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        formatString = new String(chars).intern();
    }

    ViewTagHandler(LifecycleHookLoader outer) {
        super();
        loader = outer;
    }

    @Override
    public void handleResult(Method method, Object thisObject, Object[] args, Object result) {
        // A null result takes this branch too, and casting null to View succeeds, so dispatchView
        // can receive a null view.
        if(result == null || result instanceof View) {
            loader.dispatchView(thisObject, (View) result);
            return;
        }
        // Reached only for a non-null result that is not a View, which becomes the single format
        // argument.
        Logger.info(LifecycleHookLoader.TAG, String.format(formatString, result));
    }
}
