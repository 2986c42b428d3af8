/*
 * Binds AlertDialogFragment to its layout. Method a sets alertBody and alertTitle from finder.a by
 * resource id, keeps okBtn in a Binding and gives it a listener that cancels the fragment's
 * dialog. The returned Binding is what the fragment later unbinds to clear those references.
 */
package com.elrilio.android.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import c.a.a_2;
import c.a.b_2;
import c.a.c_2;

import com.elrilio.android.R;

public class AlertDialogFragment$$ViewBinder<T extends AlertDialogFragment> implements c_2<T> {

    public static class Binding<T extends AlertDialogFragment> implements Unbinder {
        public View okButton;
        public T target;

        public Binding(T t) {
            this.target = t;
        }

        @Override
        public final void unbind() {
            // target is nulled at the end, so a second unbind throws here instead of touching
            // cleared fields.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.alertBody = null;
            this.target.alertTitle = null;
            // The anonymous listener captures t, so removing it drops the button's reference to
            // the fragment.
            this.okButton.setOnClickListener(null);
            this.target = null;
        }
    }

    public Binding<T> createHolder(T t) {
        return new Binding<>(t);
    }

    @Override
    public Unbinder a(b_2 finder, final T t, Object obj) {
        Binding<T> binding = createHolder(t);
        t.alertBody = (TextView) finder.a(obj, R.id.alertBody, "field 'alertBody'");
        t.alertTitle = (TextView) finder.a(obj, R.id.alertTitle, "field 'alertTitle'");
        // No fragment method is called on click; the listener below cancels the dialog itself.
        binding.okButton = (View) finder.a(obj, R.id.okBtn, "method 'onCancelClick'");
        binding.okButton.setOnClickListener(new a_2() {
            @Override
            public void a(View view) {
                t.getDialog().cancel();
            }
        });
        return binding;
    }
}
