package util.autofill;

import android.view.autofill.AutofillId;

import util.annotation.NonNull2;
import util.annotation.RequiresApi;

/**
 * Wrapper for {@link AutofillId} introduced in Android O.
 */
public class AutofillIdCompat {

    public final Object autofillId;

    @RequiresApi(26)
    public AutofillIdCompat(@NonNull2 AutofillId autofillId) {
        this.autofillId = autofillId;
    }

    /**
     * Returns a compatibility wrapper for {@link AutofillId}.
     *
     * @param autofillId The instance of AutofillId.
     * @return an AutofillIdCompat instance.
     */
    @NonNull2
    @RequiresApi(26)
    public static AutofillIdCompat of(@NonNull2 AutofillId autofillId) {
        return new AutofillIdCompat(autofillId);
    }


    /**
     * Returns the instance of the underlying {@link AutofillId} field.
     *
     * @return the instance of the underlying AutofillId.
     */
    @NonNull2
    @RequiresApi(26)
    public AutofillId getAutofillId() {
        return (AutofillId) autofillId;
    }
}
