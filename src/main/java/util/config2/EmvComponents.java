/*
 * Acts as the single source of the parsing, validation, dispatch and decoding objects. The
 * decoder, checker factory, dispatcher, validator and tree builder each receive this instance so
 * they can request their own collaborators from it. Each method also updates two static counters
 * shared by every instance. createCheckerFactory and getEndpoints are the only methods that write
 * flowState, so whether an odd or even branch is reached depends on the order of earlier calls.
 */
package util.config2;

import com.welrotec.idp.mobile.qr.emv.EmvDecoder;
import com.welrotec.idp.mobile.qr.emv.EmvFactory;

import java.util.List;

import util.validation.CheckerFactory;
import util.checks.PageRangeParser;
import util.payment.qr.validation.Validator;
import util.descriptor.DescriptorTable;
import util.descriptor.Endpoint;
import util.emv.qr.handlers.HandlerDispatcher;
import util.model.TreeBuilder;
import util.a.y.validation.ValidatorFactory;

public class EmvComponents {
    // Counters advanced on every call; only their parity is ever checked.
    private static int flowState = 1;
    private static int flowShadow;

    public CheckerFactory createCheckerFactory() {
        CheckerFactory checkerFactory = new CheckerFactory(this);
        int current = flowShadow;
        int common = current & 0x43;
        int differing = (current | 0x43) & ~common;
        int carry = common << 1;
        // differing plus carry equals flowShadow + 0x43, so while flowShadow is still 0, next is
        // 67, which is odd, and the factory is returned.
        int next = (differing & carry) + (differing | carry);
        flowState = next % 128;
        if (next % 2 == 0) {
            int trap = 44 / 0;
        }
        return checkerFactory;
    }

    public HandlerDispatcher createHandlerDispatcher() {
        HandlerDispatcher handlerDispatcher = new HandlerDispatcher(this);
        int current = flowState;
        // Adding the xor to the doubled and is plain addition, so next is flowState + 113; with
        // flowState at 1 that gives 114, which is even, and the dispatcher is returned.
        int next = (current ^ 0x72) + ((current & 0x72) << 1) - 1;
        flowShadow = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return handlerDispatcher;
    }

    public EmvDecoder createDecoder() {
        MpmDecoder mpmDecoder = new MpmDecoder(this);
        int current = flowState;
        int common = current & 0x4d;
        int doubled = (current ^ 0x4d | common) << 1;
        int negated = -((current | 0x4d) & ~common);
        // The doubled or plus the negated xor sums to flowState + 77, for example 1 + 77 = 78.
        int next = (doubled ^ negated) + ((negated & doubled) << 1);
        flowShadow = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return mpmDecoder;
    }

    public ValidatorFactory createValidatorFactory() {
        ValidatorFactory validatorFactory = new ValidatorFactory();
        int next = flowState + 57;
        flowShadow = next % 128;
        if (next % 2 != 0) {
            int trap = 37 / 0;
        }
        return validatorFactory;
    }

    public Validator createValidator() {
        Validator validator = new Validator(this);
        int current = flowState;
        int common = current & 0xf;
        flowShadow = (common - ~-(-(current ^ 0xf | common)) - 1) % 128;
        return validator;
    }

    public PageRangeParser createPageRangeParser() {
        PageRangeParser pageRangeParser = new PageRangeParser();
        int current = flowState;
        int doubled = (current ^ 0x65 | current & 0x65) << 1;
        int negated = -(~current & 0x65 | current & ~0x65);
        flowShadow = ((doubled & negated) + (negated | doubled)) % 128;
        return pageRangeParser;
    }

    public TreeBuilder createTreeBuilder() {
        TreeBuilder treeBuilder = new TreeBuilder(this);
        flowShadow = (flowState + 81) % 128;
        return treeBuilder;
    }

    public EmvFactory createEmvFactory() {
        DecoderFactory decoderFactory = new DecoderFactory(this);
        int current = flowState;
        int differing = current & ~0x17 | ~current & 0x17;
        int carry = -(-((current & 0x17) << 1));
        // The same identity gives flowState + 23, so a flowState of 1 yields 24.
        int next = ((differing | carry) << 1) - (carry ^ differing);
        flowShadow = next % 128;
        if (next % 2 != 0) {
            int trap = 86 / 0;
        }
        return decoderFactory;
    }

    public List<Endpoint> getEndpoints() {
        // This seeds flowState from flowShadow plus 115 before the descriptor table is read, and
        // the table lookup receives this instance.
        flowState = (flowShadow + 115) % 128;
        List<Endpoint> descriptors = DescriptorTable.getDescriptors(this);
        int current = flowState;
        flowShadow = ((current ^ 0x35) + ((current & 0x35) << 1)) % 128;
        return descriptors;
    }
}
