/*
 * Shows a text tooltip in its own sub-panel window placed next to an anchor view. The constructor
 * inflates the tooltip view once and fills one layout-params object that every show reuses. show
 * removes any visible tooltip, sets the text, writes gravity and x/y through computePosition, then
 * adds the view to the window manager. hide removes it again. isShowing is derived from the view's
 * parent, so no separate flag has to stay in sync.
 */
package android.support.v7.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v7.appcompat.R;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

class TooltipPopup {
    private final Context context;
    private final View tooltipView;
    private final TextView messageView;
    /**
     * Scratch buffers that each computePosition call overwrites; nothing in them carries over
     * between calls.
     */
    private final Rect displayFrame = new Rect();
    private final int[] appLocation = new int[2];
    private final int[] anchorLocation = new int[2];
    /**
     * Built once in the constructor; show later overwrites only gravity, x, y and token.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    TooltipPopup(Context context) {
        this.context = context;
        // Inflated with no parent, so the view has no parent until addView, which isShowing relies
        // on.
        this.tooltipView = LayoutInflater.from(this.context).inflate(R.layout.tooltip, null);
        this.messageView = this.tooltipView.findViewById(R.id.message);

        this.layoutParams.setTitle(TooltipPopup.class.getSimpleName());
        this.layoutParams.packageName = this.context.getPackageName();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        this.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.windowAnimations = R.style.Animation_AppCompat_Tooltip;
        // The tooltip never takes focus or touches, so input keeps going to the window underneath.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    void show(View anchorView, int anchorX, int anchorY, boolean fromTouch, CharSequence tooltipText) {
        // The window manager refuses to add a view that is already attached, so a visible tooltip
        // is removed before it is re-added.
        if(this.isShowing()) {
            this.hide();
        }

        this.messageView.setText(tooltipText);
        // Position and the anchor's window token are written into layoutParams before addView,
        // which reads them when the window is created.
        this.computePosition(anchorView, anchorX, anchorY, fromTouch, this.layoutParams);
        this.layoutParams.token = anchorView.getApplicationWindowToken();
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this.tooltipView, this.layoutParams);
    }

    void hide() {
        if(this.isShowing()) {
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this.tooltipView);
        }
    }

    boolean isShowing() {
        // The parent is non-null only between addView and removeView.
        return this.tooltipView.getParent() != null;
    }

    private void computePosition(View anchorView, int anchorX, int anchorY, boolean fromTouch, WindowManager.LayoutParams outParams) {
        int preciseAnchorThreshold = this.context.getResources().getDimensionPixelOffset(R.dimen.tooltip_precise_anchor_threshold);
        // Narrow anchors ignore the given x and centre on the anchor, e.g. width 40 gives anchorX
        // 20.
        if(anchorView.getWidth() < preciseAnchorThreshold) {
            anchorX = anchorView.getWidth() / 2;
        }

        int anchorTopY;
        int anchorBottomY;
        // Tall anchors use a band of plus or minus offset around anchorY, e.g. anchorY 100 and
        // offset 8 give 92..108; shorter anchors use their full height.
        if(anchorView.getHeight() >= preciseAnchorThreshold) {
            int offset = this.context.getResources().getDimensionPixelOffset(R.dimen.tooltip_precise_anchor_extra_offset);
            anchorTopY = anchorY - offset;
            anchorBottomY = anchorY + offset;
        } else {
            anchorTopY = 0;
            anchorBottomY = anchorView.getHeight();
        }

        // Horizontal centring makes x an offset from the frame's centre, which is why half the
        // frame width is subtracted below.
        outParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        int yOffset = this.context.getResources().getDimensionPixelOffset(fromTouch?R.dimen.tooltip_y_offset_touch:R.dimen.tooltip_y_offset_non_touch);
        View appView = getActivityRootView(anchorView);
        // Without an app view, x and y keep whatever the previous show left in the params.
        if(appView == null) {
            Log.e("TooltipPopup", "Cannot find app view");
        } else {
            appView.getWindowVisibleDisplayFrame(this.displayFrame);
            // no usable frame: fall back to the whole screen below the status bar
            if(this.displayFrame.left < 0 && this.displayFrame.top < 0) {
                Resources resources = this.context.getResources();
                // A lookup by name returns 0 when nothing is found, and the status bar height then
                // stays 0.
                int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = 0;
                if(statusBarHeightId != 0) {
                    statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
                }

                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                this.displayFrame.set(0, statusBarHeight, displayMetrics.widthPixels, displayMetrics.heightPixels);
            }

            appView.getLocationOnScreen(this.appLocation);
            anchorView.getLocationOnScreen(this.anchorLocation);
            // The anchor position becomes relative to the app root view.
            this.anchorLocation[0] -= this.appLocation[0];
            this.anchorLocation[1] -= this.appLocation[1];
            // Example: anchor at 300, anchorX 50, frame width 1080 gives x = 350 - 540 = -190, so
            // the tooltip's centre lands 350 px from the left.
            outParams.x = this.anchorLocation[0] + anchorX - this.displayFrame.width() / 2;
            // Measuring with UNSPECIFIED gives the tooltip's natural height before it is placed.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.tooltipView.measure(measureSpec, measureSpec);
            int tooltipHeight = this.tooltipView.getMeasuredHeight();
            int yAbove = this.anchorLocation[1] + anchorTopY - yOffset - tooltipHeight;
            int yBelow = this.anchorLocation[1] + anchorBottomY + yOffset;
            // Touch prefers above unless that goes past the top (negative y). Otherwise the
            // tooltip goes below unless its bottom passes the frame height, e.g. yBelow 900 plus
            // height 200 exceeds 1000, so it goes above.
            if(fromTouch) {
                if(yAbove >= 0) {
                    outParams.y = yAbove;
                } else {
                    outParams.y = yBelow;
                }
            } else if(yBelow + tooltipHeight <= this.displayFrame.height()) {
                outParams.y = yBelow;
            } else {
                outParams.y = yAbove;
            }

        }
    }

    private static View getActivityRootView(View v) {
        // Unwraps ContextWrapper layers until an Activity is found, and falls back to the view's
        // root.
        for(Context context = v.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper)context).getBaseContext()) {
            if(context instanceof Activity) {
                return ((Activity)context).getWindow().getDecorView();
            }
        }

        return v.getRootView();
    }
}
