/*
 * Gathers the autofill component views under a ConstraintLayout root: the account list, the search
 * icon and input, an empty-state text and a progress bar. inflate builds the layout unattached and
 * resolves each child by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrilio.android.R;

public final class AutofillComponentBinding {
    public final ConstraintLayout constraintLayout;
    public final RecyclerView accountList;
    public final ImageView searchIcon;
    public final TextView emptyView;
    public final ProgressBar progressBar;
    public final EditText searchInput;

    public AutofillComponentBinding(
            ConstraintLayout constraintLayout,
            RecyclerView accountList,
            ImageView searchIcon,
            TextView emptyView,
            ProgressBar progressBar,
            EditText searchInput
    ) {
        this.constraintLayout = constraintLayout;
        this.accountList = accountList;
        this.searchIcon = searchIcon;
        this.emptyView = emptyView;
        this.progressBar = progressBar;
        this.searchInput = searchInput;
    }

    public ConstraintLayout getRoot() {
        return constraintLayout;
    }

    public static AutofillComponentBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root is returned detached and its own layout_ attributes
        // are ignored.
        View root = inflater.inflate(R.layout.password_manager_auto_fill_component, null, false);
        // Arguments are positional, and each lookup's type comes from its parameter. An id naming
        // a different widget type throws ClassCastException here, and an absent id gives null.
        return new AutofillComponentBinding(
                (ConstraintLayout) root,
                root.findViewById(R.id.account_list),
                root.findViewById(R.id.search_icon),
                root.findViewById(R.id.empty_view),
                root.findViewById(R.id.progress_bar),
                root.findViewById(R.id.search_input));
    }
}
