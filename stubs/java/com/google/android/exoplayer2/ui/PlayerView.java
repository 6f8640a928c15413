// Stand-in for the media player library's view. It draws no video: a black frame that holds the
// player, the resize mode and a plain controller bar, shown by b() when the controller is in use
// and hidden by a touch or after the show timeout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import e.a.b.b.y;

public class PlayerView extends FrameLayout
{
    public interface ControllerVisibilityListener
    {
        void onVisibilityChange(int visibility);
    }

    private final View controller;
    private y player;
    private boolean useController;
    private int controllerShowTimeoutMs = 5000, resizeMode;
    private ControllerVisibilityListener visibilityListener;
    private final Runnable hideController = this::hideController;

    public PlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        controller = new View(context);
        controller.setBackgroundColor(Color.DKGRAY);
        controller.setVisibility(View.GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(48 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    public void setPlayer(y player)
    {
        this.player = player;
    }

    public y getPlayer()
    {
        return player;
    }

    public void setUseController(boolean useController)
    {
        this.useController = useController;
        if (!useController) hideController();
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs)
    {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener)
    {
        visibilityListener = listener;
    }

    public void setResizeMode(int resizeMode)
    {
        // Only stored here. The library's view applies the mode to its video layout.
        this.resizeMode = resizeMode;
    }

    public int getResizeMode()
    {
        return resizeMode;
    }

    /** Shows the controller when it is in use. */
    public void b()
    {
        if (!useController) return;
        removeCallbacks(hideController);
        if (controllerShowTimeoutMs > 0) postDelayed(hideController, controllerShowTimeoutMs);
        if (controller.getVisibility() == View.VISIBLE) return;
        controller.setVisibility(View.VISIBLE);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(View.VISIBLE);
    }

    private void hideController()
    {
        removeCallbacks(hideController);
        if (controller.getVisibility() != View.VISIBLE) return;
        controller.setVisibility(View.GONE);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch on a hidden bar goes to FrameLayout and shows nothing, while the library's view
        // shows its controller on a touch when it is in use.
        if (controller.getVisibility() != View.VISIBLE) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) hideController();
        return true;
    }
}
