package com.apptimize;

import java.lang.reflect.Method;

/**
 * Looks up a member of the fragment's class for the given position and binds it to the root node.
 */
class FragmentPositionRunnable extends BaseRunnable {
    private static final String lookupText;
    final FragmentOwner owner;
    final Object fragment;
    final int pos;
    final RootNode rootNode;

    static {
        // the text is stored XOR-encoded and decoded on class load
        char[] chars = "".toCharArray();
        int[] key = {104, 35, 41, 83, 57};
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        lookupText = new String(chars).intern();
    }

    FragmentPositionRunnable(FragmentOwner owner, Object fragment, int pos, RootNode rootNode) {
        this.owner = owner;
        this.fragment = fragment;
        this.pos = pos;
        this.rootNode = rootNode;
    }

    @Override
    public void run() {
        Method getPositionMethod = Reflection.findMethod(lookupText, fragment.getClass(), null, pos);
        rootNode.bind(getPositionMethod, owner.tracker.store);
    }
}
