/*
 * Click handler with two behaviours chosen by kind, which also fixes the runtime types that second
 * and third must have. Kind 0 treats them as a Snackbar and a caller's View.OnClickListener,
 * forwards the click and then dismisses the bar. Any other kind treats them as a Context and an
 * EnableAutoFillView. It maps the context's resolved language to a numeric locale id, formats a
 * help URL from a string resource and passes it to the view's learn-more callback. When no
 * callback is set, nothing is done with the URL.
 */
package snackbar;

import android.content.Context;
import android.view.View;

import com.elrilio.android.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.elrilio.android.sdk.ui.views.EnableAutoFillView;

import helpers.LocaleHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class SnackbarActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the snackbar action, every other value for the
     * learn-more link.
     */
    public final int kind;
    /**
     * Both objects are typed only as Object so one class serves both branches; the casts in
     * onClick throw ClassCastException if they do not match the branch that kind selects.
     */
    public final Object second;
    public final Object third;

    /**
     * The argument order differs from the field order, with kind last. No check is made here, so
     * mismatched objects surface only on the first click.
     */
    public SnackbarActionClickListener(Object second, Object third, int kind) {
        this.kind = kind;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Holding the Snackbar as BaseTransientBottomBar is enough, since only dismiss()
                // is called on it.
                BaseTransientBottomBar baseTransientBottomBar = (Snackbar) this.second;
                View.OnClickListener onClickListener = (View.OnClickListener) this.third;
                // A null Snackbar throws NullPointerException here, before the caller's listener
                // runs.
                Objects.requireNonNull(baseTransientBottomBar);
                // The caller's listener runs before dismiss(), so a throw from that listener skips
                // dismiss().
                onClickListener.onClick(view);
                // Dismiss follows the forwarded click, so the listener runs while the bar has not
                // yet been asked to dismiss.
                baseTransientBottomBar.dismiss();
                // Returning here keeps kind 0 out of the locale code below.
                return;
            default:
                Context context = (Context) this.second;
                EnableAutoFillView enableAutoFillView = (EnableAutoFillView) this.third;
                // Both checks throw, naming these parameters, if either object is null, before any
                // work on the language.
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(enableAutoFillView, "this$0");
                // The switch below compares this tag literally, so its exact form (case, hyphen,
                // region) decides the id.
                String str = LocaleHelper.resolveLanguage(context);
                // A bare "en" or a null result becomes "en-US", which no case below matches, so it
                // keeps the default 1033. areEqual accepts null, and the replacement keeps the
                // later hashCode call from failing.
                if (Intrinsics.areEqual(str, "en") || str == null) {
                    str = "en-US";
                }
                // Locale id for the help page; 1033 (en-US) when the language is not listed
                Integer localeId = 1033;
                // Case labels are String.hashCode values of the listed tags; for example, "de"
                // gives 100 * 31 + 101 = 3201. The equals test in each case guards against another
                // string with the same hash, which breaks out and keeps 1033.
                switch (str.hashCode()) {
                    case 3141:
                        if (!str.equals("bg")) {
                            break;
                        }
                        localeId = 1026;
                        break;
                    case 3184:
                        if (!str.equals("cs")) {
                            break;
                        }
                        localeId = 1029;
                        break;
                    case 3197:
                        if (!str.equals("da")) {
                            break;
                        }
                        localeId = 1030;
                        break;
                    case 3201:
                        if (!str.equals("de")) {
                            break;
                        }
                        localeId = 1031;
                        break;
                    case 3239:
                        if (!str.equals("el")) {
                            break;
                        }
                        localeId = 1032;
                        break;
                    case 3241:
                        // Whatever the string, this case leaves localeId at 1033.
                        str.equals("en");
                        break;
                    case 3246:
                        if (!str.equals("es")) {
                            break;
                        }
                        localeId = 3082;
                        break;
                    case 3247:
                        if (!str.equals("et")) {
                            break;
                        }
                        localeId = 1061;
                        break;
                    case 3267:
                        if (!str.equals("fi")) {
                            break;
                        }
                        localeId = 1035;
                        break;
                    case 3276:
                        if (!str.equals("fr")) {
                            break;
                        }
                        localeId = 1036;
                        break;
                    case 3325:
                        if (!str.equals("he")) {
                            break;
                        }
                        localeId = 1037;
                        break;
                    case 3338:
                        if (!str.equals("hr")) {
                            break;
                        }
                        localeId = 1050;
                        break;
                    case 3341:
                        if (!str.equals("hu")) {
                            break;
                        }
                        localeId = 1038;
                        break;
                    case 3355:
                        if (!str.equals("id")) {
                            break;
                        }
                        localeId = 1057;
                        break;
                    case 3371:
                        if (!str.equals("it")) {
                            break;
                        }
                        localeId = 1040;
                        break;
                    case 3383:
                        if (!str.equals("ja")) {
                            break;
                        }
                        localeId = 1041;
                        break;
                    case 3424:
                        if (!str.equals("kk")) {
                            break;
                        }
                        localeId = 1087;
                        break;
                    case 3428:
                        if (!str.equals("ko")) {
                            break;
                        }
                        localeId = 1042;
                        break;
                    case 3464:
                        if (!str.equals("lt")) {
                            break;
                        }
                        localeId = 1063;
                        break;
                    case 3466:
                        if (!str.equals("lv")) {
                            break;
                        }
                        localeId = 1062;
                        break;
                    case 3508:
                        if (!str.equals("nb")) {
                            break;
                        }
                        localeId = 1044;
                        break;
                    case 3518:
                        if (!str.equals("nl")) {
                            break;
                        }
                        localeId = 1043;
                        break;
                    case 3580:
                        if (!str.equals("pl")) {
                            break;
                        }
                        localeId = 1045;
                        break;
                    case 3645:
                        if (!str.equals("ro")) {
                            break;
                        }
                        localeId = 1048;
                        break;
                    case 3651:
                        if (!str.equals("ru")) {
                            break;
                        }
                        localeId = 1049;
                        break;
                    case 3669:
                        if (!str.equals("sh")) {
                            break;
                        }
                        localeId = 2074;
                        break;
                    case 3672:
                        if (!str.equals("sk")) {
                            break;
                        }
                        localeId = 1051;
                        break;
                    case 3673:
                        if (!str.equals("sl")) {
                            break;
                        }
                        localeId = 1060;
                        break;
                    case 3700:
                        if (!str.equals("th")) {
                            break;
                        }
                        localeId = 1054;
                        break;
                    case 3710:
                        if (!str.equals("tr")) {
                            break;
                        }
                        localeId = 1055;
                        break;
                    case 3734:
                        if (!str.equals("uk")) {
                            break;
                        }
                        localeId = 1058;
                        break;
                    case 3763:
                        if (!str.equals("vi")) {
                            break;
                        }
                        localeId = 1066;
                        break;
                    // Tags from here on carry a region part and must match exactly, including
                    // case, as with "pt-BR". A plain "pt" hits no case and keeps 1033.
                    case 93023166:
                        if (!str.equals("ar-EG")) {
                            break;
                        }
                        localeId = 3073;
                        break;
                    case 94363773:
                        if (!str.equals("ca-ES")) {
                            break;
                        }
                        localeId = 1027;
                        break;
                    case 96746984:
                        if (!str.equals("es-CL")) {
                            break;
                        }
                        localeId = 13322;
                        break;
                    case 97640703:
                        if (!str.equals("fr-CA")) {
                            break;
                        }
                        localeId = 3084;
                        break;
                    case 106935481:
                        if (!str.equals("pt-BR")) {
                            break;
                        }
                        localeId = 1046;
                        break;
                    case 109767164:
                        if (!str.equals("sv-se")) {
                            break;
                        }
                        localeId = 1053;
                        break;
                    case 115813226:
                        if (!str.equals("zh-CN")) {
                            break;
                        }
                        localeId = 2052;
                        break;
                    case 115813762:
                        if (!str.equals("zh-TW")) {
                            break;
                        }
                        localeId = 1028;
                        break;
                    // Unlisted tags land here, as does a case whose equals test failed, and both
                    // leave localeId at 1033.
                    default:
                        break;
                }
                // The resource is formatted with four arguments in this order: two fixed keys, the
                // fixed "3", then the locale id as decimal text, such as "1031" for "de". The
                // resource string decides where each one goes.
                String url = context.getResources().getString(R.string.sp_auto_fill_learn_more_url, "password_manager", "3", localeId.toString(), "getting_started_app");
                // Kotlin null check on the formatted result; it throws only if getString returned
                // null.
                Intrinsics.checkNotNullExpressionValue(url, "getString(...)");
                // The listener is read at click time, so a callback set or cleared after
                // construction is the one that applies.
                Function1<String, Unit> callback = enableAutoFillView.getOnLearnMoreListener();
                // With no listener set, the URL is built and dropped, and the click has no visible
                // effect.
                if (callback != null) {
                    callback.invoke(url);
                    return;
                }
                return;
        }
    }
}
