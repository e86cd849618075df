/*
 * Gives a view an outline matching its rectangular bounds via ViewOutlineProvider.BOUNDS.
 */
package com.quamezo.noqueue.CustomTabLayout;

import android.view.View;
import android.view.ViewOutlineProvider;

class ViewUtilsLollipop {

  static void setBoundsViewOutlineProvider(View view) {
    view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
  }

}
