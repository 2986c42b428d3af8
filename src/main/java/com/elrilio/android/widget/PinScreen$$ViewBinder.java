/*
 * Looks up each PinScreen view by its id in the source through the finder, casts it and stores it
 * in the target's matching field. The logout and repeat-PIN buttons also get click listeners that
 * call the target's logout and repeatPin. The returned Binding keeps the target and those two
 * clickable views, so unbind can detach both listeners and null every bound field. Unbind works
 * once; a second call throws.
 */
package com.elrilio.android.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import c.a.a_2;
import c.a.b_2;
import c.a.c_2;

import com.elrilio.android.R;

public class PinScreen$$ViewBinder<T extends PinScreen> implements c_2<T> {
  @Override public Unbinder a(b_2 finder, T target, Object source) {
    // The binding is created first so each clickable view can be recorded in it as soon as it is
    // found.
    Binding<T> binding = createBinding(target);
    View view;
    target.m_ChoosePinWidget = (ChoosePinWidget) finder.a(source, R.id.choose_pin_widget, "field 'm_ChoosePinWidget'");
    target.m_TitlePinTextView = (TextView) finder.a(source, R.id.screen_title_pin, "field 'm_TitlePinTextView'");
    view = (View) finder.a(source, R.id.logoutBtn, "field 'm_LogoutBtn' and method 'logout'");
    target.m_LogoutBtn = (Button) view;
    // The view is kept apart from the target field so unbind can still reach it to remove the
    // listener while it nulls the field.
    binding.logoutView = view;
    view.setOnClickListener(new a_2() {
      @Override public void a(View view) {
        target.logout();
      }
    });
    view = (View) finder.a(source, R.id.repeatPinBtn, "field 'm_StartOverBtn' and method 'repeatPin'");
    target.m_StartOverBtn = (Button) view;
    binding.startOverView = view;
    view.setOnClickListener(new a_2() {
      @Override public void a(View view) {
        target.repeatPin();
      }
    });
    target.m_UserEmail = (TextView) finder.a(source, R.id.user_email, "field 'm_UserEmail'");
    target.m_FingerprintIcon = (ImageView) finder.a(source, R.id.fingerprint_icon, "field 'm_FingerprintIcon'");
    return binding;
  }

  public Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  public static class Binding<T extends PinScreen> implements Unbinder {
    public T target;

    public View logoutView;

    public View startOverView;

    public Binding(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.m_ChoosePinWidget = null;
      target.m_TitlePinTextView = null;
      logoutView.setOnClickListener(null);
      target.m_LogoutBtn = null;
      startOverView.setOnClickListener(null);
      target.m_StartOverBtn = null;
      target.m_UserEmail = null;
      target.m_FingerprintIcon = null;

      // Clearing the target marks this binding as spent, so any later unbind call fails the null
      // check above.
      this.target = null;
    }
  }
}
