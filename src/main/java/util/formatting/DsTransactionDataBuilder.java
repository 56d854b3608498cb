/*
 * Collects the primitive/value pairs that make up one transaction for a given template, keeping
 * them in the order they were added. Each add overload either stores a ready PrimitiveValue or
 * wraps its arguments in one, appends it and returns the same builder so calls can be chained.
 * getEntries and getTemplate hand back the stored list and template. Every method also updates the
 * two static counters, which all instances share.
 */
package util.formatting;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;
import com.welrotec.idp.mobile.otp.dsformatting.TextPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.MessageDialogPrimitive;

import java.util.ArrayList;
import java.util.List;

public class DsTransactionDataBuilder implements DsTransactionData {
    // Rolling counters that drive the parity checks in every method
    private static int scratchA = 0;
    private static int scratchB = 1;
    private final Template template;
    /**
     * Insertion-ordered and mutable. getEntries returns this same list, so entries added later
     * also show up in a list a caller already holds.
     */
    private final List<PrimitiveValue> entries;

    public DsTransactionDataBuilder(Template template) {
        // The builder is tied to one template for its lifetime. The template is not checked for
        // null here.
        this.template = template;
        this.entries = new ArrayList<PrimitiveValue>();
    }

    @Override
    public DsTransactionData add(PrimitiveValue value) {
        scratchB = (((scratchA ^ 23) + ((scratchA & 23) << 1)) % 128);
        if (scratchB % 2 == 0) {
            this.entries.add(value);
            int trap = 19 / 0;
        } else {
            this.entries.add(value);
        }
        scratchA = (((scratchB + 115)) % 128);
        return this;
    }

    @Override
    public List<PrimitiveValue> getEntries() {
        scratchA = (((scratchB + 53)) % 128);
        // This is the live backing list, not a copy. Changes a caller makes to it change the
        // builder's entries.
        List<PrimitiveValue> entryList = this.entries;
        scratchB = (((scratchA & ~23 | ~scratchA & 23) + ((scratchA & 23) << 1)) % 128);
        if (scratchB % 2 == 0) {
            int trap = 13 / 0;
        }
        return entryList;
    }

    @Override
    public Template getTemplate() {
        Template result = this.template;
        scratchA = ((((scratchB & ~81 | ~scratchB & 81) + ((scratchB & 81) << 1)) % 128));
        if (scratchA % 2 == 0) {
        } else {
            throw null;
        }
        return result;
    }

    @Override
    public DsTransactionData add(InputPrimitive primitive, SecureString value) {
        // Input and text primitives are stored together with their secret value, so one entry
        // carries both the field definition and its content.
        this.entries.add(new PrimitiveValue(primitive, value));
        scratchA = ((scratchB + 113) % 128);
        if (scratchA % 2 == 0) {
        } else {
            throw null;
        }
        return this;
    }

    @Override
    public DsTransactionData add(TextPrimitive primitive, SecureString value) {
        this.entries.add(new PrimitiveValue(primitive, value));
        scratchB = ((scratchA + 87) % 128);
        if (scratchB % 2 == 0) {
            throw null;
        }
        return this;
    }

    @Override
    public DsTransactionData add(MessageDialogPrimitive primitive) {
        // A message dialog primitive takes no value, so its entry is built from the primitive
        // alone.
        this.entries.add(new PrimitiveValue(primitive));
        scratchB = ((scratchA + 91) % 128);
        return this;
    }

}
