/*
 * Callback receiving a float value whenever the background changes.
 */
package com.garsatia.teltavel.main.summary;

public interface BackgroundListener {

   void onBackgroundChanged(float value);
}
