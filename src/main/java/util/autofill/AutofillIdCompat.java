package util.autofill;

import android.view.autofill.AutofillId;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Wrapper for {@link AutofillId} introduced in Android O.
 */
public class AutofillIdCompat {

    public final Object autofillId;

    @RequiresApi(26)
    public AutofillIdCompat(@NonNull AutofillId autofillId) {
        this.autofillId = autofillId;
    }

    /**
     * Returns a compatibility wrapper for {@link AutofillId}.
     *
     * @param autofillId The instance of AutofillId.
     * @return an AutofillIdCompat instance.
     */
    @NonNull
    @RequiresApi(26)
    public static AutofillIdCompat of(@NonNull AutofillId autofillId) {
        return new AutofillIdCompat(autofillId);
    }


    /**
     * Returns the instance of the underlying {@link AutofillId} field.
     *
     * @return the instance of the underlying AutofillId.
     */
    @NonNull
    @RequiresApi(26)
    public AutofillId getAutofillId() {
        return (AutofillId) autofillId;
    }
}
