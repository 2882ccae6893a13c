package com.base.crules;

/**
 * A CustomRules provider that gives no id; callers supply the other values.
 */
public abstract class SimpleProvider implements CustomRules.IProvider {

    @Override
    public String getID() {
        return null;
    }
}
