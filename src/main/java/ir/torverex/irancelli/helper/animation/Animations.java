/*
 * Runs property animations on Android views with ObjectAnimator and AnimatorSet: shakes, staggered
 * off-screen slides, fades, shrink and grow around a pin view, spins, image flips that swap
 * drawables mid-turn, an intro card sequence and two menu transitions. Most single-view helpers
 * put the view on a hardware layer while it animates and drop the layer when it ends. The public
 * animating flag is shared state. Group animations save it, set it true and restore it from the
 * end listener of their last animator. The menu and card sequences clear it directly at their
 * final step. The menu transitions chain these helpers through Runnables run from end callbacks,
 * and the chain finishes with a MenuCallback.onTransitionEnd call.
 */
package ir.torverex.irancelli.helper.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;

import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DisplayLayout;
import ir.torverex.irancelli.ui.AnimationState;
import ir.torverex.irancelli.ui.Direction;
import ir.torverex.irancelli.ui.MenuCallback;
import ir.torverex.irancelli.ui.MenuScreen;

import java.util.Collections;

public class Animations {
    /**
     * True while a group or sequence runs. slideViews, shrinkViews, spinViews and flipImage each
     * restore the value they found, so calls started while it is already true leave it true.
     */
    public boolean animating = false;
    private final FrameLayout root;
    /**
     * Used only by slideViews for Right and Bottom slides. screenHeight holds the constructor's
     * third argument and is the edge that Bottom slides move past.
     */
    int screenWidth, screenHeight;

    /**
     * root is the view whose layer type the card sequence changes and whose background
     * setActivityRootBackColorAlpha tints.
     */
    public Animations(final FrameLayout root, int screenWidth, int guidelineHorizontal) {
        this.root = root;
        this.screenWidth = screenWidth;
        this.screenHeight = guidelineHorizontal;
    }

    /**
     * Converts dp to pixels on the chosen axis through DisplayLayout, then hands the pixel amount
     * to shakeView unchanged.
     */
    public void translateByFactor(View view, DisplayLayout displayLayout, boolean inY, int count, float dp, long startDelay, long duration, final Runnable onFinish) {
        int px = inY ? displayLayout.dpToPxY(dp) : displayLayout.dpToPxX(dp);
        shakeView(view, inY, count, px, startDelay, duration, onFinish);
    }

    /**
     * Plays one ObjectAnimator over translation keyframes on the chosen axis, starting and
     * finishing at 0, and runs onFinish from its end listener.
     */
    public void shakeView(final View view, boolean inY, int count, int translate, long startDelay, long duration, final Runnable onFinish) {
        String rotationType = inY ? "translationY" : "translationX";
        // The array has 1 + 4·count slots, but the loop fills only indices 1 to 3·count, so the
        // trailing count slots keep Java's default 0. For count 4 the pattern t, -t, 0 repeats
        // four times through index 12, then zeros follow at 13–16. Keyframes are spaced evenly, so
        // the shake uses the first 12 of 16 intervals and the view rests at its origin for the
        // last quarter of the duration.
        float[] detail = new float[1 + count * 4];
        for (int i = 1; i < count * 3; i += 3) {
            detail[i] = translate;
            detail[i + 1] = -translate;
            detail[i + 2] = 0;
        }
        // Index 0 is the first keyframe, so the animation starts from 0 rather than from the
        // view's current offset.
        detail[0] = 0;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, rotationType, detail);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                if (onFinish != null)
                    onFinish.run();
            }
        });
        objectAnimator.start();
    }

    /**
     * Slides each view between an off-screen offset and its layout position along one edge.
     * Forward plays offset→0 (slide in); reverse plays 0→offset (slide out) and hides the views at
     * the end. Null or empty input returns at once, without running onFinish or touching
     * animating.
     */
    public void slideViews(final View[] views,
                           Direction direction,
                           final boolean reverse,
                           int negDelay, int animDuration,
                           final Runnable onFinish) {
        if (views == null || views.length == 0) return;
        boolean saveAnimating = animating;
        animating = true;

        ObjectAnimator[] animators = new ObjectAnimator[views.length];
        for (int i = 0; i < views.length; i++) {
            float translationAxis;
            boolean inX;
            switch (direction) {
                case Left:
                default:
                    // Each offset pushes the view 10px past the edge: Left puts its right edge at
                    // -10. For Right, a view with left 200 and screenWidth 1080 gets 890, which
                    // puts its left edge at 1090. Top and Bottom work the same way against 0 and
                    // screenHeight. Any other direction takes the Left case through default.
                    translationAxis = -(views[i].getRight() + 10);
                    inX = true;
                    break;
                case Right:
                    translationAxis = screenWidth - views[i].getLeft() + 10;
                    inX = true;
                    break;
                case Top:
                    translationAxis = -(views[i].getBottom() + 10);
                    inX = false;
                    break;
                case Bottom:
                    translationAxis = screenHeight - views[i].getTop() + 10;
                    inX = false;
                    break;
            }
            String rotationType = inX ? "translationX" : "translationY";
            animators[i] = ObjectAnimator
                    .ofFloat(views[i], rotationType, translationAxis, 0);
            animators[i].setDuration(animDuration);
            // With negDelay 150, view 0 starts at once and view 2 after 300ms; the long cast keeps
            // the product from overflowing int.
            animators[i].setStartDelay(i * (long) negDelay);
            View view = views[i];
            animators[i].addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ((View) ((ObjectAnimator) animation).getTarget()).setLayerType(View.LAYER_TYPE_NONE, null);
                    // In reverse the view ends off-screen, so it is hidden there.
                    if (reverse)
                        view.setVisibility(View.INVISIBLE);
                }
            });
            // reverse() on an animator that has not started plays it from its end value back to
            // its start, here from 0 out to the off-screen offset.
            if (!reverse) {
                animators[i].start();
            } else {
                animators[i].reverse();
            }
        }
        // The last view has the largest start delay and the same duration, so its end listener
        // stands for the whole group. It hides all views again on reverse, restores animating and
        // runs onFinish.
        animators[animators.length - 1].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (reverse) {
                    for (View view : views) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                animating = saveAnimating;
                if (onFinish != null)
                    onFinish.run();
            }
        });
    }

    /**
     * Forward fades alpha 1→0; reverse plays 0→1 as a fade-in. The started animator is returned so
     * a caller can cancel it or add listeners.
     */
    public ObjectAnimator fadeOut(final View view, long duration, long startDelay, boolean reverse, final Runnable onFinish) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                if (onFinish != null)
                    onFinish.run();
            }
        });
        if (!reverse) {
            objectAnimator.start();
        } else {
            objectAnimator.reverse();
        }
        return objectAnimator;
    }

    /**
     * Scales each view to 37% around the center of pin, staggered 100ms per index after
     * startDelay; backward grows views from 0.37 back to 1. Only the Y animator of the last view
     * restores animating and runs onFinish. With an empty array no such listener exists, so
     * animating stays true and onFinish never runs.
     */
    public void shrinkViews(View pin, View[] views, long startDelay, long animDuration, boolean backward, final Runnable onFinish) {
        boolean saveAnimating = this.animating;
        this.animating = true;
        for (int i = 0; i < views.length; i++) {
            // getX is relative to the parent, so when pin and the view share a parent this lands
            // on pin's center. For example, pin at x 500 with width 100 and a view at x 300 give
            // pivot 250, which is 550 in the parent.
            views[i].setPivotX(pin.getX() - views[i].getX() + pin.getWidth() / 2f);
            views[i].setPivotY(pin.getY() - views[i].getY() + pin.getHeight() / 2f);
            views[i].setLayerType(View.LAYER_TYPE_HARDWARE, null);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(views[i], "scaleX", 1, 0.37f).setDuration(animDuration);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(views[i], "scaleY", 1, 0.37f).setDuration(animDuration);
            // AnticipateInterpolator first grows the view slightly before it shrinks.
            animatorX.setInterpolator(new AnticipateInterpolator());
            animatorY.setInterpolator(new AnticipateInterpolator());
            animatorX.setStartDelay(startDelay + i * 100L);
            animatorY.setStartDelay(startDelay + i * 100L);

            // The layer was set up front rather than on start; each view drops it when its Y
            // animator ends.
            animatorY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((View) ((ObjectAnimator) animation).getTarget()).setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            if (i == views.length - 1)
                animatorY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = saveAnimating;
                        if (onFinish != null)
                            onFinish.run();
                    }
                });
            if (backward) {
                animatorX.reverse();
                animatorY.reverse();
            } else {
                animatorX.start();
                animatorY.start();
            }
        }
    }

    /**
     * Starts every view shown, at 30% scale and 1080° (three turns), then over 2000ms turns it to
     * 0° and scales it to 1 around origin's center, staggering sets by 150ms. The single-value
     * ofFloat calls animate from the values just set, so those setters must run first. views must
     * be non-empty, since the last set is indexed directly. That set's end listener restores
     * animating and runs onFinish. The sets are returned so a caller can end them early.
     */
    private AnimatorSet[] spinViews(View origin, View[] views, final Runnable onFinish) {
        boolean saveAnimating = animating;
        animating = true;
        AnimatorSet[] animatorSets = new AnimatorSet[views.length];
        for (int i = 0; i < views.length; i++) {
            views[i].setPivotX(origin.getX() - views[i].getX() + origin.getWidth() / 2f);
            views[i].setPivotY(origin.getY() - views[i].getY() + origin.getHeight() / 2f);
            views[i].setScaleX(.3f);
            views[i].setScaleY(.3f);
            views[i].setRotation(1080f);
            views[i].setLayerType(View.LAYER_TYPE_HARDWARE, null);
            views[i].setVisibility(View.VISIBLE);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(views[i], "rotation", 0f).setDuration(2000L);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(views[i], "scaleX", 1f).setDuration(2000L);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(views[i], "scaleY", 1f).setDuration(2000L);
            animatorSets[i] = new AnimatorSet();
            animatorSets[i].playTogether(animator1, animator2, animator3);
            animatorSets[i].setStartDelay(i * 150L);
            animatorSets[i].addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Child 0 is the rotation animator, added first in playTogether, and its
                    // target is this set's view.
                    ObjectAnimator objectAnimator = (ObjectAnimator) ((AnimatorSet) animation).getChildAnimations().get(0);
                    View view = ((View) objectAnimator.getTarget());
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            animatorSets[i].start();
        }
        animatorSets[animatorSets.length - 1].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = saveAnimating;
                if (onFinish != null)
                    onFinish.run();
            }
        });
        return animatorSets;
    }

    /**
     * Spins the image about its vertical axis by count×720° and swaps drawables at edge-on angles,
     * ending on secondResource. A pivotX of Float.MAX_VALUE means the view's horizontal center.
     */
    public void flipImage(final ImageView view, final int firstResource, final int secondResource, long startDelay, long animDuration, int count, final float pivotX, final Runnable onFinish) {
        boolean saveAnimating = animating;
        animating = true;
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.setPivotX(pivotX == Float.MAX_VALUE ? view.getWidth() / 2f : pivotX);
        view.setPivotY(view.getHeight() / 2f);
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "rotationY", 0f, count * 720);
        oa.setStartDelay(startDelay);
        oa.setDuration(animDuration);
        final Drawable newDrawable = view.getContext().getResources().getDrawable(firstResource);
        final Drawable oldDrawable = view.getContext().getResources().getDrawable(secondResource);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // state records the last swap so each swap fires once per 720° cycle, even though many
            // frames fall in the same range.
            int state = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ImageView view = (ImageView) ((ObjectAnimator) animation).getTarget();
                float rotation = (Float) animation.getAnimatedValue();
                // For count 1, the first frame past 0° shows firstResource. At 90° (edge-on) it
                // switches to secondResource for the back side, at 270° back to firstResource, and
                // at 450° to secondResource, which holds to 720°. Ranges use rotation % 720, so
                // with count 2 the cycle repeats.
                if (state == 0 && rotation % 720f > 0 && rotation % 720f < 90f) {
                    view.setImageDrawable(newDrawable);
                    this.state = 1;
                } else if (state == 1 && rotation % 720f >= 90f && rotation % 720f < 270f) {
                    view.setImageDrawable(oldDrawable);
                    this.state = 2;
                } else if (state == 2 && rotation % 720f >= 270f && rotation % 720f < 450f) {
                    view.setImageDrawable(newDrawable);
                    this.state = 3;
                } else if (state == 3 && rotation % 720f >= 450f) {
                    view.setImageDrawable(oldDrawable);
                    this.state = 0;
                }
            }
        });
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ImageView) ((ObjectAnimator) animation).getTarget()).setImageDrawable(oldDrawable);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                animating = saveAnimating;
                if (onFinish != null)
                    onFinish.run();
            }
        });
        oa.start();
    }

    /**
     * Runs the intro sequence and returns an AnimationState whose step tracks progress. It is 1 on
     * start, 2 when word's spin ends, 3 when word has shrunk, 4 once the leads' spin starts, and 5
     * when that spin ends. The state's onFinish lets a caller skip ahead. Its show condition is
     * true only in steps 1–4, outside the first run.
     */
    public AnimationState animateCardFlip(final View word, final View lead, final View[] leads, final View[] rightViews, final View[] leftViews, final View hint, final Runnable onFinish) {
        AnimatorSet animatorSet = new AnimatorSet();
        final AnimationState state = new AnimationState();
        ObjectAnimator oa17 = ObjectAnimator.ofFloat(word, "scaleX", 0f, 1f);
        // setDuration returns the same animator, so oa17 and oa18 are one object.
        ObjectAnimator oa18 = oa17.setDuration(1800);
        ValueAnimator oa19 = ObjectAnimator.ofFloat(word, "scaleY", 0f, 1f).setDuration(1800);
        oa19.setInterpolator(new OvershootInterpolator());
        // After the set's 350ms delay, word grows from 0 to full size while turning 3960° (eleven
        // turns) over 1800ms; only scaleY overshoots.
        Animator oa16 = ObjectAnimator.ofFloat(word, "rotation", 0f, 3960f).setDuration(1800);
        animatorSet.setStartDelay(350);
        animatorSet.playTogether(oa16, oa18, oa19);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(word, "scaleX", 1f, .34f);
        oa4.setInterpolator(new AnticipateOvershootInterpolator());
        oa4.setStartDelay(1300);
        oa4.setDuration(700);
        ObjectAnimator oa5 = ObjectAnimator.ofFloat(word, "scaleY", 1f, .34f);
        oa5.setInterpolator(new AnticipateOvershootInterpolator());
        oa5.setDuration(700);
        // After the spin, word shrinks to 34% with an anticipate-overshoot curve; oa4 carries a
        // 1300ms start delay of its own.
        animatorSet.play(oa4).with(oa5).after(oa16);
        // Next, word turns 540° about its vertical axis while lead turns from 180° to 720°. Both
        // end at the same angle modulo 360, so lead takes word's place.
        ObjectAnimator oa6 = ObjectAnimator.ofFloat(word, "rotationY", 0f, 720f - 180f);
        oa6.setStartDelay(0);
        oa6.setDuration(1100);
        ObjectAnimator oa7 = ObjectAnimator.ofFloat(lead, "rotationY", 180f, 720f);
        oa7.setDuration(1100);
        //noinspection Convert2Lambda
        oa6.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int step = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha swaps follow word's edge-on angles. At 90° word vanishes; at 270° it
                // returns while lead hides; at 450° lead shows and word hides for good. step keeps
                // each swap to a single frame.
                if (step == 0
                        && (float) animation.getAnimatedValue() >= 90f) {
                    word.setAlpha(0f);
                    this.step = 1;
                } else if (step == 1
                        && (float) animation.getAnimatedValue() >= 270f) {
                    word.setAlpha(1f);
                    lead.setAlpha(0);
                    step = 2;
                } else if (step == 2
                        && (float) animation.getAnimatedValue() >= 450f) {
                    lead.setAlpha(1f);
                    word.setAlpha(0f);
                    step = 3;
                }
            }
        });
        animatorSet.play(oa6).with(oa7).after(oa4);
        oa16.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state.setStep(2);
                root.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        oa4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state.setStep(3);
                // lead becomes visible only once word has shrunk, just before the two flip
                // together.
                lead.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                lead.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the whole set ends, word is hidden and removed from its parent, and the
                // leads spin out from lead's center.
                hint.setVisibility(View.GONE);
                word.setLayerType(View.LAYER_TYPE_NONE, null);
                root.setLayerType(View.LAYER_TYPE_NONE, null);
                word.setVisibility(View.GONE);
                ((ViewGroup) word.getParent()).removeView(word);
                AnimatorSet[] animatorSets = spinViews(lead, leads,
                        new Runnable() {
                            @Override
                            public void run() {
                                state.setStep(5);
                                // The slides are posted to the current thread's looper, so they
                                // start on a later message after the spin's end callbacks return.
                                // rightViews enter from the left and leftViews from the right.
                                // Only the first slide's end clears animating and runs onFinish,
                                // which therefore must be non-null.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        slideViews(rightViews, Direction.Left, false, 150, 800, new Runnable() {
                                            @Override
                                            public void run() {
                                                animating = false;
                                                onFinish.run();
                                            }
                                        });
                                        slideViews(leftViews, Direction.Right, false, 150, 800, null);
                                    }
                                });
                            }
                        });
                // Keeping the spin sets in state lets finishAnimations end them when the caller
                // skips.
                Collections.addAll(state.animators, animatorSets);
                state.setStep(4);
            }
        });
        // word is made visible at zero scale, so it appears to grow from nothing once the delayed
        // set starts.
        word.setScaleX(0f);
        word.setScaleY(0f);
        word.setVisibility(View.VISIBLE);
        word.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animating = true;
        state.setStep(1);
        // The hint is shown only outside the first run, matching defaultShowCondition.
        if (!AppSettings.getFirstRun()) hint.setVisibility(View.VISIBLE);
        animatorSet.start();
        state.setShowCondition(() -> defaultShowCondition(state));
        state.setOnFinish(() -> finishAnimations(animatorSet, state, lead));
        return state;
    }

    private static Boolean defaultShowCondition(AnimationState state) {
        return 1 <= state.getStep() && state.getStep() <= 4 && !AppSettings.getFirstRun();
    }

    /**
     * Cancelling a started AnimatorSet also fires its end listeners. So if the set is still
     * running, word is removed, and the spin sets are created and stored before the loop ends
     * them. Ending the last set runs the spin's completion, which sets step 5 and posts the side
     * slides. lead is forced visible and opaque because a cancel can stop it at alpha 0.
     */
    private void finishAnimations(AnimatorSet animatorSet, AnimationState state, View lead) {
        animatorSet.cancel();
        for (final Animator animator : state.animators) {
            animator.end();
        }
        lead.setVisibility(View.VISIBLE);
        lead.setAlpha(1);
        animating = false;
    }

    /**
     * Both branches slide transitionLeftViews and transitionRightViews, and the left slide's end
     * drives the rest. With mainMenu, the main-menu side views slide out and the transition views
     * slide in; then transitionViewsIn grow back from startTransition, and showMenu reports
     * MainMenu. Otherwise transitionViewsIn shrink toward startTransition while the transition
     * views slide out. Then the main-menu side views slide back in, and the right side's end
     * reports SharjMenu. transitionLeftViews must be non-empty, or the chain stops there.
     */
    public void animateMenuOut(View startTransition, View[] transitionViewsIn, View[] transitionLeftViews, View[] transitionRightViews, View[] transitionLeftViewsMainMenu, View[] transitionRightViewsMainMenu, boolean mainMenu, MenuCallback callback, Runnable callbackAfterAnim) {
        Runnable doAfterShrink = () -> showMenu(mainMenu, callback, callbackAfterAnim);
        Runnable doAfterSlide = () -> slideBothSides(transitionLeftViewsMainMenu, transitionRightViewsMainMenu, doAfterShrink);
        Runnable doSlideBothSides = () -> shrinkViewsThen(startTransition, transitionViewsIn, doAfterShrink);
        // Set before the slides, so each slideViews saves and restores true and the flag stays up
        // across steps.
        animating = true;
        callback.onTransitionStart();
        if (mainMenu) {
            slideViews(transitionLeftViewsMainMenu, Direction.Left, true, 150, 550, null);
            slideViews(transitionRightViewsMainMenu, Direction.Right, true, 150, 550, null);
        } else {
            shrinkViews(startTransition, transitionViewsIn, 0, 550, false, null);
        }
        slideViews(transitionRightViews, Direction.Right, !mainMenu, 150, 550, null);
        slideViews(transitionLeftViews, Direction.Left, !mainMenu, 150, 550, mainMenu ? doSlideBothSides : doAfterSlide);
    }

    private void shrinkViewsThen(View startTransition, View[] transitionViewsIn, Runnable doAfterShrink) {
        shrinkViews(startTransition, transitionViewsIn, 0, 550, true, doAfterShrink);
    }

    private void slideBothSides(View[] transitionLeftViewsMainMenu, View[] transitionRightViewsMainMenu, Runnable runnable) {
        // The left group's end clears animating, possibly before the right group ends; only the
        // right group's end continues to showMenu.
        slideViews(transitionLeftViewsMainMenu, Direction.Left, false, 150, 550, this::clearAnimating);
        slideViews(transitionRightViewsMainMenu, Direction.Right, false, 150, 550, runnable);
    }

    private void clearAnimating() {
        animating = false;
    }

    /**
     * Clears animating, reports MainMenu or SharjMenu to the callback, then runs callbackAfterAnim
     * if present.
     */
    private void showMenu(boolean mainMenu, MenuCallback callback, Runnable callbackAfterAnim) {
        animating = false;
        if (mainMenu)
            callback.onTransitionEnd(MenuScreen.MainMenu);
        else
            callback.onTransitionEnd(MenuScreen.SharjMenu);
        if (callbackAfterAnim != null)
            callbackAfterAnim.run();
    }

    /**
     * Slides the transition views in when nextScreen is true and out otherwise, without waiting on
     * them, and starts the flip step at once. flipViews receives its arguments by position under
     * different parameter names. imageView flips from newDrawable to newDrawable2 when they
     * differ, and each small image flips from newPixelDrawables[i] to newPixelDrawables2[i].
     * Afterwards imageViews are tagged with oldPixelDrawables and imageView with oldDrawable.
     */
    public void animateMenuSwap(final ImageView imageView,
                                final ImageView[] imageViews,
                                final int oldDrawable,
                                final int[] oldPixelDrawables,
                                final int newDrawable,
                                final int newDrawable2,
                                final int[] newPixelDrawables,
                                int[] newPixelDrawables2,
                                final View[] fadeOutViews,
                                final View[] transitionRightViews,
                                final View[] transitionLeftViews,
                                final boolean flipSidewise,
                                final boolean nextScreen,
                                final MenuScreen nextMenuScreen,
                                final MenuScreen backMenuScreen,
                                final MenuCallback callback,
                                final Runnable callbackAfterAnim) {
        animating = true;
        callback.onTransitionStart();
        Runnable doAfterSlide = () -> flipViews(fadeOutViews, nextScreen, imageViews, oldPixelDrawables, callback, nextMenuScreen, backMenuScreen, imageView, oldDrawable, callbackAfterAnim, newDrawable2, newDrawable, flipSidewise, newPixelDrawables, newPixelDrawables2);
        // Either side may be null and is then skipped.
        if (transitionRightViews != null && transitionLeftViews != null) {
            slideViews(transitionRightViews, Direction.Right, !nextScreen, 150, 550, null);
            slideViews(transitionLeftViews, Direction.Left, !nextScreen, 150, 550, null);
        } else if (transitionLeftViews != null) {
            slideViews(transitionLeftViews, Direction.Left, !nextScreen, 150, 550, null);
        } else if (transitionRightViews != null) {
            slideViews(transitionRightViews, Direction.Right, !nextScreen, 150, 550, null);
        }
        doAfterSlide.run();
    }

    /**
     * Fades the extra views, flips the main image when its two resources differ, and flips every
     * small image. doThisAfter is attached to one animator only: the main flip when it runs,
     * otherwise the last small flip. With no main flip and an empty imageViews it never runs.
     */
    private void flipViews(View[] fadeOutViews, boolean nextScreen, ImageView[] imageViews, int[] newPixelDrawables, MenuCallback callback, MenuScreen nextMenuScreen, MenuScreen backMenuScreen, ImageView imageView, int newDrawable2, Runnable callbackAfterAnim, int newDrawable, int oldDrawable, boolean flipSidewise, int[] newPixelDrawables1, int[] oldPixelDrawables) {
        if (fadeOutViews != null) {
            for (final View fadeOutView : fadeOutViews) {
                fadeOutView.setVisibility(View.VISIBLE);
                // The view is made visible first. With nextScreen true the reversed fade takes
                // alpha 0→1; otherwise alpha goes 1→0 and the view is then hidden.
                fadeOut(fadeOutView, 700, 25, nextScreen, () -> hideIfNotForward(nextScreen, fadeOutView));
            }
        }

        Runnable doThisAfter = () -> applyTagsAndMenu(imageViews, newPixelDrawables, nextScreen, callback, nextMenuScreen, backMenuScreen, imageView, newDrawable2, callbackAfterAnim);
        if (newDrawable != oldDrawable) {
            flipImage(imageView, oldDrawable, newDrawable, 110,
                    1350, 1, Float.MAX_VALUE, doThisAfter);
        }
        for (int i = 0; i < imageViews.length; i++) {
            float pivotX = Float.MAX_VALUE;
            // By default images stagger 70ms apart around their own centers. flipSidewise instead
            // puts every pivot at imageView's horizontal center, in each image's coordinates, and
            // starts all of them after a fixed 70ms.
            long startDelay = i * 70;
            if (flipSidewise) {
                pivotX = imageView.getX() - imageViews[i].getX() + imageView.getWidth() / 2f;
                startDelay = 70;
            }
            // newPixelDrawables1 and oldPixelDrawables must be at least as long as imageViews.
            flipImage(imageViews[i], newPixelDrawables1[i], oldPixelDrawables[i], startDelay, 1000, 1, pivotX,
                    (i == imageViews.length - 1 && newDrawable == oldDrawable) ? doThisAfter : null);
        }
    }

    private static void hideIfNotForward(boolean nextScreen, View fadeOutView) {
        if (!nextScreen) fadeOutView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores newPixelDrawables[i] as each image's tag and newDrawable2 as imageView's tag, reports
     * the next or back screen, and clears animating. Then it runs callbackAfterAnim, which has no
     * null check here and so must be supplied.
     */
    private void applyTagsAndMenu(ImageView[] imageViews,
                                  int[] newPixelDrawables,
                                  boolean nextScreen,
                                  MenuCallback callback,
                                  MenuScreen nextMenuScreen,
                                  MenuScreen backMenuScreen,
                                  ImageView imageView,
                                  int newDrawable2,
                                  Runnable callbackAfterAnim) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setTag(newPixelDrawables[i]);
        }
        if (nextScreen) {
            callback.onTransitionEnd(nextMenuScreen);
        } else {
            callback.onTransitionEnd(backMenuScreen);
        }
        imageView.setTag(newDrawable2);
        animating = false;
        callbackAfterAnim.run();
    }

    /**
     * Rotates only while the view sits at zero translation, so a view still displaced by a slide
     * or shake is left alone. axisVertical is passed as flipView's direction flag, and count as
     * its duration in milliseconds.
     */
    private void rotateIfReady(final View view,
                               boolean axisVertical,
                               int count,
                               final int turnArrowRotationAngle) {
        if (view.getTranslationX() == 0 && view.getTranslationY() == 0)
            flipView(view, true, axisVertical, count, turnArrowRotationAngle, null);
    }

    public void postRotation(final View turnArrow, long delay,
                             boolean axisVertical,
                             int count,
                             final int turnArrowRotationAngle) {
        // The translation check runs when the delayed message fires on the view's UI thread, not
        // when it is posted.
        turnArrow.postDelayed(() -> rotateIfReady(turnArrow, axisVertical, count, turnArrowRotationAngle), delay);
    }

    /**
     * Turns the view by turnArrowRotationAngle full turns, starting from 0: in plane when rotation
     * is set, otherwise about the vertical axis. backforward makes the target negative; angle 2
     * with backforward gives -720°, two turns counterclockwise.
     */
    public void flipView(final View view,
                         boolean rotation,
                         boolean backforward,
                         int duration,
                         final int turnArrowRotationAngle,
                         final Runnable onFinish) {
        ObjectAnimator objectAnimator;
        String propertyName;
        if (rotation) propertyName = "rotation";
        else propertyName = "rotationY";
        objectAnimator = ObjectAnimator.ofFloat(view, propertyName, 0f, turnArrowRotationAngle * (backforward ? -360 : 360));
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                if (onFinish != null)
                    onFinish.run();
            }
        });
        objectAnimator.start();
    }

    public void translateDefault(final View clickHint,
                                 DisplayLayout displayLayout,
                                 boolean axisVertical,
                                 long delay, final Runnable onFinish) {
        // A fixed shake of four cycles of 8dp over 600ms after delay; per shakeView, the last
        // 150ms rest at 0.
        translateByFactor(clickHint, displayLayout, axisVertical, 4, 8, delay, 600, onFinish);
    }

    @Keep
    public void setActivityRootBackColorAlpha(int alpha) {
        root.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }
}
