/*
 * Stand-in for br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener (the
 * loading-button library 1.x, not served here).
 */
package br.com.simplepass.loading_button_lib.interfaces;

public interface OnAnimationEndListener {
    void onAnimationEnd();
}
