/*
 * Layers a child dictionary over a parent one: plain lookups take the child's value and fall back
 * to the parent only when the child gives null.
 */
package com.welronix.system.layout;

class InheritanceLayoutDictionary extends LayoutDictionary {
    private static final long serialVersionUID = 8825646691898084264L;

    LayoutDictionary parentDictionary;

    LayoutDictionary childDictionary;

    InheritanceLayoutDictionary(LayoutDictionary parent, LayoutDictionary child) {
        parentDictionary = parent;
        childDictionary = child;
    }

    @Override public Object get(Object key) {
        Object ret = childDictionary.get(key);
        if (ret == null) {
            ret = parentDictionary.get(key);
        }
        return ret;
    }

    /**
     * Nested dictionaries are merged, not shadowed. When the parent holds one under the key, the
     * result is its getMergedDictionary with the child's entry. Otherwise the child's entry is
     * returned, honouring create.
     */
    @Override public LayoutDictionary getDictionary(String key, boolean create) {
        LayoutDictionary ret = parentDictionary.getDictionary(key, false);
        if (ret == null) {
            return childDictionary.getDictionary(key, create);
        } else {
            return ret.getMergedDictionary(childDictionary.getDictionary(key, false));
        }
    }

}
