/*
 * Shows a four-digit PIN prompt over a ChoosePinWidget and runs it in one of three modes chosen
 * through setup. The widget reports each finished entry to onPinEntered. In CREATE, the entry is
 * stored in firstPin and the screen switches to REENTER. In REENTER, a matching second entry is
 * passed to the callback as confirmed. In VERIFY, the entry goes straight to the callback. Failed
 * VERIFY attempts are counted by repeatPin in default SharedPreferences, so the count outlives
 * this view until clearAttemptCount resets it. The callback must be set before fingerprint setup,
 * logout or a third failed attempt, because those paths call it without a null check.
 */
package com.elrilio.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrilio.android.R;

import app.common.util.view.KeyboardUtils;
import app.data.model.account.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget for creating, confirming or verifying a PIN.
 */
public class PinScreen extends FrameLayout implements ChoosePinWidget.PinCallback {
    /**
     * These view fields are filled by ButterKnife.bind in initView and set back to null when that
     * binding is unbound.
     */
    public ChoosePinWidget m_ChoosePinWidget;
    public TextView m_TitlePinTextView;
    public Button m_LogoutBtn;
    public Button m_StartOverBtn;
    public TextView m_UserEmail;
    public ImageView m_FingerprintIcon;

    public enum PinMode {
        CREATE,
        REENTER,
        VERIFY,
    }

    /**
     * Holds the PIN typed in CREATE mode for comparison in REENTER. Starting REENTER does not
     * reset it, which is how it survives the mode switch.
     */
    public String firstPin;
    public PinMode mode;
    public PinCallback callback;
    public boolean fingerprintEnabled = false;
    public boolean logoutHidden = false;
    public Account account;

    public interface PinCallback {
        void onPinVerified(String pin, Account account);
        void onPinConfirmed(String pin, Account account);
        void startFingerprint();
        void logout();
    }

    public PinScreen(Context context) {
        super(context);
        initView();
    }

    public PinScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The layout is inflated without attaching and then added, so bind can find the widget ids
     * under this view. Bind must run before the widget is configured.
     */
    public final void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.pin_component, this, false);
        addView(root);
        ButterKnife.bind(this);

        m_ChoosePinWidget.setPinLength(4);
        m_ChoosePinWidget.setCallback(this);
    }

    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    public void logout(){
        callback.logout();
    }

    /**
     * In CREATE mode this only wipes the digits and the first PIN. In REENTER mode it restarts
     * CREATE, which also drops firstPin. In VERIFY mode it counts a failed attempt. Stored 0
     * becomes 1 and shows the incorrect-PIN text; 1 becomes 2 and warns of the last attempt; 2
     * becomes 3 and logs out.
     */
    public void repeatPin() {
        if (mode == PinMode.CREATE) {
            m_ChoosePinWidget.clear();
            firstPin = null;
        } else if (mode == PinMode.REENTER) {
            m_ChoosePinWidget.clear();
            start(PinMode.CREATE, account);
        } else if (mode == PinMode.VERIFY) {
            m_ChoosePinWidget.clear();
            firstPin = null;

            int count = getAttemptCount();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The prefix increment means the stored value and the value tested below are both the
            // new count.
            sp.edit().putInt("preferencies_pin_attempt_count_key", ++count).apply();
            shake(m_ChoosePinWidget);

            if (count < 2) {
                m_TitlePinTextView.setText(R.string.PIN_SCREEN_INCORRECT_PIN);
                m_TitlePinTextView.setTextColor(getResources().getColor(R.color.pinError));
            } else if (count == 2) {
                m_TitlePinTextView.setText(R.string.PIN_SCREEN_LAST_ATTEMPT);
                m_TitlePinTextView.setTextColor(getResources().getColor(R.color.pinError));
            } else {
                callback.logout();
            }
        }
        // The keyboard is shown in every mode, including right after the logout branch.
        KeyboardUtils.showKeyboard(m_ChoosePinWidget.getInputView());
    }

    public final void shake(View view) {
        // Shake animation: 600 ms duration, 250 ms start delay
        d.c.a.a.b_2 technique = d.c.a.a.b_2.Shake;
        List<d.e.a.a_2.a_3> listeners = new ArrayList<>();
        d.c.a.a.a_2 animator = technique.a();
        animator.a(600L);
        animator.a_5.a((Interpolator) null);
        animator.a_5.k = 250L;
        if (listeners.size() > 0) {
            for (d.e.a.a_2.a_3 listener : listeners) {
                animator.a_5.a(listener);
            }
        }
        // Plays the configured shake on whichever view was passed; both the PIN widget and the
        // fingerprint icon use it.
        animator.a(view);
    }

    /**
     * After this reset, the next VERIFY setup shows the normal enter-PIN title instead of the
     * last-attempt warning.
     */
    public void clearAttemptCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        sp.edit().putInt("preferencies_pin_attempt_count_key", 0).apply();
    }

    public void start(PinMode mode, Account account) {
        setup(mode, account, false, false);
    }

    public void start(PinMode mode, Account account, boolean fingerprintEnabled) {
        setup(mode, account, fingerprintEnabled, false);
    }

    /**
     * Both buttons are hidden first, so only the current mode's button ends up visible: start-over
     * in REENTER, and logout in VERIFY unless logoutHidden is set.
     */
    public void setup(PinMode mode, Account account, boolean fingerprintEnabled, boolean logoutHidden) {
        this.fingerprintEnabled = fingerprintEnabled;
        this.mode = mode;
        this.account = account;
        this.logoutHidden = logoutHidden;
        m_LogoutBtn.setVisibility(GONE);
        m_StartOverBtn.setVisibility(GONE);

        if (this.mode == PinMode.CREATE) {
            m_TitlePinTextView.setText(R.string.PIN_SCREEN_CREATE_PIN);
            m_TitlePinTextView.setTextColor(getResources().getColor(R.color.buttonTextColor));
            firstPin = null;

        } else if (this.mode == PinMode.REENTER) {
            m_StartOverBtn.setVisibility(VISIBLE);
            m_TitlePinTextView.setText(R.string.PIN_SCREEN_CONFIRM_PIN);
            m_TitlePinTextView.setTextColor(getResources().getColor(R.color.buttonTextColor));

        } else if (this.mode == PinMode.VERIFY) {
            if (!this.logoutHidden) {
                m_LogoutBtn.setVisibility(VISIBLE);
            }
            // The title reads the persisted count. For example, a stored 2 left from earlier
            // failures shows the last-attempt warning at once.
            if (getAttemptCount() < 2) {
                m_TitlePinTextView.setText(R.string.PIN_SCREEN_ENTER_PIN);
                m_TitlePinTextView.setTextColor(getResources().getColor(R.color.buttonTextColor));
            } else {
                m_TitlePinTextView.setText(R.string.PIN_SCREEN_LAST_ATTEMPT);
                m_TitlePinTextView.setTextColor(getResources().getColor(R.color.pinError));
            }
            firstPin = null;
        }

        if (account != null && account.email != null) {
            m_UserEmail.setText(account.email);
        } else {
            m_UserEmail.setText("");
        }

        // startFingerprint is called with no null check, so setCallback must already have run when
        // fingerprint is enabled.
        if (this.fingerprintEnabled) {
            callback.startFingerprint();
            m_FingerprintIcon.setVisibility(VISIBLE);
        } else {
            m_FingerprintIcon.setVisibility(GONE);
        }

        m_ChoosePinWidget.clear();
        setVisibility(VISIBLE);

        // The soft keyboard is opened only when fingerprint input is off.
        if (!this.fingerprintEnabled) {
            KeyboardUtils.showKeyboard(m_ChoosePinWidget.getInputView());
        }
    }

    /**
     * The soft keyboard is closed through the input view's window token, which is skipped if the
     * widget has no input view. The entry state is then wiped before the screen is hidden.
     */
    public void hide() {
        View inputView = m_ChoosePinWidget.getInputView();
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }

        firstPin = null;
        m_ChoosePinWidget.clear();
        setVisibility(GONE);
    }

    @Override
    public void onPinEntered(String pin) {
        // A wrong PIN is not detected here; judging the PIN is left to the callback.
        if (mode == PinMode.VERIFY) {
            if (callback != null) {
                callback.onPinVerified(pin, account);
            }

        } else if (mode == PinMode.REENTER) {
            if (this.firstPin != null){
                if (this.firstPin.equals(pin)) {
                    if (callback != null) {
                        callback.onPinConfirmed(pin, account);
                    }
                } else {
                    // On a mismatch the screen stays in REENTER with firstPin kept, so the user
                    // can try the confirmation again.
                    m_ChoosePinWidget.clear();
                    shake(m_ChoosePinWidget);
                    m_TitlePinTextView.setText(R.string.PIN_SCREEN_NOT_SAME_PIN);
                    m_TitlePinTextView.setTextColor(getResources().getColor(R.color.pinError));
                }

            } else {
                // With no first PIN to compare against, the flow restarts from CREATE.
                start(PinMode.CREATE, account);
            }

        } else if (mode == PinMode.CREATE) {
            // firstPin must be set before switching modes, since start with REENTER leaves
            // firstPin as it is.
            firstPin = pin;
            start(PinMode.REENTER, account);
        }
    }

    public void setCallback(PinCallback callback) {
        this.callback = callback;
    }

    public final int getAttemptCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns 0 when no failure has ever been stored.
        return sp.getInt("preferencies_pin_attempt_count_key", 0);
    }

    /**
     * Gives callers a way to shake the fingerprint icon, using the same animation as the PIN
     * widget.
     */
    public void shakeFingerprintIcon() {
        shake(m_FingerprintIcon);
    }

}
