package ir.torverex.irancelli.ui;

import android.animation.Animator;

import androidx.core.util.Supplier;

import java.util.ArrayList;
import java.util.List;

// Progress of a running menu intro: its step, the animators to cancel, when its hint shows and how to skip it.
public class AnimationState {
    /**
     * Public and mutable, so callers add the animators that must be cancelled when the intro is
     * skipped.
     */
    public final List<Animator> animators = new ArrayList<>();
    private int step;
    private Supplier<Boolean> showCondition;
    private Runnable onFinish;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setShowCondition(Supplier<Boolean> showCondition) {
        this.showCondition = showCondition;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * Null when no finish action was set.
     */
    public Runnable getOnFinish() {
        return onFinish;
    }
}
