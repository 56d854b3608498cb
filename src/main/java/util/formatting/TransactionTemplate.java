/*
 * Holds a transaction template: a non-negative id, an ordered list of primitives and the set of
 * domains it belongs to. The constructor passes the list and the set to
 * SecureCodec.requireAllNotNull and rejects negative ids. Callers then use createTransactionData
 * to get a DsTransactionDataBuilder bound to this template and fill in values. The getters return
 * the stored list and set themselves, not copies. A private decode rebuilds message strings from a
 * char table, and most methods also step the shared static counters.
 */
package util.formatting;

import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;

import util.device.SecureCodec;

import java.util.EnumSet;
import java.util.List;

public class TransactionTemplate implements Template{
    private int templateId;
    private List<Primitive> primitives;
    private EnumSet<DomainType> domains;
    // Rolling counters that drive the parity checks in every method
    private static int scratchA = 1;
    private static int scratchB;
    // Encoded string table read by decode
    private static char[] encodedChars = {};
    
    
    public TransactionTemplate(int templateId, List<Primitive> primitives, EnumSet<DomainType> domains) {

        SecureCodec.requireAllNotNull(primitives);
        SecureCodec.requireAllNotNull(domains);
        // Zero is a valid id. Only negative ids are rejected.
        if(templateId < 0){ 
        throw new IllegalArgumentException(decode(new int[]{}, true, "").intern());
        }
        this.templateId = templateId;
        this.primitives = primitives;
        this.domains = domains;
    }

    /**
     * Decodes a string from the string table; {@code params} holds offset,
     * length, shift and rotation, {@code flags} marks odd characters.
     */
    private static String decode(int[] params, boolean reverse, String flags) {
        try {
            // When flags is null, no flag bytes are used and the difference-decoding step below is
            // skipped.
            byte[] flagBytes = (byte[]) (flags != null ? flags.getBytes("") : flags);
            int index = 0;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = encodedChars;
            char[] chars = new char[length];
            // The slice from offset to offset plus length is copied before any transform runs.
            // This keeps the shared static table unchanged.
            System.arraycopy(table, offset, chars, 0, length);
            if (flagBytes != null) {
                char[] decoded = new char[length];
                scratchA = (scratchB + 125) % 128;
                char previous = '\0';
                // Each character is twice its stored value minus the previous decoded character,
                // plus one where the flag byte is 1. For stored values 50 and 60 with flags 0 and
                // 1, this gives 100 and then 120 + 1 − 100 = 21. The flag bytes must be at least
                // length long.
                for (int position = 0; position < length; position++) {
                    scratchA = (scratchB + 67) % 128;
                    if (flagBytes[position] == 1) {
                        decoded[position] = (char) ((chars[position] << 1) + 1 - previous);
                    } else {
                        decoded[position] = (char) ((chars[position] << 1) - previous);
                    }
                    previous = decoded[position];
                }
                chars = decoded;
            }
            // This rotates left by rotation positions: with length 5 and rotation 2, ABCDE becomes
            // CDEAB. It runs after difference decoding and before reversal, and changing that
            // order changes the result.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int position = 0; position < length; position++) {
                    reversed[position] = chars[length - position - 1];
                }
                chars = reversed;
            }
            // The shift is subtracted last, after rotation and reversal, from every character.
            if (shift > 0) {
                scratchB = (scratchA + 31) % 128;
                for (; index < length; index++) {
                    chars[index] -= params[2];
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // Any failure, including a checked one such as an unknown charset name, is rethrown
            // as-is and not wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public DsTransactionData createTransactionData() {
        // This is the normal entry point for filling a transaction: the builder keeps a reference
        // to this template, and getTemplate on the builder returns it.
        DsTransactionData transactionData = new DsTransactionDataBuilder(this);
        scratchB = (((scratchA ^ 111) + ((scratchA & 111) << 1)) % 128);
        if (scratchB % 2 != 0)
        {
        throw null;
        }
        return transactionData;
    }
    
    @Override
    public String getDescription() {
        // The description is a prefix decoded from the table followed by the numeric id.
        String description = decode(new int[]{}, false, "").intern() + this.getId();
        scratchB = ((scratchA + 89) % 128);
        return description;
    }

    @Override
    public EnumSet<DomainType> getDomains() {
        scratchB = ((((scratchA ^ 75) + ((scratchA & 75) << 1)) % 128));
        if (scratchB%2 ==0)
        {
        }else 
        {throw null;}
        EnumSet<DomainType> result = this.domains;
        scratchB = (((scratchA ^ 123) + ((scratchA & 123) << 1)) % 128);
        if (scratchB % 2 != 0)
        {
        int trap = 58 / 0;
        }
        return result;
        }

    @Override
    public int getId() {
        scratchA = ((scratchB + 27) % 128);
        int result = this.templateId;
        scratchB = (((scratchA ^ 123) + ((scratchA & 123) << 1)) % 128);
        if (scratchB % 2 != 0)
        {
        int trap = 22 / 0;
        }
        return result;
    }

    @Override
    public List<Primitive> getPrimitives() {
        scratchB = (((scratchA ^ 109) + ((scratchA & 109) << 1)) % 128);
        List<Primitive> result = this.primitives;
        scratchA = ((((scratchB + 51)) % 128));
        return result; 
        }

    /**
     * T is erased at runtime, so the cast never fails and checked exceptions escape without being
     * declared. The RuntimeException return type lets callers write throw in front of the call so
     * the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
