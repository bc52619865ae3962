/*
 * An empty final class with no fields or methods, so it holds no state and no behaviour.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

public final class LocalRepositoryHelper {}
