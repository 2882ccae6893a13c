package com.gs.android.dc.domain.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that CommonTools.checkIntegrity checks: 1 must not be null, 2 must not be null or
 * empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NeedField {
    int isNeed();
}
