/*
 * Connects NotLoggedInScreen's open_app_btn to its openApp method: a gets the view through
 * finder.a, gives it a listener that calls t.openApp, and returns a Binding holding the button. No
 * fields of the screen are assigned, so unbind clears only the listener and the target.
 */
package com.elrilio.android.widget;

import android.view.View;

import butterknife.Unbinder;

import c.a.a_2;
import c.a.b_2;
import c.a.c_2;

import com.elrilio.android.R;

public class NotLoggedInScreen$$ViewBinder<T extends NotLoggedInScreen> implements c_2<T> {

    public static class Binding<T extends NotLoggedInScreen> implements Unbinder {
        public View openAppButton;
        public T target;

        public Binding(T t) {
            this.target = t;
        }

        @Override
        public final void unbind() {
            // target is nulled by the first unbind, so a second call throws.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.openAppButton.setOnClickListener(null);
            this.target = null;
        }
    }

    public Binding<T> createHolder(T t) {
        return new Binding<>(t);
    }

    @Override
    public Unbinder a(b_2 finder, final T t, Object obj) {
        Binding<T> binding = createHolder(t);
        binding.openAppButton = (View) finder.a(obj, R.id.open_app_btn, "method 'openApp'");
        binding.openAppButton.setOnClickListener(new a_2() {
            @Override
            public void a(View view) {
                t.openApp();
            }
        });
        return binding;
    }
}
