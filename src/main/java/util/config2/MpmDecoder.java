/*
 * Turns a TLV message into EmvTransactionInfo. The text is validated, its messages are built into
 * a key-ordered tree, each node is dispatched into one sink, and the sink then produces the
 * result. Parse and code failures are rethrown as EmvException. A private helper rebuilds message
 * texts by undoing a character shift, a rotation and an order reversal.
 */
package util.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotec.idp.mobile.qr.emv.EmvDecoder;
import com.welrotec.idp.mobile.qr.emv.EmvTransactionInfo;
import com.welrotec.idp.mobile.qr.emv.exception.EmvException;

import java.util.Iterator;
import java.util.SortedMap;

import util.checks.ParseException;
import util.payment.qr.validation.Validator;
import util.text.errors.CodeException;
import util.text.guard.Guard;
import util.emv.qr.handlers.HandlerDispatcher;
import util.model.Node2;
import util.core.qr.output.Sink;

public class MpmDecoder implements EmvDecoder {
    private static int flowState = 1;
    private static int flowShadow;
    /**
     * charOffset is never reassigned, so every character moves by shift - 33 in total.
     */
    private static int charOffset = 33;
    final EmvComponents components;

    public MpmDecoder(@NonNull EmvComponents emvComponents) {
        Guard.checkAll(emvComponents);
        this.components = emvComponents;
    }

    // Undoes the character shift, rotation and optional reversal of an encoded text.
    private static String decodeString(int length, int rotation, int shift, boolean reverse, String source) {
        char[] charArray = (char[]) (source != null ? source.toCharArray() : source);
        int index = 0;
        int position;
        char[] cArr = new char[length];
        for (position = 0; position < length; position++) {
            // For example, with shift 120 a char of value 65 becomes 65 + 120 - 33 = 152; source
            // must hold at least length chars, or the loop indexes past its array.
            char shifted = (char) (charArray[position] + shift);
            cArr[position] = shifted;
            cArr[position] = (char) (shifted - charOffset);
        }
        char[] cArr2;
        if (rotation > 0) {
            flowShadow = (flowState + 21) % 128;
            cArr2 = new char[length];
            System.arraycopy(cArr, 0, cArr2, 0, length);
            // Copying back from the saved buffer rotates left by rotation: for length 5 and
            // rotation 2, split is 3, so "abcde" becomes "cdeab". A rotation above length makes
            // split negative and the copy throws.
            int split = length - rotation;
            System.arraycopy(cArr2, 0, cArr, split, rotation);
            System.arraycopy(cArr2, rotation, cArr, 0, split);
            flowState = (flowShadow + 75) % 128;
        }
        if (!reverse) {
            return new String(cArr);
        }
        char[] cArr3 = new char[length];
        while (index < length) {
            int next = flowState + 107;
            flowShadow = next % 128;
            if ((next % 2 != 0 ? '%' : 'u') == 'u') {
                cArr3[index] = cArr[(length - index) - 1];
                index++;
            } else {
                cArr3[index] = cArr[(length % index) - 1];
                index += 112;
            }
        }
        flowState = (flowShadow + 37) % 128;
        return new String(cArr3);
    }

    @Override
    @Nullable
    public EmvTransactionInfo decode(@NonNull String tlvMessage) throws EmvException {
        int current = flowState;
        int common = current & 0x13;
        int merged = -(-(current | 0x13));
        flowShadow = ((common & merged) + (merged | common)) % 128;
        Guard.checkAll(tlvMessage);
        // Each call takes a new validator from the components, while the sink comes from
        // SinkProvider and collects what every dispatched node writes.
        Validator validator = this.components.createValidator();
        Sink sink = SinkProvider.obtain();
        try {
            validator.validate(tlvMessage);
            // The tree is built from the messages the validator kept during validate, so validate
            // must run first; validateEntries then checks the assembled nodes.
            SortedMap<Integer, Node2> nodes = this.components.createTreeBuilder().build(validator.getMessages());
            validator.validateEntries(nodes);
            HandlerDispatcher mpmSession = this.components.createHandlerDispatcher();
            // SortedMap values iterate in ascending key order, so nodes reach the dispatcher
            // sorted by their integer key.
            Iterator<Node2> iterator = nodes.values().iterator();
            int shadow = flowShadow;
            int differing = shadow & ~0x63 | ~shadow & 0x63;
            int carry = (shadow & 0x63) << 1;
            flowState = ((differing ^ carry) + ((carry & differing) << 1)) % 128;
            while (iterator.hasNext()) {
                int state = flowState;
                int stateCommon = state & 0x39;
                int stateMerged = -(-(state ^ 0x39 | stateCommon));
                // The sum is flowState + 57. Each pass then adds 117 more, so the step of 174 is
                // even, and the parity found before the first node holds for every node.
                int next = (stateCommon & stateMerged) + (stateMerged | stateCommon);
                flowShadow = next % 128;
                if (next % 2 != 0) {
                    mpmSession.dispatch(iterator.next(), sink);
                    int trap = 42 / 0;
                } else {
                    mpmSession.dispatch(iterator.next(), sink);
                }
                int after = flowShadow;
                flowState = (-2 - ~((after ^ 0x76) + ((after & 0x76) << 1))) % 128;
            }
        } catch (ParseException e) {
            // A ParseException keeps its own error code, and the message text comes from
            // decodeString.
            throw new EmvException(decodeString(49, 19, 120, true, "").intern(), e.getErrorCode(), e);
        } catch (CodeException e) {
            // A CodeException is reported with the fixed code 6 and kept as the cause.
            throw new EmvException(decodeString(49, 19, 120, true, "").intern(), 6, e);
        }
        int last = flowShadow;
        int doubled = (last ^ 0x3d | last & 0x3d) << 1;
        int negated = -(~last & 0x3d | last & ~0x3d);
        flowState = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        // The result is read only after every node has been dispatched without an exception, so a
        // failure never yields partial transaction info.
        EmvTransactionInfo info = sink.toTransactionInfo();
        int latest = flowShadow;
        flowState = ((latest & ~0x47 | ~latest & 0x47) - ~-(-((latest & 0x47) << 1)) - 1) % 128;
        return info;
    }
}
