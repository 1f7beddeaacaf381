/*
 * Dialog that acts as its own lifecycle owner and holds an OnBackPressedDispatcher whose fallback
 * is Dialog's own back handling. The registry is created lazily, moved to CREATED in onCreate,
 * RESUMED in onStart and DESTROYED in onStop, then dropped so the next access builds a fresh one.
 */
package ir.torverex.irancelli.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import ir.torverex.irancelli.lifecycle.LifecycleOwner;

public class ComponentDialog extends Dialog implements LifecycleOwner, BackDispatcherOwner {
    private final OnBackPressedDispatcher backDispatcher;
    private LifecycleRegistry lifecycleRegistry;

    public ComponentDialog(Context context, int i) {
        super(context, i);
        // Calls Dialog's onBackPressed directly, bypassing this class's override.
        this.backDispatcher = new OnBackPressedDispatcher(new Runnable() {
            public final void run() {
                ComponentDialog.super.onBackPressed();
            }
        });
    }

    private final LifecycleRegistry getLifecycleRegistry() {
        LifecycleRegistry registry = this.lifecycleRegistry;
        if (registry != null) {
            return registry;
        }
        LifecycleRegistry newRegistry = new LifecycleRegistry(this);
        this.lifecycleRegistry = newRegistry;
        return newRegistry;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // From API 33 on, the dispatcher is hooked to the platform back-invoked dispatcher so back
        // events delivered through that API reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            this.backDispatcher.setOnBackInvokedDispatcher(getOnBackInvokedDispatcher());
        }
        getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Observers added before onStop aren't carried over; getLifecycle afterwards returns a new
        // registry in its initial state.
        this.lifecycleRegistry = null;
        super.onStop();
    }

    @Override
    public final Lifecycle getLifecycle() {
        return getLifecycleRegistry();
    }

    @Override
    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.backDispatcher;
    }

    @Override
    public void onBackPressed() {
        this.backDispatcher.f();
    }
}
