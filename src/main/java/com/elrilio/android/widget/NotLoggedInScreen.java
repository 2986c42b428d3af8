/*
 * View telling the user to log in, with a button that hands control back through OpenAppListener.
 * Every constructor runs init, which inflates not_logged_in, fills both texts with the app name
 * and binds the button's click to openApp. show and hide only toggle visibility.
 */
package com.elrilio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrilio.android.R;

public class NotLoggedInScreen
        extends FrameLayout {
    /**
     * Never set inside this class and used unchecked by openApp, so it has to be assigned before
     * the button is clicked.
     */
    public OpenAppListener listener;

    public interface OpenAppListener {
        void onOpenApp();
    }

    public void openApp() {
        this.listener.onOpenApp();
    }

    public final void init() {
        Context context = getContext();
        // Inflated without attaching, then added explicitly; the findViewById calls below work
        // only because it is already a child.
        addView(LayoutInflater.from(context).inflate(R.layout.not_logged_in, this, false));
        String string = context.getString(R.string.app_name);
        ((TextView) findViewById(R.id.please_log_in_text)).setText(context.getString(R.string.AUTOFILL_PLEASE_LOG_IN, new Object[]{string}));
        ((Button) findViewById(R.id.open_app_btn)).setText(context.getString(R.string.OPEN_APP, new Object[]{string}));
        // Binding the view to itself routes open_app_btn's click to openApp through the
        // ViewBinder.
        ButterKnife.bind(this);
    }

    public NotLoggedInScreen(Context context) {
        super(context);
        init();
    }

    public NotLoggedInScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NotLoggedInScreen(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public void show() {
        // 0 is View.VISIBLE; hide uses 8, View.GONE, so the hidden screen takes no layout space.
        setVisibility(0);
    }

    public void hide() {
        setVisibility(8);
    }
}
