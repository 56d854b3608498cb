/*
 * Supplies an EmvDecoder by delegating createEmvMpmDecoder to the EmvComponents it was built with.
 * Between steps it advances two private static counters, and their values have no effect on the
 * returned decoder.
 */
package util.config2;

import androidx.annotation.NonNull;

import com.welrotec.idp.mobile.qr.emv.EmvDecoder;
import com.welrotec.idp.mobile.qr.emv.EmvFactory;

import util.text.guard.Guard;

public class DecoderFactory implements EmvFactory {
    private static int flowShadow;
    private static int flowState = 1;
    final EmvComponents components;

    public DecoderFactory(@NonNull EmvComponents emvComponents) {
        Guard.checkAll(emvComponents);
        this.components = emvComponents;
    }

    @Override
    @NonNull
    public EmvDecoder createEmvMpmDecoder() {
        int current = flowState;
        // flowState is private and never written in this class, so next is always (1 | 36) * 2 -
        // (1 ^ 36) - 1 = 74 - 37 - 1 = 36, which is even.
        int next = ((current | 0x24) << 1) - (current ^ 0x24) - 1;
        flowShadow = next % 128;
        int parity = next % 2;
        EmvDecoder decoder = this.components.createDecoder();
        if (parity != 0) {
            int trap = 91 / 0;
        }
        int latest = flowState;
        int doubled = (latest | 0x23) << 1;
        int negated = -(~latest & 0x23 | latest & ~0x23);
        flowShadow = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        return decoder;
    }
}
