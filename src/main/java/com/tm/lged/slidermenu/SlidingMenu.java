package com.tm.lged.slidermenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the activity's content. Opening it slides the content aside, leaving a strip of
 * the content (the behind offset) in view; a tap on that strip closes the menu again.
 *
 * Modes: setMode(0) menu on the left, setMode(1) menu on the right.
 * Touch modes: setTouchModeAbove(0) no swipe, setTouchModeAbove(1) a swipe anywhere opens/closes.
 * attachToActivity(activity, 1): the activity's content view is moved into this layout.
 */
public class SlidingMenu extends FrameLayout {
    private static final int ANIMATION_DURATION = 250;

    private int mode = 0;
    private int touchModeAbove = 0;
    private boolean slidingEnabled = true;
    private Drawable shadow;
    private int behindOffset = 0;
    private float fadeDegree = 0;

    private View menu;
    private View content;
    private boolean menuShowing = false;
    private float openFraction = 0;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    /** Moves the activity's content view into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View activityContent = contentParent.getChildAt(0);
        contentParent.removeView(activityContent);
        content = activityContent;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout behind the content. */
    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        menuShowing = !menuShowing;
        if (menu != null && menuShowing) {
            menu.setVisibility(VISIBLE);
        }
        if (content == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, menuShowing ? 1 : 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // a close cut short by a new open leaves the content aside and the menu shown
                if (menu != null && !menuShowing && openFraction == 0) {
                    menu.setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();
    }

    private int slideDistance() {
        return Math.max(0, getWidth() - behindOffset);
    }

    // Moves the content (0 = closed, 1 = open) and fades the menu: darkened by fadeDegree when
    // closed, clear when open.
    private void setOpenFraction(float fraction) {
        openFraction = fraction;
        content.setTranslationX((mode == 1 ? -1 : 1) * fraction * slideDistance());
        if (menu != null) {
            menu.setAlpha(1f - fadeDegree * (1f - fraction));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu takes the whole width except the behind offset, on the side set by the mode.
        if (menu != null) {
            LayoutParams lp = (LayoutParams) menu.getLayoutParams();
            lp.gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
            lp.leftMargin = mode == 1 ? behindOffset : 0;
            lp.rightMargin = mode == 1 ? 0 : behindOffset;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (content != null) {
            setOpenFraction(openFraction);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow lies along the content's edge on the menu's side.
        if (shadow != null && content != null && content.getTranslationX() != 0) {
            int width = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth()
                    : (int) (8 * getResources().getDisplayMetrics().density);
            int edge = (int) (mode == 1 ? content.getRight() + content.getTranslationX()
                    : content.getLeft() + content.getTranslationX() - width);
            shadow.setBounds(edge, 0, edge + width, getHeight());
            shadow.draw(canvas);
        }
    }

    // The part of the content still in view while the menu is open.
    private boolean isOnContentStrip(float x) {
        return mode == 1 ? x < behindOffset : x > getWidth() - behindOffset;
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return slidingEnabled && touchModeAbove == 1 && dx > touchSlop
                && dx > 2 * Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return menuShowing && isOnContentStrip(downX);
            case MotionEvent.ACTION_MOVE:
                dragging = isSwipe(ev);
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = isSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float dx = ev.getX() - downX;
                    boolean open = mode == 1 ? dx < 0 : dx > 0;
                    if (open != menuShowing) {
                        toggle();
                    }
                } else if (menuShowing && isOnContentStrip(ev.getX())) {
                    toggle();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
