/*
 * Stand-in for br.com.simplepass.loading_button_lib.customViews.CircularProgressButton (the
 * loading-button library 1.x, not served here). A plain Button without the morph animation:
 * loading disables it and shows "...", done shows the fill colour, revert restores it and calls
 * back at once.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

public class CircularProgressButton extends Button {

    private CharSequence idleText;
    private Drawable idleBackground;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (idleText == null) {
            idleText = getText();
            idleBackground = getBackground();
        }
        setEnabled(false);
        setText("...");
    }

    /** Only a loading button shows done; the bitmap is not drawn. */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        if (idleText != null) {
            setText("");
            setBackgroundColor(fillColor);
        }
    }

    public void revertAnimation(OnAnimationEndListener onAnimationEndListener) {
        if (idleText != null) {
            setText(idleText);
            setBackground(idleBackground);
            idleText = null;
        }
        setEnabled(true);
        onAnimationEndListener.onAnimationEnd();
    }
}
