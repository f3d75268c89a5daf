/*
 * Builder only collects options; build passes it to the constructor, which inflates the content,
 * adds the arrow and wraps both in a popup, which show then displays before a posted place call
 * sets the bubble's position from the anchor's window coordinates once layout has run.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Small replacement for the tooltip library (not served), written from the app's calls: a popup
 * that holds the inflated content view with an arrow of the given colour, placed above the
 * anchor (below it for any other gravity). A modal tooltip lays a layer over the window that
 * takes the touches outside the content.
 */
public class SimpleTooltip {

    private static final int ARROW_SIZE = 12;

    private final View mAnchor;
    private final int mGravity;
    private final boolean mDismissOnOutsideTouch;
    private final LinearLayout mBubble;
    private final PopupWindow mPopup;

    private SimpleTooltip(Builder builder) {
        Context context = builder.context;
        mAnchor = builder.anchorView;
        mGravity = builder.gravity;
        mDismissOnOutsideTouch = builder.dismissOnOutsideTouch;

        mBubble = new LinearLayout(context);
        mBubble.setOrientation(LinearLayout.VERTICAL);
        // Inflated against the bubble, so the content keeps its own layout size.
        View content = LayoutInflater.from(context).inflate(builder.contentLayout, mBubble, false);
        // The arrow is a plain square of the given colour, unlike the library, which draws a
        // triangle pointing at the anchor.
        View arrow = new View(context);
        arrow.setBackgroundColor(builder.arrowColor);
        int arrowSize = (int) (ARROW_SIZE * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;

        mBubble.addView(content);
        mBubble.addView(arrow, mGravity == Gravity.TOP ? 1 : 0, arrowParams);
        if (builder.dismissOnInsideTouch) {
            mBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        FrameLayout overlay = new FrameLayout(context);
        overlay.addView(mBubble, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDismissOnOutsideTouch) {
                    dismiss();
                }
            }
        });
        // After the listener, which makes the view clickable: only a modal layer takes touches.
        overlay.setClickable(builder.modal);

        mPopup = builder.modal
                ? new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new PopupWindow(overlay, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setFocusable(builder.focusable);
        mPopup.setOutsideTouchable(mDismissOnOutsideTouch);
        mPopup.setClippingEnabled(false);
        if (builder.animated) {
            mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        }
    }

    public View findViewById(int id) {
        return mBubble.findViewById(id);
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    /**
     * Shows the popup, then places the bubble once the anchor has been laid out.
     */
    public void show() {
        mPopup.showAtLocation(mAnchor, Gravity.NO_GRAVITY, 0, 0);
        mAnchor.post(new Runnable() {
            @Override
            public void run() {
                place();
            }
        });
    }

    /**
     * Places the bubble centred on the anchor, above it for Gravity.TOP and below it otherwise.
     */
    private void place() {
        mBubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        int x = location[0] + mAnchor.getWidth() / 2 - mBubble.getMeasuredWidth() / 2;
        // Only Gravity.TOP is told apart here; the library also places the tooltip to the side of
        // the anchor for START and END gravities.
        int y = mGravity == Gravity.TOP
                ? location[1] - mBubble.getMeasuredHeight()
                : location[1] + mAnchor.getHeight();
        if (mPopup.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBubble.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            mBubble.setLayoutParams(params);
        } else {
            mPopup.update(x, y, -1, -1);
        }
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private int arrowColor;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean modal;
        private boolean animated;
        private int contentLayout;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder contentView(int contentLayout) {
            this.contentLayout = contentLayout;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
