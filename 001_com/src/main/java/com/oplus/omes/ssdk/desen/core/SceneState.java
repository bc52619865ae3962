/*
 * Pairs a data type with its replace methods, keyed by method name.
 */
package com.oplus.omes.ssdk.desen.core;

import java.util.HashMap;

/**
 * Description:场景脱敏Bean
 */
public final class SceneState {
    public String dataType;

    /**
     * 脱敏方式Map,脱敏方式为key
     */
    public HashMap replaceMethodMap;
}
