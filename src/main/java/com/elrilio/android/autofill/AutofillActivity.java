/*
 * Shows the screen the autofill framework opens after the user taps the placeholder dataset
 * offered for another app's login form. The service side calls buildAuthIntentSender, which packs
 * the target view ids, their hints and a domain into the launch intent; onCreate reads the domain
 * back to pre-filter the account list, and onCredentialSelected reads the ids and hints back to
 * build the real Dataset. onResume decides between the not-logged-in screen and the PIN screen,
 * and PIN or fingerprint results come back through the onMessageEvent handlers before any account
 * list can be shown. The adapter's query field is shared by the search box, the domain pre-fill
 * and the accounts-loaded handler, so each of them applies the same filter.
 */
package com.elrilio.android.autofill;

import a.b.h.a.l;
import a.b.h.g.k0;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.autofill.Dataset;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.webkit.WebStorage;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elrilio.android.R;
import com.elrilio.android.widget.AlertDialogFragment;
import com.elrilio.android.widget.NotLoggedInScreen;
import com.elrilio.android.widget.PinScreen;

import e.b.a.c_2;
import e.b.a.j;

import shared.common.util.locale.LocaleHelper;
import shared.vault.core.auth.AuthController;
import shared.vault.core.model.Account;
import shared.vault.core.model.credential.Credential;
import shared.vault.core.model.event.EventType;
import shared.vault.core.model.event.FingerprintEvent;
import shared.vault.core.model.event.LogoutEvent;
import shared.vault.core.model.event.SessionStartedEvent;
import shared.vault.core.model.event.SubmitCredentialEvent;
import shared.vault.core.model.event.UnlockedEvent;
import shared.vault.core.ui.AccountsAdapter;

import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Activity to authenticate service requests.
 */
@TargetApi(Build.VERSION_CODES.O)
public class AutofillActivity extends l
        implements PinScreen.PinCallback, NotLoggedInScreen.OpenAppListener, AccountsAdapter.AccountsListener {

    /**
     * Created in the constructor and passed to AuthController in onCreate, so the activity and the
     * controller use the same instance.
     */
    public c_2 eventBus;
    public AuthController authController;
    public AccountsAdapter accountsAdapter;
    public TextView noResultsView;
    public EditText searchEditText;
    public ImageView searchIcon;
    public RecyclerView accountsList;
    public NotLoggedInScreen notLoggedInScreen;
    public PinScreen pinScreen;

    // Increased per buildAuthIntentSender() call, so multiple requests in the same session
    // get unique Intents.
    public static int requestCounter;

    /**
     * The bus and the adapter are built here, before onCreate runs, because onCreate wires
     * listeners and the controller onto them.
     */
    public AutofillActivity() {
        eventBus = new c_2();
        accountsAdapter = new AccountsAdapter();
    }

    /**
     * Build intent used in a fill response
     */
    public static IntentSender buildAuthIntentSender(
            Context context,
            AutofillId[] viewIds,
            String[] hints,
            String domain) {
        // The "ids" and "hints" arrays are read back by index in onCredentialSelected, so entry i
        // of hints must describe the view at entry i of viewIds.
        Intent intent = new Intent(context, AutofillActivity.class);
        intent.putExtra("ids", viewIds);
        intent.putExtra("hints", hints);
        intent.putExtra("domain", domain);
        // Each call takes a new request code (0, 1, 2, ...). PendingIntents that differ only in
        // their extras count as the same, so distinct codes keep the views and domain of earlier
        // responses. FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same code
        // instead of reusing its old extras.
        PendingIntent pending = PendingIntent.getActivity(context, requestCounter++, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pending.getIntentSender();
    }


    @Override
    public void attachBaseContext(Context newBase) {
        String lang = LocaleHelper.getLanguage(newBase);
        // An empty language string keeps the incoming context as it is. Any other value wraps it
        // with that locale before the base context is attached.
        newBase = !lang.isEmpty() ? LocaleHelper.updateLocale(newBase, lang) : newBase;
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the list first appears, even though the search field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.autofill_activity);

        accountsList = findViewById(R.id.accountsList);
        pinScreen = findViewById(R.id.pin_screen);
        searchIcon = findViewById(R.id.autofill_search_icon);
        notLoggedInScreen = findViewById(R.id.not_logged_in);
        noResultsView = findViewById(R.id.no_results);
        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The query is stored on the adapter so a later accounts reload can apply the
                    // same filter again.
                    accountsAdapter.query = s.toString();
                    accountsAdapter.filter(accountsAdapter.query);
                    // Any non-empty text turns the search icon into a clear button. Tapping it
                    // sets empty text, which runs this watcher again and resets both the filter
                    // and the icon.
                    if (s.length() > 0) {
                        searchIcon.setImageResource(R.drawable.ic_clear);
                    } else {
                        searchIcon.setImageResource(R.drawable.ic_search);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        searchIcon.setOnClickListener(v -> searchEditText.setText(""));

        accountsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        accountsAdapter.listener = this;
        notLoggedInScreen.listener = this;
        accountsList.setAdapter(accountsAdapter);
        accountsList.setItemAnimator(new k0());

        // For example, domain "example.com" filters the list, fills the search box and puts the
        // cursor at position 11, after the last character. Because setText also fires the watcher,
        // the same query is filtered a second time.
        String domain = getIntent().getStringExtra("domain");
        if (domain != null) {
            accountsAdapter.query = domain;
            accountsAdapter.filter(accountsAdapter.query);
            searchEditText.setText(domain);
            searchEditText.setSelection(domain.length());
        }

        authController = new AuthController(this, eventBus);
        pinScreen.setCallback(this);

        eventBus.b(new SessionStartedEvent());
        if (!eventBus.a(this)) {
            eventBus.d(this);
        }

        if (!eventBus.a(this.authController)) {
            eventBus.d(this.authController);
        }
    }

    /**
     * User selected a Credential
     */
    @Override
    public void onCredentialSelected(Credential credential) {
        // user selected credential from list
        Dataset.Builder dataSetBuilder =
                new Dataset.Builder(new RemoteViews(getPackageName(), R.layout.autofill_popup));

        // The id array comes back as Parcelable[], so each element is cast to AutofillId below.
        Parcelable[] allViewIds = getIntent().getParcelableArrayExtra("ids");
        String[] allHints = getIntent().getStringArrayExtra("hints");
        try {
            // set a AutofillValue for each view
            for (int i = 0; i < allViewIds.length; i++) {
                // A hint containing "password" gets the decrypted secret, and every other hint
                // gets the username. For example, hints ["username", "password"] fill the first
                // view with credential.username and the second with the "value" field of the
                // decrypted JSON. A null decryption fills that view with empty text.
                if (allHints[i].contains("password")) {
                    String pwJson = authController.vault.decryptor.decryptPassword(credential);
                    if (pwJson != null) {
                        String password = new JSONObject(pwJson).optString("value");
                        dataSetBuilder.setValue((AutofillId) allViewIds[i], AutofillValue.forText(password));
                    } else {
                        dataSetBuilder.setValue(
                                (AutofillId) allViewIds[i], AutofillValue.forText(""));
                    }
                } else {
                    dataSetBuilder.setValue(
                            (AutofillId) allViewIds[i], AutofillValue.forText(credential.username));
                }
            }
            // The finished Dataset is returned under the framework's authentication-result key,
            // which stands in for the placeholder values offered by the service.
            Intent intent = new Intent();
            intent.putExtra(
                    AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataSetBuilder.build());
            setResult(Activity.RESULT_OK, intent);
        } catch (Exception e) {
            // On any exception setResult is never reached, so the activity ends with the default
            // result, RESULT_CANCELED, and nothing is filled.
            Log.d("Error", e.getMessage());
        }
        finish();
    }

    /**
     * User entered a PIN to verify
     */
    @Override
    public void onPinVerified(String pin, Account account) {
        // The PIN is only wrapped in an event here. The verdict comes back as the
        // CredentialSelectedEvent handled further down.
        eventBus.b(new SubmitCredentialEvent(pin));
    }

    @Override
    public void onPinConfirmed(String s, Account account) {
    }

    /**
     * Log the user out of their account
     */
    @Override
    public void logout() {

        // Web storage, session, stored data and the PIN attempt count are cleared before the
        // controller is stopped and the LogoutEvent is built. The not-logged-in screen is shown
        // last.
        WebStorage.getInstance().deleteAllData();
        authController.clearSession();
        authController.clearStorage();
        pinScreen.clearAttemptCount();

        authController.stop();
        eventBus.c(new LogoutEvent());

        notLoggedInScreen.show();
    }

    @j(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnlockedEvent.AccountsLoadedEvent accountsLoadedEvent) {
        // The old filtered list is cleared and the new accounts are sorted with compareAccounts.
        // The current query is then applied again so the list still matches the text in the search
        // box.
        accountsAdapter.filteredAccounts.clear();
        accountsAdapter.accounts = accountsLoadedEvent.accounts;
        Collections.sort(accountsAdapter.accounts, AccountsAdapter::compareAccounts);
        accountsAdapter.filter(accountsAdapter.query);
        accountsAdapter.a_5.a();
    }

    @j(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubmitCredentialEvent.CredentialSelectedEvent event) {
        // An error asks for the PIN again. On success the PIN screen is hidden, but the unlock
        // event is created only when the account carries both a token and a key.
        if (event.error != null) {
            pinScreen.repeatPin();
        } else {
            pinScreen.hide();
            Account account = event.account;
            if (account != null && account.token != null && account.key != null) {
                eventBus.b(new UnlockedEvent());
            }
        }
    }

    @j(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FingerprintEvent event) {
        // Only INIT_DECRYPT events are handled. Too many attempts shows a dialog, success also
        // needs non-null data before unlocking, and a plain failure shakes the icon; other results
        // do nothing.
        if (event.result == FingerprintEvent.DecryptResult.TOO_MANY_ATTEMPTS && event.type == EventType.INIT_DECRYPT) {
            AlertDialogFragment alertDialogFragment =
                    new AlertDialogFragment();

            alertDialogFragment.showDialog(
                    R.string.BIOMETRY_VERIFICATION_FAILED_TITLE,
                    R.string.FINGERPRINT_VERIFICATION_FAILED_TOO_MANY_TRIES_BODY,
                    getFragmentManager(),
                    "FingerprintAuthenticationVerifyTooManyTries");
        } else if (event.result == FingerprintEvent.DecryptResult.SUCCEEDED && event.type == EventType.INIT_DECRYPT && event.data != null) {
            pinScreen.setVisibility(View.GONE);
            eventBus.b(new UnlockedEvent());
        } else if (event.result == FingerprintEvent.DecryptResult.FAIL && event.type == EventType.INIT_DECRYPT) {
            pinScreen.shakeFingerprintIcon();
        }
    }

    @Override
    public void onPause() {
        // The controller is stopped whenever the activity leaves the foreground. onResume sets up
        // the PIN screen again when it returns.
        authController.stop();
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        a.b.h.a.a_2 actionBar = p();
        if (actionBar != null) {
            actionBar.d();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null token means no logged-in account, so only the not-logged-in screen is shown.
        // Otherwise the PIN screen is set up in VERIFY mode with an account made from the token
        // and a null key, and with the controller's fingerprint setting. This runs on every
        // resume.
        String token = authController.getToken();

        if (token == null) {
            notLoggedInScreen.show();
        } else {
            notLoggedInScreen.hide();
            pinScreen.setup(PinScreen.PinMode.VERIFY, new Account(token, null), authController.isFingerprintEnabled(),
                    true);
        }
    }


    /**
     * Start fingerprint scanner to verify user
     */
    @Override
    public void startFingerprint() {
        authController.getFingerprintHelper().startListening();

    }

    /***
     * Launch the main app so the user can log in
     */
    @Override
    public void onOpenApp() {
        String packageName = getApplicationContext().getPackageName();
        // The result is null when the package has no launch activity, and then nothing is started.
        // The "autofillLogin" extra marks the launch as coming from this screen.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("autofillLogin", true);
            startActivity(intent);
        }
    }

    @Override
    public void updateResultsVisibility(int size) {
        // A size of 0 hides the list and shows the no-results view instead. Any other size does
        // the reverse.
        if (size == 0) {
            accountsList.setVisibility(View.GONE);
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            accountsList.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
        }
    }
}
