/*
 * Decodes MSP frames from byte arrays. parse wraps raw bytes in a DefaultMspFrame, and
 * parseMspData checks the payload's leading byte and hands it to parseData. parseData reads a
 * DER-style length, then a fixed header (suite, 8-byte serial, version, and a generator/sub nibble
 * byte), then a tag-12 echo string, then TLV fields until the declared frame length is consumed.
 * resolveTag maps the generator and sub value to a tag, and isSupportedTag decides whether parsing
 * continues; only the CAP and OATH generators yield an MspData, and findField and filterFields
 * look up parsed fields by tag. Most methods fold arithmetic into the shared static counters
 * sequence and tempState, and several throw when a mixed value has a given parity, so behaviour
 * depends on the order of earlier calls.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspData;
import com.welrotec.idp.mobile.msp.MspField;
import com.welrotec.idp.mobile.msp.MspFrame;
import com.welrotec.idp.mobile.msp.MspParser;
import com.welrotec.idp.mobile.msp.exception.MspException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.crypto.asn1.DerReader;
import util.device.SecureCodec;
import util.device.StringHolder;
import util.io.stream.CountingInputStream;
import util.io.stream.PeekInputStream;

/**
 * Parses the MSP frame, the contained MspData, and the TLV MspFields.
 */
public class MspFrameParser implements MspParser {
    /**
     * Subtracted from every character in decodeString; initKey sets it to 33 from the static
     * initializer, which must run before any string is decoded.
     */
    private static int shift;
    // state counters, mixed on every call
    private static int tempState;
	private static final String simpleName;
	/**
	 * Second shared counter. Most methods rewrite it together with tempState modulo 128, and the
	 * parity of the mixed values selects branches and throws.
	 */
	private static int sequence;

	static {
		sequence = 1;
    	initKey();
        simpleName = MspFrameParser.class.getSimpleName();
        int i = tempState;
        int j = i & 0x19;
        // With the bitwise terms, k equals tempState + 25. tempState is still 0 during class
        // initialisation, so k is 25, sequence becomes 25 and the odd value skips the throw.
        int k = ((i | 0x19) & ~j) - ~-(-(j << 1)) - 1;
        sequence = k % 128;
        if (k % 2 == 0) {
            throw null;
        }
	}

    /**
     * Because it is public and static, calling it again only resets shift to the same 33;
     * decodeString relies on it having run.
     */
    public static void initKey() {
    	shift = 33;
    }

	/**
	 * Maps a generator and its sub value to a field tag: CAP sub 0 to 4 gives 16 to 20, OATH sub 0
	 * to 10 gives 32 to 42, GPF sub 0 or 1 gives 48 or 49, and any other pair gives -1. Each
	 * branch also advances the shared counters, and several throw when the mixed value has a
	 * particular parity.
	 */
	private static int resolveTag(MspBaseAlgorithm algorithm, int sub) {
		int entry = sequence + 101;
		tempState = entry % 128;
		if (entry % 2 != 0) {
			Object[] args = new Object[0];
			args[1] = algorithm;
			SecureCodec.requireAllNotNull(args);
		} else {
			SecureCodec.requireAllNotNull((new Object[] {algorithm }));
		}
		if (MspBaseAlgorithm.BASE_CAP == algorithm) {
			switch (sub) {
			case 0: {
				int m = tempState;
				// (m ^ 0xf) + ((m & 0xf) << 1) equals m + 15, so sequence becomes (tempState + 15)
				// % 128.
				sequence = ((m ^ 0xf) + ((m & 0xf) << 1)) % 128;
				return 16;
			}
			case 1: {
				int m = tempState;
				int n = m ^ 0x29;
				int p = ((m & 0x29 | n) << 1) - n;
				sequence = p % 128;
				if (p % 2 == 0) {
					throw null;
				}
				return 17;
			}
			case 2: {
				int m = sequence;
				int n = m & 0x55;
				int p = (m ^ 0x55 | n) << 1;
				int q = -((m | 0x55) & ~n);
				int r = ((p | q) << 1) - (q ^ p);
				tempState = r % 128;
				if (r % 2 != 0) {
					throw null;
				}
				return 18;
			}
			case 3: {
				int m = sequence;
				int n = (m & 0x6e) + (m | 0x6e);
				int p = ~n + (n << 1);
				tempState = p % 128;
				if (p % 2 != 0) {
					throw null;
				}
				return 19;
			}
			case 4: {
				int m = sequence;
				int n = m & 7;
				int p = m ^ 7 | n;
				tempState = ((n & p) + (p | n)) % 128;
				return 20;
			}
			default: {
				int m = tempState + 67;
				sequence = m % 128;
				if (m % 2 == 0) {
					throw null;
				}
				return -1;
			}
			}
		}
		if (MspBaseAlgorithm.BASE_OATH == algorithm) {
			int k = sequence;
			int n = k ^ 0x69;
			int p = -(-((k & 0x69) << 1));
			int m = ((n ^ p) + ((n & p) << 1)) % 128;
			tempState = m;
			switch (sub) {
			case 0: {
				int q = m - -1;
				sequence = q % 128;
				if (q % 2 == 0) {
					int trap = 84 / 0;
				}
				return 32;
			}
			case 1: {
				int q = k & ~0x3d | ~k & 0x3d;
				int r = (k & 0x3d) << 1;
				int t = (q ^ r) + ((r & q) << 1);
				tempState = t % 128;
				if (t % 2 != 0) {
					throw null;
				}
				return 33;
			}
			case 2:
				sequence = ((m & 0x21) - ~(m | 0x21) - 1) % 128;
				return 34;
			case 3: {
				int q = m & ~0x33 | ~m & 0x33;
				int r = (m & 0x33) << 1;
				int t = (q & r) + (q | r);
				sequence = t % 128;
				if (t % 2 == 0) {
					int trap = 55 / 0;
				}
				return 35;
			}
			case 4: {
				int q = k & 0x77;
				int r = q - ~-(-(k ^ 0x77 | q)) - 1;
				tempState = r % 128;
				if (r % 2 != 0) {
					throw null;
				}
				return 36;
			}
			case 5: {
				int q = m & 9;
				int r = ~q & (m | 9);
				int t = q << 1;
				sequence = (((r | t) << 1) - (t ^ r)) % 128;
				return 37;
			}
			case 6:
				k += 67;
				tempState = k % 128;
				return 38;
			case 7: {
				int q = k & 0x41;
				int r = -(-(k ^ 0x41 | q));
				int t = ((q | r) << 1) - (r ^ q);
				tempState = t % 128;
				if (t % 2 != 0) {
					throw null;
				}
				return 39;
			}
			// Sub values 8 and 9 return without touching the counters.
			case 8:
				return 40;
			case 9:
				return 41;
			case 10: {
				int q = m & 0x17;
				int r = m ^ 0x17 | q;
				int t = (q ^ r) + ((q & r) << 1);
				sequence = t % 128;
				if (t % 2 == 0) {
					throw null;
				}
				return 42;
			}
			default: {
				int q = (m & 0x18) + (m | 0x18) - 1;
				sequence = q % 128;
				if (q % 2 == 0) {
					throw null;
				}
				return -1;
			}
			}
		}
		if (MspBaseAlgorithm.BASE_GPF == algorithm) {
			int k = tempState;
			int n = k ^ 0x6f;
			int p = (k & 0x6f) << 1;
			// m is k + 0x6f, built from xor, and and shift. For k = 0 it is 111, which is odd, so
			// sequence becomes 111 and no exception follows.
			int m = (n ^ p) + ((n & p) << 1);
			sequence = m % 128;
			if (m % 2 == 0) {
				int trap = 61 / 0;
			}
			if (sub != 0) {
				if (sub != 1) {
					return -1;
				}
				int q = k & 0x23;
				int r = -(-(k ^ 0x23 | q));
				sequence = (((q | r) << 1) - (r ^ q)) % 128;
				return 49;
			}
			int q = (k ^ 0x49) + ((k & 0x49) << 1);
			sequence = q % 128;
			if (q % 2 == 0) {
				throw null;
			}
			return 48;
		}
		// An algorithm that matches none of the three constants yields -1.
		sequence = (tempState + 89) % 128;
		return -1;
	}

	/**
	 * Reads tag, length and value triples from pis until dcis reports maxlen bytes consumed,
	 * wrapping each value in a StringHolder and a TlvMspField. pis reads through dcis, so the
	 * count already includes the header bytes, and maxlen must be the total frame size measured
	 * from the first byte.
	 */
	private List<MspField> readFields(int tag, CountingInputStream dcis, PeekInputStream pis, long maxlen)
			throws IOException, MspException {
		SecureCodec.requireAllNotNull(dcis, pis);

		List<MspField> fields = new ArrayList<MspField>();

		int i = tempState;
		int j = i & 0x5b;
		int hi = (i ^ 0x5b | j) << 1;
		int lo = -((i | 0x5b) & ~j);
		sequence = (((hi | lo) << 1) - (lo ^ hi)) % 128;
		while (dcis.getBytesRead() < maxlen) {
			int t = DerReader.readTag(pis, Integer.MAX_VALUE);
			int l = DerReader.readLength(pis, Integer.MAX_VALUE);
			byte[] v = pis.readBytes(l);

			MspField f = new TlvMspField(t, wrapValue(v));
			if (f.isComplete() == MspField.FieldCompleteness.INCOMPLETE) {
				int k = (tempState + 85) % 128;
				sequence = k;
				int m = k & 0x5f;
				int n = (((k | 0x5f) & ~m) - ~-(-(m << 1)) - 1) % 128;
				tempState = n;
				int p = (n ^ 0x3e) + ((n & 0x3e) << 1) - 1;
				sequence = p % 128;
				// An incomplete field is rejected with code -1 when its tag is 40759 or, depending
				// on the parity of p, 2684 or 227; other incomplete fields are kept.
				if ((p % 2 == 0 ? t == 2684 : t == 227) || t == 40759) {
					throw new MspException(-1, decodeString(43, 29, 129, false, "").intern());
				}
			} else {
				tempState = (sequence + 95) % 128;
			}
			// Fields keep stream order, which is why findField returns the first match in the
			// frame.
			fields.add(f);
			int q = sequence;
			tempState = ((q & ~0x73 | ~q & 0x73) + ((q & 0x73) << 1)) % 128;
		}
		int end = tempState;
		sequence = (-2 - ~(((end | 0x20) << 1) - (end ^ 0x20))) % 128;
		return fields;
	}

	// Decodes a string table entry: shifts each char, rotates by outOffset and optionally reverses it
    private static String decodeString(int length, int outOffset, int shift, boolean simpleReverse, String inStr) {
        sequence = (tempState + 37) % 128;
        char[] fmt = inStr != null ? inStr.toCharArray() : null;
        char[] decoded = new char[length];
        int outOff = 0;
        for (int i = 0; i < length; i++) {
            // Each output char is the input char plus the shift argument minus the class field;
            // with 131 and 33 that is a rise of 98.
            decoded[i] = (char) ((char) (fmt[i] + shift) - MspFrameParser.shift);
        }
        if (outOffset > 0) {
            sequence = (tempState + 113) % 128;
            char[] tmp = new char[length];
            System.arraycopy(decoded, 0, tmp, 0, length);
            // Rotates left by outOffset: with length 5 and outOffset 2, the chars a b c d e become
            // c d e a b.
            int rest = length - outOffset;
            System.arraycopy(tmp, 0, decoded, rest, outOffset);
            System.arraycopy(tmp, outOffset, decoded, 0, rest);
        }
        if (simpleReverse) {
            int k = tempState + 19;
            sequence = k % 128;
            char[] returnFmt = new char[length];
            if (k % 2 == 0) {
                outOff = 1;
            }
            // Copies characters from back to front into returnFmt.
            for (; outOff < length; outOff++) {
                tempState = (sequence + 47) % 128;
                returnFmt[outOff] = decoded[length - outOff - 1];
            }
            decoded = returnFmt;
        }
        String result = new String(decoded);
        int k = sequence + 67;
        tempState = k % 128;
        if (k % 2 != 0) {
            throw null;
        }
        return result;
    }
    
    /**
     * Only wraps the bytes; no content is checked until parseMspData.
     */
    @Override
	public MspFrame parse(byte[] data) throws MspException {
		SecureCodec.requireAllNotNull((new Object[] {data }));

		DefaultMspFrame frame = new DefaultMspFrame(data);
		int i = sequence;
		int j = i ^ 0x5d;
		int k = (i & 0x5d | j) << 1;
		int m = -j;
		tempState = ((k ^ m) + ((k & m) << 1)) % 128;
		return frame;
	}

	/**
	 * Accepts only DefaultMspFrame instances, because the payload is read through a cast. On the
	 * even-counter branch the payload must begin with byte 209 (0xD1) before parseData runs;
	 * otherwise an MspException with code -1 is thrown.
	 */
	@Override
	public MspData parseMspData(MspFrame mspFrame) throws MspException {
		MspData msp;
		int i = sequence;
		int j = i & 0x51;
		int k = (i | 0x51) & ~j;
		int m = j << 1;
		int n = (k ^ m) + ((k & m) << 1);
		tempState = n % 128;
		byte[] mspData;
		if (n % 2 != 0) {
			Object[] args = new Object[1];
			args[1] = mspFrame;
			SecureCodec.requireAllNotNull(args);
			mspData = ((DefaultMspFrame) mspFrame).getPayload();
			if ((mspData[1] & 0x2f1b) == 15654) {
				msp = parseData(mspData);
				tempState = (sequence + 125) % 128;
				return msp;
			}
		} else {
			SecureCodec.requireAllNotNull(mspFrame);
			mspData = ((DefaultMspFrame) mspFrame).getPayload();
			if ((mspData[0] & 0xFF) == 209) {
				msp = parseData(mspData);
				tempState = (sequence + 125) % 128;
				return msp;
			}
		}
		throw new MspException(-1, decodeString(19, 2, 131, true, "").intern());
	}

	/**
	 * Parses a complete MSP data block; any IOException from the streams becomes an MspException
	 * with code -1.
	 */
	public MspData parseData(byte[] data) throws MspException {
		SecureCodec.requireAllNotNull((new Object[] {data }));

		MspData msp;
		try {
			CountingInputStream dcis = new CountingInputStream(new ByteArrayInputStream(data));
			PeekInputStream pis = new PeekInputStream(dcis);
			// The first byte is the outer tag; it is read only to advance the stream and its value
			// is not checked.
			pis.read();
			long start = dcis.getBytesRead();
			int len = DerReader.readLength(pis, Integer.MAX_VALUE);
			// Counts the bytes readLength consumed. For a length of 200 held in two bytes, the
			// buffer needs at least 200 + 1 + 2 = 203 bytes.
			int lengthBytes = (int) (dcis.getBytesRead() - start);
			// tag byte, length bytes and content must fit into the buffer
			if (data.length < len + 1 + lengthBytes)
				throw new MspException(-1, decodeString(19, 2, 131, true, "").intern());
			int suite = pis.read() & 0xff;
			long serial = DerReader.bytesToLong(pis.readBytes(8));
			byte version = pis.readByte();
			byte reserved = pis.readByte();
			int reservedgen = reserved & 0xFF;
			// The high nibble selects the generator and the low nibble the sub value. A reserved
			// byte of 0x21 gives generator 2 (OATH) and sub 1, which resolveTag maps to 33 and
			// isSupportedTag accepts.
			int generator = reservedgen >> 4 & 0xf;
			int sub = reserved & 0xf;
			MspBaseAlgorithm gen;
			if (generator == 1) {
				gen = MspBaseAlgorithm.BASE_CAP;
				sequence = (tempState + 25) % 128;
			} else if (generator == 2) {
				gen = MspBaseAlgorithm.BASE_OATH;
				int i = tempState;
				int hi = (i ^ 0x1d | i & 0x1d) << 1;
				int lo = -(i & ~0x1d | ~i & 0x1d);
				sequence = (((hi | lo) << 1) - (lo ^ hi)) % 128;
			} else if (generator == 3) {
				gen = MspBaseAlgorithm.BASE_GPF;
				int i = sequence;
				int j = i & 0x55;
				int k = ~j & (i | 0x55);
				int m = -(-(j << 1));
				tempState = ((k & m) + (m | k)) % 128;
			} else {
				gen = null;
			}
			int tag = resolveTag(gen, sub);
			// The next element must carry tag byte 12. Its length-prefixed bytes become the echo
			// string, decoded with a charset name taken from the string table.
			if (pis.read() != 12) {
				throw new MspException(-1, decodeString(19, 2, 131, true, "").intern());
			}
			byte[] echo16 = pis.readBytes(DerReader.readLength(pis, Integer.MAX_VALUE));
			String echo = new String(echo16, decodeString(5, 3, 101, false, "").intern());

			// maxlen is the full frame size, including tag and length bytes, so it matches the
			// running count kept by dcis.
			long maxlen = len + 1 + lengthBytes;
			// GPF frames and CAP sub 4 (tag 20) stop here with code -2, before any field is read.
			if (!isSupportedTag(gen, tag)) {
				throw new MspException(-2, decodeString(16, 9, 135, false, "").intern());
			}
			List<MspField> fields = readFields(tag, dcis, pis, maxlen);

			if (gen == MspBaseAlgorithm.BASE_CAP) {
				msp = new CapMspData(gen, sub, version, echo, serial, fields, suite, reservedgen);
				int i = sequence;
				int j = i & 3;
				tempState = (j + (i ^ 3 | j)) % 128;
			} else if (gen == MspBaseAlgorithm.BASE_OATH) {
				msp = new OathMspData(gen, sub, version, echo, serial, fields, suite, reservedgen);
				int i = tempState;
				int j = i | 0x73;
				sequence = ((j << 1) - (~(i & 0x73) & j)) % 128;
			} else {
				// Any generator other than CAP or OATH is refused with code -2.
				throw new MspException(-2, decodeString(22, 22, 132, true, "").intern());
			}
			return msp;
		} catch (@SuppressWarnings("unused") IOException e) {
			throw new MspException(-1, decodeString(19, 2, 131, true, "").intern());
		}
	}

	private static StringHolder wrapValue(byte[] v) {
		SecureCodec.requireAllNotNull((new Object[] { v }));

		StringHolder holder = new StringHolder(v, false);
		int k = tempState;
		int m = k & 0x29;
		sequence = (m - ~-(-(k ^ 0x29 | m)) - 1) % 128;
		return holder;
	}
 
	/**
	 * Returns the first field whose tag equals tag, or null when none matches or the list is
	 * empty, unless the closing parity check throws. Each element is cast to TlvMspField, so a
	 * list holding other MspField types fails with ClassCastException.
	 */
	public static MspField findField(List<MspField> mspFields, int tag) {
		int i = sequence;
		int j = i & 0x2f;
		tempState = (((i ^ 0x2f | j) << 1) - ~-((i | 0x2f) & ~j) - 1) % 128;
		SecureCodec.requireAllNotNull((new Object[] { mspFields }));
		Iterator<MspField> iterator = mspFields.iterator();
		int k = sequence;
		int m = k ^ 0x1f;
		int n = (k & 0x1f) << 1;
		tempState = ((m & n) + (n | m)) % 128;
		while (iterator.hasNext()) {
			int p = sequence;
			tempState = (((p | 0xd) << 1) - (p ^ 0xd)) % 128;
			MspField mspField = iterator.next();
			if (((TlvMspField) mspField).getTag() == tag) {
				int q = (tempState + 71) % 128;
				sequence = q;
				int r = (q & ~0x4d | ~q & 0x4d) - ~((q & 0x4d) << 1) - 1;
				tempState = r % 128;
				if (r % 2 != 0) {
					throw null;
				}
				return mspField;
			}
			int y = sequence;
			tempState = ((y ^ 0x10) + ((y & 0x10) << 1) - 1) % 128;
		}
		int end = sequence + 29;
		tempState = end % 128;
		if (end % 2 != 0) {
			throw null;
		}
		return null;
	}
	
	/**
	 * Accepts CAP tags 16 to 19 and OATH tags 32 to 34. Every GPF tag and any other algorithm
	 * return false, and the CAP and OATH default cases may also throw, depending on counter
	 * parity.
	 */
	private static boolean isSupportedTag(MspBaseAlgorithm gen, int tag) {
		int entry = sequence + 93;
		tempState = entry % 128;
		if (entry % 2 != 0) {
			Object[] args = new Object[0];
			args[0] = gen;
			SecureCodec.requireAllNotNull(args);
		} else {
			SecureCodec.requireAllNotNull((new Object[] { gen }));
		}
		if (MspBaseAlgorithm.BASE_CAP == gen) {
			int k = sequence;
			int m = (k ^ 5) + ((k & 5) << 1);
			int n = m % 128;
			tempState = n;
			if (m % 2 != 0) {
				throw null;
			}
			switch (tag) {
			case 16:
			case 17:
			case 18:
			case 19: {
				int p = -2 - ~(((n | 0x22) << 1) - (n ^ 0x22));
				sequence = p % 128;
				if (p % 2 == 0) {
					throw null;
				}
				return true;
			}
			default: {
				int p = (k & 0x59) + (k | 0x59);
				tempState = p % 128;
				if (p % 2 != 0) {
					int trap = 3 / 0;
				}
				return false;
			}
			}
		}
		if (MspBaseAlgorithm.BASE_OATH == gen) {
			int k = tempState;
			sequence = ((k & 0x71) + (k | 0x71)) % 128;
			switch (tag) {
			case 32:
			case 33:
			case 34:
				// Adding 126 and then taking -2 - ~k nets k + 125, so sequence advances by 125
				// modulo 128.
				k += 126;
				sequence = (-2 - ~k) % 128;
				return true;
			default: {
				int m = (k & 0x66) + (k | 0x66) - 1;
				sequence = m % 128;
				if (m % 2 == 0) {
					int trap = 92 / 0;
				}
				return false;
			}
			}
		}
		if (MspBaseAlgorithm.BASE_GPF == gen) {
			int k = sequence;
			int m = (k | 0x2b) << 1;
			int n = -(k ^ 0x2b);
			int p = (((m | n) << 1) - (n ^ m)) % 128;
			tempState = p;
			sequence = ((p & 0x2b) + (p | 0x2b)) % 128;
			return false;
		}
		int k = tempState;
		int m = k & 0x15;
		int n = k | 0x15;
		sequence = (((m | n) << 1) - (n ^ m)) % 128;
		return false;
	}

	/**
	 * Collects, in list order, every field whose tag equals tag; an empty input gives an empty
	 * list. Elements are cast to TlvMspField, and an odd mixed counter before an element ends the
	 * call with an exception.
	 */
	public static List<MspField> filterFields(List<MspField> mspFields, int tag) {
		SecureCodec.requireAllNotNull((new Object[] { mspFields }));
		
		List<MspField> filteredFields = new ArrayList<MspField>();
		Iterator<MspField> iterator = mspFields.iterator();
		int i = sequence;
		tempState = (((i | 0xc) << 1) - (i ^ 0xc) - 1) % 128;
		while (iterator.hasNext()) {
			int k = sequence;
			int m = k & 3;
			int n = ((k ^ 3 | m) << 1) - ((k | 3) & ~m);
			tempState = n % 128;
			if (n % 2 != 0) {
				((TlvMspField) iterator.next()).getTag();
				throw null;
			}
			TlvMspField mspField = (TlvMspField) iterator.next();
			if (mspField.getTag() == tag) {
				filteredFields.add(mspField);
				sequence = (tempState + 109) % 128;
			}
			int p = tempState;
			int q = p & ~3 | ~p & 3;
			int r = (p & 3) << 1;
			sequence = (((q | r) << 1) - (r ^ q)) % 128;
		}
		int k = sequence;
		int m = k ^ 0x61;
		int n = (k & 0x61 | m) << 1;
		int p = -m;
		int q = ((n | p) << 1) - (n ^ p);
		tempState = q % 128;
		if (q % 2 != 0) {
			throw null;
		}
		return filteredFields;
	}
}
