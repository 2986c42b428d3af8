/*
 * Wires FingerprintSetupDialogFragment to its layout. Method a sets confirm_view and enable_view
 * from finder.a by resource id, and keeps cancelBtn and enableBtn in the returned Binding with
 * listeners that call onCancelClick and onEnableClick. unbind clears both fields, both listeners
 * and the target.
 */
package com.elrilio.android.widget;

import android.view.View;

import butterknife.Unbinder;

import c.a.a_2;
import c.a.b_2;
import c.a.c_2;

import com.elrilio.android.R;

public class FingerprintSetupDialogFragment$$ViewBinder<T extends FingerprintSetupDialogFragment> implements c_2<T> {

    public static class Binding<T extends FingerprintSetupDialogFragment> implements Unbinder {
        public View cancelButton;
        public View enableButton;
        public T target;

        public Binding(T t) {
            this.target = t;
        }

        @Override
        public final void unbind() {
            // target is nulled last, so a second unbind throws instead of touching cleared views.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.confirm_view = null;
            this.target.enable_view = null;
            // Both listeners capture t; removing them drops the buttons' references to the
            // fragment.
            this.cancelButton.setOnClickListener(null);
            this.enableButton.setOnClickListener(null);
            this.target = null;
        }
    }

    public Binding<T> createHolder(T t) {
        return new Binding<>(t);
    }

    @Override
    public Unbinder a(b_2 finder, final T t, Object obj) {
        Binding<T> binding = createHolder(t);
        t.confirm_view = (View) finder.a(obj, R.id.fingerprint_confirm, "field 'confirm_view'");
        t.enable_view = (View) finder.a(obj, R.id.fingerprint_enable, "field 'enable_view'");
        // A click here reaches onCancelClick, not onCancel, which runs only when the dialog itself
        // is cancelled.
        binding.cancelButton = (View) finder.a(obj, R.id.cancelBtn, "method 'onCancelClick'");
        binding.cancelButton.setOnClickListener(new a_2() {
            @Override
            public void a(View view) {
                t.onCancelClick();
            }
        });
        // The dialog stays open after this click; onEnableClick swaps confirm_view for
        // enable_view.
        binding.enableButton = (View) finder.a(obj, R.id.enableBtn, "method 'onEnableClick'");
        binding.enableButton.setOnClickListener(new a_2() {
            @Override
            public void a(View view) {
                t.onEnableClick();
            }
        });
        return binding;
    }
}
