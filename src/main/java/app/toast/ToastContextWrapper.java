/*
 * Wraps a Context so that window additions made through it cannot throw. getApplicationContext
 * returns a fresh ToastAppContext. Its getSystemService hands back a SafeWindowManager for
 * WINDOW_SERVICE and defers every other service to the real application context. SafeWindowManager
 * forwards each call to the platform WindowManager, except that addView swallows any exception.
 */
package app.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * 包装 Toast 的 Context，拦截 WindowManager.addView 抛出的异常
 *
 */
@SuppressWarnings("ALL")
final class ToastContextWrapper extends ContextWrapper {

    @NonNull
    private Toast toast;

    ToastContextWrapper(@NonNull Context base, @NonNull Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // Each call builds a new wrapper, so callers comparing application contexts by identity
        // see a different object every time.
        return new ToastAppContext(getBaseContext().getApplicationContext());
    }

    private final class ToastAppContext extends ContextWrapper {
        private ToastAppContext(@NonNull Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(@NonNull String name) {
            // Only the window service is replaced; the wrapped manager comes from the real
            // application context.
            if (Context.WINDOW_SERVICE.equals(name)) {
                return new SafeWindowManager(((WindowManager) getBaseContext().getSystemService(name)));
            }
            return super.getSystemService(name);
        }
    }

    private final class SafeWindowManager implements WindowManager {

        @NonNull
        private final WindowManager delegate;

        private SafeWindowManager(@NonNull WindowManager delegate) {
            this.delegate = delegate;
        }

        @Override
        public Display getDefaultDisplay() {
            return delegate.getDefaultDisplay();
        }

        @Override
        public void removeViewImmediate(View view) {
            delegate.removeViewImmediate(view);
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // A BadTokenException, or any other Throwable, is dropped; the view is then simply not
            // added and the caller carries on.
            try {
                delegate.addView(view, params);
            } catch (WindowManager.BadTokenException e) {
                e.getMessage();
            } catch (Throwable e) {
                // ignored
            }
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            delegate.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            delegate.removeView(view);
        }

    }
}
