package com.elrilio.android.autofill;

import a.a.c.b.e_2;
import a.b.g.i.a_2;

import android.annotation.TargetApi;
import android.app.assist.AssistStructure;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import com.elrilio.android.R;

import shared.common.util.domain.DomainName;
import shared.vault.core.ui.FieldHeuristics;

import java.util.List;
import java.util.Map;

/**
 * Autofill service that parses Android views and offers stored accounts
 * through AutofillActivity.
 */
@TargetApi(26)
public class SPAutofillService extends AutofillService {

    private static final String TAG = "ContentValues";

    public String domain;


    @Override
    public void onConnected() {
        super.onConnected();
    }

    /**
     * Saving is not supported
     */
    @Override
    public void onSaveRequest(SaveRequest saveRequest, SaveCallback saveCallback) {
    }

    /**
     * Called by Android when it needs the service to populate views with autofill options.
     * Collects autofill hints from the views and responds with a dataset that requires authentication
     */
    @Override
    public void onFillRequest(FillRequest fillRequest, CancellationSignal
            cancellationSignal, FillCallback fillCallback) {

        List<FillContext> contexts = fillRequest.getFillContexts();
        // The last context holds the screen that triggered this request; earlier ones belong to
        // previous requests in the same session.
        AssistStructure structure = contexts.get(contexts.size() - 1).getStructure();

        // if we're targeting ourselves in the same app, return null
        String appPackageName = structure.getActivityComponent().getPackageName();
        // Requests coming from this app itself get no response.
        if (appPackageName.equals(getPackageName())) {
            fillCallback.onSuccess(null);
            return;
        }

        // Iterate through structure
        domain = null;
        // Keyed by hint, so at most one view is kept per hint.
        Map<String, AutofillId> autofillFields = new a_2<>();
        int nwin = structure.getWindowNodeCount();
        for (int i = 0; i < nwin; i++) {
            AssistStructure.ViewNode node = structure.getWindowNodeAt(i).getRootViewNode();
            collectHints(autofillFields, node);
        }

        // A screen with no recognised field gets no response.
        if (autofillFields.isEmpty()) {
            fillCallback.onSuccess(null);
            return;
        }


        String[] allHints = new String[autofillFields.size()];
        AutofillId[] allViewIds = new AutofillId[autofillFields.size()];

        // Populate views with a placeholder dataset; the real values are filled in
        // by AutofillActivity after authentication
        Dataset.Builder builder = new Dataset.Builder();
        // Both arrays are filled in the same entry order to keep them parallel for
        // AutofillActivity.
        int i = 0;
        for (Map.Entry<String, AutofillId> entry : autofillFields.entrySet()) {
            allHints[i] = entry.getKey();
            allViewIds[i] = entry.getValue();
            String packageName = this.getPackageName();
            RemoteViews dummyPresentation = new RemoteViews(packageName, R.layout.autofill_popup);
            // The placeholder text is never filled in. The dataset is locked behind
            // authentication, and the real values come from AutofillActivity.
            builder.setValue(entry.getValue(), AutofillValue.forText("authentication"), dummyPresentation);
            i++;
        }
        builder.setAuthentication(
                AutofillActivity.buildAuthIntentSender(this, allViewIds, allHints, domain));

        FillResponse fillResponse = new FillResponse.Builder().addDataset(builder.build()).build();
        fillCallback.onSuccess(fillResponse);
    }

    /**
     * Iterate through the view node attributes or children recursively and
     * fill a map with our corresponding account attribute name and the autofill id.
     * If multiple nodes have the same account attribute, the first one is kept
     */
    public final void collectHints(Map<String, AutofillId> allFields, AssistStructure.ViewNode node) {
        String hint = getViewNodeHint(node);
        String webDomain = node.getWebDomain();

        // Save the domain if present
        if (domain == null && webDomain != null && DomainName.isValid(webDomain)) {
            DomainName domainName = new DomainName(webDomain);
            // A host under no public suffix (a local or intranet name) is kept whole.
            if (domainName.suffixIndex > 0 && !(domainName.suffixIndex == 1)) {
                e_2.b(domainName.suffixIndex > 0, "Not under a public suffix: %s", domainName.name);
                domainName = domainName.ancestor(domainName.suffixIndex - 1);
            }
            domain = domainName.name;
        }

        // Save hint
        if (hint != null && (node.isFocusable() || node.getHtmlInfo() != null)) {
            AutofillId id = node.getAutofillId();
            // The first node in depth-first order wins for each hint; later ones are ignored.
            if (!allFields.containsKey(hint)) {
                Log.v(TAG, "Setting hint '" + hint + "' on " + id);
                allFields.put(hint, id);
            } else {
                Log.v(TAG, "Ignoring hint '" + hint + "' on " + id
                        + " because it was already set");
            }
        }

        // Recursively call for children if exists
        int childrenSize = node.getChildCount();
        // Each parent is visited before its children, which sets the precedence used above.
        for (int i = 0; i < childrenSize; i++) {
            collectHints(allFields, node.getChildAt(i));
        }
    }

    /**
     * Try to get an autofill attribute type based on the node's HTML input attributes
     */
    public String getHtmlFieldHint(AssistStructure.ViewNode node) {
        ViewStructure.HtmlInfo htmlInfo = node.getHtmlInfo();
        if (htmlInfo == null) {
            return null;
        }

        // Only <input> elements are considered; other HTML tags yield no hint.
        if (!htmlInfo.getTag().equals("input")) {
            return null;
        }

        // The password test runs first, so a password input can never be reported as username.
        if (FieldHeuristics.isPasswordField(htmlInfo.getAttributes())) {
            return "password";
        }

        // Match the username pattern against the first relevant attribute
        boolean seemsLikeEmail = false;
        for (Pair<String, String> pair : htmlInfo.getAttributes()) {
            String attribute = pair.first;
            String attributeValue = pair.second;
            boolean wasAttributeRelevant;
            switch (attribute) {
                case "id":
                case "class":
                case "name":
                case "placeholder":
                case "ng-model":
                case "aria-label":
                case "label":
                    wasAttributeRelevant = true;
                    break;
                default:
                    wasAttributeRelevant = false;
                    break;
            }

            // Only the first relevant attribute is tested, whether or not it matches. If id comes
            // first, its value alone decides, even when a later name attribute would match.
            if (wasAttributeRelevant) {
                seemsLikeEmail = FieldHeuristics.USERNAME_PATTERN.matcher(attributeValue).find();
                break;
            }
        }
        if (seemsLikeEmail) {
            return "username";
        }

        return null;
    }

    /**
     * Find the autofill attribute for a given nodes using autofill hints if present or single text hint, resource id or hint
     */
    public String getViewNodeHint(AssistStructure.ViewNode node) {
        // First try the explicit autofill hints, if present...
        String[] hints = node.getAutofillHints();
        // Explicit autofill hints take precedence over every heuristic below, and only the first
        // one is used.
        if (hints != null) {
            // We're simple, we only care about the first hint
            return hints[0].toLowerCase();
        }

        // Then try some rules...
        CharSequence hint = node.getHint();
        // Tried in order: view hint, resource id entry, text, and lastly HTML attributes.
        String hintResult = getTextHint(hint == null ? null : hint.toString());
        if (hintResult != null) {
            Log.d(TAG, "Found hint using view hint(" + hint + "): " + hintResult);
            return hintResult;
        }
        if (!TextUtils.isEmpty(hint)) {
            Log.v(TAG, "No hint using view hint: " + hint);
        }

        String resourceId = node.getIdEntry();
        hintResult = getTextHint(resourceId);
        if (hintResult != null) {
            Log.d(TAG, "Found hint using resourceId(" + resourceId + "): "
                    + hintResult);
            return hintResult;
        }
        if (!TextUtils.isEmpty(resourceId)) {
            Log.v(TAG, "No hint using resourceId: " + resourceId);
        }

        CharSequence text = node.getText();
        CharSequence className = node.getClassName();
        // Text is considered only for classes whose name contains "EditText", so a label's text
        // does not count.
        if (text != null && className != null && className.toString().contains("EditText")) {
            hintResult = getTextHint(text.toString());
            if (hintResult != null) {
                Log.d(TAG, "Found hint using text(" + text + "): " + hintResult);
                return hintResult;
            }
        } else {
            if (!TextUtils.isEmpty(text)) {
                Log.v(TAG, "No hint using text: " + text + " and class " + className);
            }
        }
        if (node.getHtmlInfo() != null) {
            return getHtmlFieldHint(node);
        }

        return null;
    }


    /**
     * Parse a text for heuristics based on specific keywords
     */
    public String getTextHint(String text) {
        if (text == null) {
            return null;
        }

        text = text.toLowerCase();
        // This exclusion runs before the keyword checks, so "passwordLabel" yields null.
        if (text.contains("label") || text.contains("container")) {
            Log.v(TAG, "Ignoring 'label/container' hint: " + text);
            return null;
        }

        // Order matters because the checks are substring matches. "username" also contains "name"
        // but returns username. "email_id" contains "id", so it also returns username, never
        // emailAddress.
        if (text.contains("password")) {
            return "password";
        }
        if (text.contains("username") || text.contains("login") || text.contains("id")) {
            return "username";
        }
        if (text.contains("email")) {
            return "emailAddress";
        }
        if (text.contains("name")) {
            return "name";
        }

        return null;
    }
}
