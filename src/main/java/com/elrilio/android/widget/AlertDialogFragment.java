/*
 * Dialog fragment that shows a title and body taken from string resources. show records both
 * resource ids before showing; onCreateView inflates alert_dialog, binds its views and applies the
 * ids; onDestroyView releases the binding. Touches outside the dialog don't close it, and onStart
 * stretches the window to full width.
 */
package com.elrilio.android.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrilio.android.R;

public class AlertDialogFragment
        extends DialogFragment {
    public TextView alertBody;
    public TextView alertTitle;
    public View contentView;
    public int titleRes;
    public int bodyRes;
    public Unbinder unbinder;

    /**
     * The ids have to be set before super.show because onCreateView reads them; showing through
     * the inherited show leaves both at 0.
     */
    public void show(int titleRes, int bodyRes, FragmentManager manager, String tag) {
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        getDialog().setCanceledOnTouchOutside(false);
        this.contentView = layoutInflater.inflate(R.layout.alert_dialog, viewGroup, false);
        // bind has to come before the setText calls because it assigns alertTitle and alertBody;
        // the Unbinder is kept for onDestroyView.
        this.unbinder = ButterKnife.bind(this, this.contentView);
        this.alertTitle.setText(this.titleRes);
        this.alertBody.setText(this.bodyRes);
        return this.contentView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls alertBody and alertTitle and clears the OK button's listener.
        this.unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // -1 and -2 are the framework's MATCH_PARENT width and WRAP_CONTENT height.
        getDialog().getWindow().setLayout(-1, -2);
        super.onStart();
    }
}
