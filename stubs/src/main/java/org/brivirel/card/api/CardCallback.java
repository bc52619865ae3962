// Stand-in for a type of the quick-app card engine's API (the engine, loaded from its own APK, can't be had).
package org.brivirel.card.api;

public interface CardCallback {
}
