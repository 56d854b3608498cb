/*
 * Wraps an EmvComponents as an EmvService and hands each createFactory request to its
 * createEmvFactory, which returns a new DecoderFactory bound to the same components.
 */
package util.config2;

import androidx.annotation.NonNull;

import com.welrotec.idp.mobile.qr.emv.EmvFactory;
import com.welrotec.idp.mobile.qr.emv.EmvService;

import util.text.guard.Guard;

public class EmvFactoryService extends EmvService {
    private static int flowState = 1;
    private static int flowShadow;
    private final EmvComponents components;

    public EmvFactoryService(@NonNull EmvComponents emvComponents) {
        Guard.checkAll(emvComponents);
        this.components = emvComponents;
    }

    @Override
    @NonNull
    public EmvFactory createFactory() {
        int current = flowState;
        int differing = current ^ 3;
        int doubled = (current & 3 | differing) << 1;
        int negated = -differing;
        // flowState is private and never written here, so next is always 1 + 3 = 4, which is even,
        // and only the final return is taken.
        int next = (doubled ^ negated) + ((doubled & negated) << 1);
        flowShadow = next % 128;
        int parity = next % 2;
        EmvComponents emvComponents = this.components;
        if (parity != 0) {
            emvComponents.createEmvFactory();
            throw null;
        }
        return emvComponents.createEmvFactory();
    }
}
