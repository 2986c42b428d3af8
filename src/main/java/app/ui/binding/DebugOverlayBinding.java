/*
 * Finds the debug_overlay views once and keeps them in final fields for the debug screen code.
 * bind casts the given view to FrameLayout and passes it to the private constructor. The
 * constructor looks up every other field by id under that root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.elrilio.android.R;

/**
 * Views of debug_overlay: the debug buttons shown over the main screen.
 */
public final class DebugOverlayBinding {
    /**
     * The overlay's root; every other field is looked up under it, so views outside it are never
     * found.
     */
    public final FrameLayout root;
    public final View fab;
    public final View panel;
    public final EditText emailInput;
    public final Spinner routeSpinner;
    public final Button componentClickButton;
    public final Button closeButton;
    public final Button componentActionButton;
    public final Button overlayButton;
    public final Button componentMenuButton;
    public final Button overlayActionButton;
    public final Button overlayCommandButton;
    public final Button overlayToggleButton;
    public final Button overlayToggleAltButton;
    public final Button overlayAltButton;
    public final Button overlayMenuButton;
    public final Button overlayActionAltButton;
    public final CompoundButton captureAutofillSwitch;
    public final Button testNotificationButton;
    public final Button overlayExtraButton;

    /**
     * Each lookup is a findViewById under root. An id missing from the inflated layout leaves its
     * field null instead of failing here, so the error shows up later, at first use. The field
     * types must match the layout's view classes, or the assignment fails with a
     * ClassCastException.
     */
    private DebugOverlayBinding(FrameLayout root) {
        this.root = root;
        this.fab = root.findViewById(R.id.fab);
        this.panel = root.findViewById(R.id.panel);
        this.emailInput = root.findViewById(R.id.email_input);
        this.routeSpinner = root.findViewById(R.id.route_spinner);
        this.componentClickButton = root.findViewById(R.id.component_click_button);
        this.closeButton = root.findViewById(R.id.close_button);
        this.componentActionButton = root.findViewById(R.id.component_action_button);
        this.overlayButton = root.findViewById(R.id.overlay_button);
        this.componentMenuButton = root.findViewById(R.id.component_menu_button);
        this.overlayActionButton = root.findViewById(R.id.overlay_action_button);
        this.overlayCommandButton = root.findViewById(R.id.overlay_command_button);
        this.overlayToggleButton = root.findViewById(R.id.overlay_toggle_button);
        this.overlayToggleAltButton = root.findViewById(R.id.overlay_toggle_alt_button);
        this.overlayAltButton = root.findViewById(R.id.overlay_alt_button);
        this.overlayMenuButton = root.findViewById(R.id.overlay_menu_button);
        this.overlayActionAltButton = root.findViewById(R.id.overlay_action_alt_button);
        this.captureAutofillSwitch = root.findViewById(R.id.capture_autofill_switch);
        this.testNotificationButton = root.findViewById(R.id.test_notification_button);
        this.overlayExtraButton = root.findViewById(R.id.overlay_extra_button);
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * The root must be a FrameLayout, or the cast throws ClassCastException before any view is
     * looked up. Calling bind twice on the same root creates two bindings that share the same view
     * objects.
     */
    public static DebugOverlayBinding bind(View root) {
        return new DebugOverlayBinding((FrameLayout) root);
    }
}
