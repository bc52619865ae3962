package com.garsatia.server.common.utils;

/**
 * Has no members and is never instantiated here.
 */
public final class CommonUtilsStub {}
