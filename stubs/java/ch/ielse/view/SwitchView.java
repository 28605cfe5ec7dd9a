/*
 * Stand-in for the ch.ielse.view.SwitchView switch, written from its callers in this app: an
 * on/off switch inflated from XML. A tap asks the listener to turn it on or off, and the listener
 * sets the state with toggleSwitch. Drawn as one solid bar: green when on, grey when off.
 */
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off view whose state changes through setOpened or toggleSwitch, or on tap through the
 * listener.
 */
public class SwitchView extends View {
    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener == null) {
            toggleSwitch(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the whole view with one flat colour, where the library draws a switch shape.
        canvas.drawColor(opened ? Color.rgb(0x2E, 0x9D, 0x4F) : Color.rgb(0x9E, 0x9E, 0x9E));
    }
}
