package app.ui.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the autofill component: list, icon, title, progress bar and search field. Each is
 * assigned once in the constructor and never replaced.
 */
public final class AutofillComponentBinding {
    public final ConstraintLayout constraintLayout;
    public final RecyclerView recyclerView;
    public final ImageView imageView;
    public final TextView titleText;
    public final ProgressBar progressBar;
    public final EditText searchInput;

    /**
     * Arguments are stored as passed, with no null checks.
     */
    public AutofillComponentBinding(
            ConstraintLayout constraintLayout,
            RecyclerView recyclerView,
            ImageView imageView,
            TextView titleText,
            ProgressBar progressBar,
            EditText searchInput
    ) {
        this.constraintLayout = constraintLayout;
        this.recyclerView = recyclerView;
        this.imageView = imageView;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.searchInput = searchInput;
    }
}
