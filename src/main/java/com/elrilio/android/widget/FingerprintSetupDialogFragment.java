/*
 * Dialog for fingerprint authentication setup. It first shows confirm_view; onEnableClick calls
 * the controller and switches to enable_view, and FingerprintEvents then report either a finished
 * key setup back to the controller or an encryption failure as an animation on contentView.
 * setController has to run before the view is created, since onCreateView passes this to
 * eventBus.d and the handlers use controller; onDestroyView passes it to eventBus.f, so events are
 * handled only while the view exists. Each cancel path calls controller.cancel and then notifies
 * MainActivity.
 */
package com.elrilio.android.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrilio.android.R;
import com.elrilio.android.MainActivity;

import d.c.a.a.a_2;
import d.c.a.a.b_2;
import app.client.core.data.events.EventType;
import app.client.core.data.events.FingerprintEvent;
import app.client.core.fingerprint.FingerprintController;

import e.b.a.c_2;
import e.b.a.j;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class FingerprintSetupDialogFragment
        extends DialogFragment {
    public FingerprintController controller;
    public c_2 eventBus;
    public View confirm_view;
    public View contentView;
    public View enable_view;
    public Unbinder unbinder;

    /**
     * Annotated for the MAIN thread mode, which the view animation below requires.
     */
    @j(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FingerprintEvent fingerprintEvent) {
        // Only INIT_KEY with no reason is reported to the controller; INIT_KEY events carrying a
        // reason are ignored.
        if (fingerprintEvent.type == EventType.INIT_KEY && fingerprintEvent.reason == null) {
            this.controller.onKeyInitialized();
        }
        // An INIT_ENCRYPT event whose reason is FAIL runs the b_2.Shake animation on contentView;
        // the dialog stays as it is.
        if (fingerprintEvent.type == EventType.INIT_ENCRYPT && fingerprintEvent.reason == FingerprintEvent.FailureReason.FAIL) {
            b_2 technique = b_2.Shake;
            View view = this.contentView;
            List<d.e.a.a_2.a_3> listeners = new ArrayList<>();
            a_2 animator = technique.a();
            animator.a(600L);
            animator.a_5.a((Interpolator) null);
            animator.a_5.k = 250L;
            if (listeners.size() > 0) {
                for (d.e.a.a_2.a_3 listener : listeners) {
                    animator.a_5.a(listener);
                }
            }
            animator.a(view);
        }
    }

    /**
     * Neither value may be left null: onCreateView uses eventBus and the click and event handlers
     * use controller, so a missing call ends in NullPointerException there.
     */
    public void setController(FingerprintController fingerprintController, c_2 bus) {
        this.controller = fingerprintController;
        this.eventBus = bus;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        this.controller.cancel();
        ((MainActivity) getActivity()).onFingerprintSetupCancelled();
    }

    public void onCancelClick() {
        // dismiss(), as cancel() would run onCancel and so these two calls a second time.
        getDialog().dismiss();
        this.controller.cancel();
        ((MainActivity) getActivity()).onFingerprintSetupCancelled();
    }

    /**
     * After controller.enable, confirm_view is hidden (8 is View.GONE) and enable_view shown (0 is
     * View.VISIBLE).
     */
    public void onEnableClick() {
        this.controller.enable();
        this.confirm_view.setVisibility(8);
        this.enable_view.setVisibility(0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        dialog.setTitle("Fingerprint authentication");
        // With outside touches disabled, only Back or cancelBtn can end the dialog without
        // enabling.
        dialog.setCanceledOnTouchOutside(false);
        contentView = layoutInflater.inflate(R.layout.fingerprint_dialog_setup, viewGroup, false);
        // bind assigns confirm_view and enable_view, and eventBus.d follows once contentView,
        // which the failure animation uses, is set.
        unbinder = ButterKnife.bind(this, contentView);
        this.eventBus.d(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding releases the views and listeners; eventBus.f(this) pairs the eventBus.d call
        // in onCreateView.
        unbinder.unbind();
        this.eventBus.f(this);
        super.onDestroyView();
    }
}
