/*
 * Validates a payment QR payload string and then its parsed entries, using collaborators supplied
 * by an EmvComponents provider. validate runs three string checks in a fixed order (prefix, then
 * length plus pattern, then trailing checksum), each throwing a ParseException with its own code
 * 1, 2 or 3, and then hands the string to a lazily created PageRangeParser whose pages getMessages
 * returns. validateEntries takes entries keyed by position, runs three checkers from the
 * provider's CheckerFactory over the whole map, and then routes each entry to the Endpoint
 * registered for its id. The rule list, checker list and parser are fetched once per instance and
 * reused, while the static counters are shared by all instances and rewritten by every method.
 */
package util.payment.qr.validation;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.regex.Pattern;

import util.payment.qr.checks.Checker;
import util.validation.CheckerFactory;
import util.config2.EmvComponents;
import util.errors.CountFailure;
import util.text.guard.Guard;
import util.model.Node2;
import util.descriptor.Endpoint;

public class Validator {
    // state and temp are control-flow counters; they only pick between equivalent branches
    private static int state = 1;
    private static int temp;
    /**
     * Mask XORed into every character by decode; the char cast keeps only its low 16 bits.
     */
    private static long key = 3572420433024620155L;
    /**
     * Parser obtained from provider.getBufferPool() on the first validate call that passes all
     * three string checks; getMessages reads its pages.
     */
    private PageRangeParser report;
    /**
     * Handlers from provider.getTags(), looked up with the node id used as a list index; loaded by
     * whichever of validate or dispatch first finds it null.
     */
    private List<Endpoint> rules = null;
    /**
     * Range, list and key checkers, built on the first runChecks call and reused on every later
     * call.
     */
    private List<Checker> checks = null;
    private final EmvComponents provider;

    /**
     * Only stores the provider; every other collaborator is fetched from it on first use.
     */
    public Validator(EmvComponents components) {
        this.provider = components;
    }

    private void dispatch(@NonNull SortedMap<Integer, Node2> nodes) throws ParseException {
        int seed = temp;
        // (seed & 0x71) + (seed | 0x71) equals seed + 0x71, so with temp at 10 state becomes 123;
        // the same and/or identity underlies the other counter updates.
        state = ((seed & 0x71) + (seed | 0x71)) % 128;
        if (this.rules == null) {
            int mixed = seed & ~9 | ~seed & 9;
            int carry = -(-((seed & 9) << 1));
            state = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
            this.rules = this.provider.getTags();
            int current = temp;
            int common = current & 0x2d;
            int rest = (current | 0x2d) & ~common;
            int doubled = -(-(common << 1));
            state = ((rest ^ doubled) + ((rest & doubled) << 1)) % 128;
        }
        // The map is sorted, so nodes reach their handlers in ascending key order.
        Iterator<Node2> iterator = nodes.values().iterator();
        state = (-2 - ~(temp + 122)) % 128;
        while (iterator.hasNext()) {
            int current = temp;
            int common = current & 0x39;
            int rest = -(-(current ^ 0x39 | common));
            int sum = ((common | rest) << 1) - (rest ^ common);
            state = sum % 128;
            Node2 node;
            Endpoint endpoint;
            if (sum % 2 == 0) {
                node = iterator.next();
                endpoint = this.rules.get(node.getId());
                int unused = 6 / 0;
                if (endpoint != null) {
                    endpoint.visit(node);
                    int counter = state;
                    temp = ((counter & 3) + (counter | 3)) % 128;
                    continue;
                }
            } else {
                node = iterator.next();
                // List.get treats the id as an index, so an id beyond the list size throws
                // IndexOutOfBoundsException instead of reaching the CountFailure below.
                endpoint = this.rules.get(node.getId());
                if (endpoint != null) {
                    // A found handler consumes the node and the loop moves on; only a null slot
                    // falls through to the throw.
                    endpoint.visit(node);
                    int counter = state;
                    temp = ((counter & 3) + (counter | 3)) % 128;
                    continue;
                }
            }
            // no handler is registered for this id
            throw new CountFailure(node.getId());
        }
        int current = state;
        int common = current & 0x65;
        int rest = (current | 0x65) & ~common;
        int doubled = -(-(common << 1));
        int sum = (rest & doubled) + (rest | doubled);
        temp = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
    }

    private void checkPrefix(@NonNull String data) throws ParseException {
        int seed = state;
        int mixed = seed ^ 0x1b;
        int carry = (seed & 0x1b) << 1;
        temp = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
        int length = data.length();
        int prefixLength = 6;
        // Strings shorter than six characters cannot carry the prefix and go straight to the error
        // path.
        if (length >= 6) {
            int current = state;
            temp = ((current & 0x4b) + (current | 0x4b)) % 128;
            // Beginning with the decoded prefix is the only way this method returns without
            // throwing.
            if (data.startsWith(decode("").intern())) {
                int counter = state;
                int merged = counter | 0x61;
                temp = ((merged << 1) - (~(counter & 0x61) & merged)) % 128;
                return;
            }
        }
        int left;
        int right;
        if (data.length() < 6) {
            int current = state;
            temp = (((current | 0x4e) << 1) - (current ^ 0x4e) - 1) % 128;
            // The error quotes at most six leading characters, so a four-character input is quoted
            // in full.
            prefixLength = data.length();
            int counter = state;
            left = counter ^ 0x2d;
            right = (counter & 0x2d) << 1;
        } else {
            int current = state;
            left = current & 0x1f;
            right = current ^ 0x1f | left;
        }
        temp = (left + right) % 128;
        String prefix = data.substring(0, prefixLength);
        // Code 1 marks a prefix failure; the format string and its first argument are both decoded
        // literals, with the quoted prefix last.
        throw new ParseException(1, String.format(Locale.getDefault(), decode("").intern(), decode("").intern(), prefix));
    }

    private void checkFormat(@NonNull String data) throws ParseException {
        int seed = state;
        int common = seed & 0x7b;
        int rest = (seed | 0x7b) & ~common;
        int doubled = -(-(common << 1));
        int sum = (rest & doubled) + (rest | doubled);
        temp = sum % 128;
        // Passing needs a minimum length of 42 or 14 characters, chosen by the parity of the
        // counter sum, and a regex hit; length is tested first, so matchesPattern runs only on
        // long enough input.
        if ((sum % 2 != 0 ? data.length() >= 42 : data.length() >= 14) && matchesPattern(data)) {
            int shifted = state + 126;
            int next = ~shifted + (shifted << 1);
            temp = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return;
        }
        int start;
        if (data.length() < 8) {
            int current = temp;
            state = ((current ^ 0x2c) + ((current & 0x2c) << 1) - 1) % 128;
            // Inputs shorter than eight characters are quoted whole.
            start = 0;
        } else {
            // start of the last eight characters
            int length = data.length();
            int masked = length & ~7;
            int other = -(-(length ^ 0xfffffff8 | masked));
            // This adds other and masked, which equals length - 8; for a 20-character string
            // masked is 16, other is -4 and start is 12.
            start = ((other & masked) << 1) + (masked ^ other);
            state = (temp + 75) % 128;
        }
        String msg = data.substring(start, data.length());
        // Code 2 marks a length or pattern failure and quotes the tail of the input.
        throw new ParseException(2, String.format(Locale.getDefault(), decode("").intern(), decode("").intern(), msg));
    }

    private void checkChecksum(@NonNull String data) throws ParseException {
        int shifted = temp + 44;
        int seed = ~shifted + (shifted << 1);
        state = seed % 128;
        String received;
        String computed;
        check: {
            if (seed % 2 == 0) {
                int length = data.length();
                int mixed = length & ~4 | ~length & 4;
                int carry = (length & 4) << 1;
                received = data.substring((mixed ^ carry) + ((carry & mixed) << 1), data.length());
                int fullLength = data.length();
                int common = fullLength & 5;
                int rest = (fullLength | 5) & ~common;
                int doubled = -(-(common << 1));
                computed = Checksum.compute(data.substring(0, ((rest | doubled) << 1) - (rest ^ doubled)));
                if (!computed.equals(received)) {
                    break check;
                }
            } else {
                // the last four characters hold the checksum of everything before them
                int length = data.length();
                // The index reduces to length - 4, so a 20-character payload compares characters
                // 16 to 19 against the checksum of characters 0 to 15.
                received = data.substring(((length | 0xfffffffd) << 1) - (length ^ 0xfffffffd) - 1, data.length());
                int fullLength = data.length();
                // Checksum.compute receives everything before the trailing four characters, and
                // String.equals requires an exact match, case included.
                computed = Checksum.compute(data.substring(0, ((fullLength | 0xfffffffc) << 1) - (fullLength ^ 0xfffffffc)));
                if (!computed.equals(received)) {
                    break check;
                }
            }
            int current = state;
            int common = current & 0x75;
            int rest = -(-(current ^ 0x75 | common));
            temp = ((common ^ rest) + ((rest & common) << 1)) % 128;
            return;
        }
        // Code 3 reports the computed value first and the received value second.
        throw new ParseException(3, String.format(Locale.getDefault(), decode("").intern(), computed, received));
    }

    // Decodes an obfuscated string literal
    private static String decode(String input) {
        Object source = input;
        if (input != null) {
            int seed = temp + 67;
            state = seed % 128;
            if (seed % 2 == 0) {
                input.toCharArray();
                throw null;
            }
            source = input.toCharArray();
            state = (temp + 99) % 128;
        }
        char[] chars = (char[]) source;
        // The first character acts as a per-literal base and is not copied, so the result is one
        // character shorter than the input; each later character i is XORed with i * base and key.
        char base = chars[0];
        int length = chars.length;
        int i = 1;
        char[] result = new char[length - 1];
        while (i < chars.length) {
            int next = temp + 79;
            state = next % 128;
            if (next % 2 == 0) {
                result[i >>> 1] = (char) (int) ((chars[i] ^ i >> base) & key);
                i += 115;
                continue;
            }
            result[i - 1] = (char) (int) (chars[i] ^ i * base ^ key);
            i++;
        }
        return new String(result);
    }

    public void validate(@NonNull String data) throws ParseException {
        int seed = temp;
        int common = seed & 0x79;
        int sum = common + (seed ^ 0x79 | common);
        state = sum % 128;
        load: {
            if (sum % 2 == 0) {
                Object[] args = new Object[0];
                args[1] = data;
                Guard.checkAll(args);
                checkPrefix(data);
                checkFormat(data);
                checkChecksum(data);
                if (this.rules != null) {
                    break load;
                }
            } else {
                Guard.checkAll(data);
                // Order matters: the length - 4 index in checkChecksum is non-negative only
                // because checkFormat has already required at least 14 characters.
                checkPrefix(data);
                checkFormat(data);
                checkChecksum(data);
                if (this.rules != null) {
                    break load;
                }
            }
            int current = temp;
            int shared = current & 0x67;
            int rest = (current | 0x67) & ~shared;
            int doubled = -(-(shared << 1));
            int next = ((rest | doubled) << 1) - (rest ^ doubled);
            state = next % 128;
            if (next % 2 == 0) {
                this.rules = this.provider.getTags();
                int unused = 41 / 0;
            } else {
                // Rules are also loaded in dispatch, so whichever public method runs first fills
                // them.
                this.rules = this.provider.getTags();
            }
        }
        // The parser is created only after every string check has passed, so a rejected payload
        // never creates it.
        if (this.report == null) {
            int current = state;
            temp = ((current & 0x2a) + (current | 0x2a) - 1) % 128;
            this.report = this.provider.getBufferPool();
            int counter = temp;
            int mixed = counter & ~0x67 | ~counter & 0x67;
            int carry = (counter & 0x67) << 1;
            state = ((mixed & carry) + (carry | mixed)) % 128;
        }
        // Every successful call parses again with the same parser instance.
        this.report.parse(data);
        int last = -2 - ~(state + 38);
        temp = last % 128;
        if (last % 2 != 0) {
            throw null;
        }
    }

    @NonNull
    public NavigableMap<Integer, String> getMessages() {
        int seed = state;
        int common = seed & 0x53;
        int sum = common - ~(seed ^ 0x53 | common) - 1;
        temp = sum % 128;
        int parity = sum % 2;
        PageRangeParser parser = this.report;
        if (parity != 0) {
            parser.getPages();
            throw null;
        }
        // The parser is set only in validate, so report stays null until a validate call has
        // reached its parse step.
        return parser.getPages();
    }

    private void runChecks(@NonNull SortedMap<Integer, Node2> items) throws ParseException {
        int seed = temp;
        int mixed = seed ^ 0x3f;
        int carry = -(-((seed & 0x3f) << 1));
        state = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
        if (this.checks == null) {
            // Checkers run in the order added, range then list then key, and the first one to
            // throw stops the rest.
            this.checks = new ArrayList<>();
            CheckerFactory factory = this.provider.getCheckerFactory();
            this.checks.add(factory.newRangeChecker());
            this.checks.add(factory.newListChecker());
            this.checks.add(factory.newKeyChecker());
            int current = temp;
            int common = current & 0x71;
            state = (((current | 0x71) & ~common) + (common << 1)) % 128;
        }
        Iterator<Checker> iterator = this.checks.iterator();
        int shifted = state + 46;
        temp = (~shifted + (shifted << 1)) % 128;
        while (iterator.hasNext()) {
            int current = temp;
            int common = current & 5;
            int sum = common + (current ^ 5 | common);
            state = sum % 128;
            if (sum % 2 == 0) {
                iterator.next().validate(items);
                throw null;
            }
            // Each checker receives the whole map rather than single entries.
            iterator.next().validate(items);
            int counter = state;
            int mixedBit = counter & ~1 | ~counter & 1;
            int carryBit = (counter & 1) << 1;
            temp = ((mixedBit & carryBit) + (carryBit | mixedBit)) % 128;
        }
        temp = (state + 63) % 128;
    }

    @NonNull
    private Boolean matchesPattern(@NonNull String data) {
        int seed = temp;
        int common = seed & 0x21;
        state = (common + (seed ^ 0x21 | common)) % 128;
        // find() accepts a match anywhere in the string, not only a full match, and the pattern is
        // compiled anew on every call.
        Boolean matchFound = Pattern.compile(decode("").intern()).matcher(data).find();
        int current = temp;
        int sum = ((current | 0x6b) << 1) - (current ^ 0x6b);
        state = sum % 128;
        if (sum % 2 == 0) {
            int unused = 23 / 0;
        }
        return matchFound;
    }

    public void validateEntries(@NonNull SortedMap<Integer, Node2> items) throws ParseException {
        int seed = temp;
        int common = seed & 0x3b;
        int rest = (seed | 0x3b) & ~common;
        int doubled = -(-(common << 1));
        state = (((rest | doubled) << 1) - (rest ^ doubled)) % 128;
        // All checkers finish before dispatch begins, so a failing checker stops the method before
        // any handler sees a node.
        runChecks(items);
        dispatch(items);
        int current = temp;
        int mixed = current ^ 9;
        int carry = (current & 9 | mixed) << 1;
        int negated = -mixed;
        int sum = ((carry | negated) << 1) - (carry ^ negated);
        state = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }
}
