/*
 * Validates and unpacks a binary message frame. The constructor checks a 10-byte KeyHeader
 * (version 3, a fixed serial, flags 1) and a type byte at offset 10. If the header's packed low
 * value is positive, it verifies a trailing 70-byte DSA signature over a SHA-256 digest of the
 * bytes in front of it. It then either decrypts the body with keys from the environment's
 * MspKeyConfiguration or copies it as is, and maps the payload's first byte to a frame type. Two
 * static counters are shared by all instances and are rewritten as a side effect by nearly every
 * method.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.msp.MspFrame;
import com.welrotec.idp.mobile.msp.MspFrameType;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.msp.exception.MspException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.crypto.params.DSAParameters;
import util.strings.CharCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import util.crypto.asn1.CipherHelper;
import util.crypto.asn1.DerReader;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.errors2.Environment;
import util.errors2.IdpFailureException;
import util.io.stream.CountingInputStream;
import util.io.stream.PeekInputStream;
import util.msp.keys.KeyHeader;
import util.msp.keys.MspKeyConfiguration;

class DefaultMspFrame implements MspFrame {

	/**
	 * Key read by decode, both for CharCipher.transform and as the per-position XOR factor; set by
	 * initStringKey from the static block.
	 */
	private static long stringKey;
	/**
	 * Set by parseSignatures from the trailing DER block and wiped by verifySignature before it
	 * returns or throws.
	 */
	private SecureByteArray signatureS;
	private SecureByteArray signatureR;
	private KeyHeader header;
	/**
	 * The caller's array, stored without copying; every offset used below indexes into it.
	 */
	private byte[] frame;
	/**
	 * For plain frames this holds the bytes from offset 10 up to the signature, so payload[0] is
	 * the type byte; for encrypted frames it holds the result of CipherHelper.decrypt.
	 */
	private byte[] payload;
	private MspFrameType frameType;
	/**
	 * Delta source for tableString, which reads it from index offset*4+4 onward.
	 */
	private static byte[] table = null;

	// state of the opaque branch predicates
	private static int predicateCounter;
	private static int branchCounter;
	/**
	 * Compared with Arrays.equals against the header serial; any other serial fails with code -1.
	 */
	private static final byte[] EXPECTED_SERIAL;
	private static int tableSeed;

	static {
		// initStringKey must run before any decode call because decode reads stringKey; static
		// initialization completes before any constructor can call decode.
		initTable();
		predicateCounter = 0;
		branchCounter = 1;
		initStringKey();
		EXPECTED_SERIAL = new byte[] {};
		int seed = predicateCounter + 96;
		int _this_parse = ~seed + (seed << 1);
		branchCounter = _this_parse % 128;
		if (_this_parse % 2 == 0)
			throw null;
	}

	/**
	 * Validation runs in a fixed order, and each failure throws MspException with a code: -1 for
	 * length, serial, type byte or framing; -3 for version or flags; -5 for a failed signature; -4
	 * for a missing payload or unknown type.
	 */
	public DefaultMspFrame(byte[] frame) throws MspException {
		util.device.SecureCodec.requireNotNullArray(new Object[] { frame });
		// Eleven bytes is the 10-byte header plus the type byte read at offset 10.
		if (frame.length < 11) {
			throw new MspException(-1, decode("").intern());
		}

		byte[] readHeader = Arrays.copyOfRange(frame, 0, 10);
		header = new KeyHeader(readHeader);
		this.frame = frame;
		if (header.getVersion() != 3) {
			throw new MspException(-3, decode("").intern());
		}

		if (!Arrays.equals(EXPECTED_SERIAL, header.getSerial())) {
			throw new MspException(-1, decode("").intern());
		}

		if (header.getFlags() != 1) {
			throw new MspException(-3, decode("").intern());
		}

		int type = this.frame[10] & 0xFF;
		// Encrypted frames must carry type 208, and plain frames 209 or 242, which are the two
		// codes typeFromCode accepts.
		if (isEncrypted()) {
			if (type != 208) {
				throw new MspException(-1, decode("").intern());

			}

		} else if (type != 209 && type != 242) {
			throw new MspException(-1, decode("").intern());
		}

		// The same configuration supplies the signature key, selected by the header's packed low
		// value, and the decryption key, selected by the packed high value.
		MspKeyConfiguration config = (MspKeyConfiguration) Environment.requireInstance()
				.findConfiguration(decode("").intern());
		boolean valid = true;
		if (hasSignature()) {
			// verifySignature yields 0 or 1, and only 1 counts as valid.
			valid = verifySignature(config.getSignatureKey(this.getHeader().getPackedLow())) == 1;
		}

		if (!valid) {
			throw new MspException(-5, decode("").intern());
		}

		if(isEncrypted()) {
			this.decryptPayload(config.getSecureByteArray(this.getHeader().getPackedHigh()));
		} else {
			int payloadEnd;
			if (hasSignature()) {
				// drop the trailing 70-byte signature
				int length = this.frame.length;
				// Example: a 200-byte signed frame gives payloadEnd 130, so bytes 10 through 129
				// are copied.
				payloadEnd = (length ^ 0xffffffba) + ((length & ~0x45) << 1);
			} else {
				payloadEnd = this.frame.length;
			}
			this.payload = Arrays.copyOfRange(this.frame, 10, payloadEnd);
		}
		
		
		if(payload == null) throw new MspException(-4, decode("").intern());
		
		// For plain frames payload[0] is frame[10], already checked to be 209 or 242.
		frameType = typeFromCode(payload[0] & 0xFF);
	}

	// builds a string from the lookup table
	private static String tableString(int offset, short length, int seed) {
		// Produces length*3+10 bytes. The first is seed*3+103 truncated to a byte, and each later
		// byte is the previous value plus the next table byte minus 7. Example: seed 1 gives a
		// first byte of 106.
		int index = offset * 4 + 4;
		int value = seed * 3 + 103;
		byte[] source = table;
		int size = length * 3 + 10;
		byte[] out = new byte[size];
		fill: {
			int delta;
			int pos;
			if (source == null) {
				delta = index;
				pos = 0;
			} else {
				pos = 1;
				out[0] = (byte) value;
				if (pos == size) {
					break fill;
				}
				delta = source[index];
			}
			while (true) {
				index++;
				value = value + delta - 7;
				out[pos++] = (byte) value;
				if (pos == size) {
					break;
				}
				delta = source[index];
			}
		}
		// The hibyte constructor with 0 turns each byte into a char from 0 to 255 without using
		// any charset.
		return new String(out, 0);
	}

	// the first four chars act as the key for the XOR mask on the rest
	private static String decode(String encoded) {
		Object source = encoded;
		int _this_parse = branchCounter + 91;
		predicateCounter = _this_parse % 128;
		if (_this_parse % 2 != 0) {
			throw null;
		}
		if (encoded != null) {
			source = encoded.toCharArray();
			branchCounter = (predicateCounter + 85) % 128;
		}
		char[] chars = CharCipher.transform(stringKey, (char[]) source);
		int index = 4;
		while (index < chars.length) {
			// Each char from index 4 onward is XORed with one of the first four chars (cycling 0,
			// 1, 2, 3) and with (index-4)*stringKey cut to 16 bits. The first four chars are then
			// dropped, so the result is four chars shorter than the input.
			chars[index] = (char) (chars[index] ^ chars[index % 4] ^ (index - 4) * stringKey);
			index++;
			predicateCounter = (branchCounter + 81) % 128;
		}
		return new String(chars, 4, chars.length - 4);
	}

	@Override
	public MspFrameType getFrameType() {
		// Returns the type set by the constructor; the counter arithmetic around it does not
		// affect the value.
		int counter = (branchCounter + 83) % 128;
		predicateCounter = counter;
		MspFrameType type = this.frameType;
		int shared = counter & 0x43;
		int _this_parse = ((counter | 0x43) & ~shared) + (shared << 1);
		branchCounter = _this_parse % 128;
		if (_this_parse % 2 == 0) {
			int trap = 67 / 0;
		}
		return type;
	}

	
	
	/**
	 * Result is true exactly when the header's packed low value is positive; the constructor and
	 * decryptPayload use it to decide whether a trailing signature is present.
	 */
	public boolean hasSignature() {
		int counter = branchCounter;
		int either = counter | 0x6d;
		int doubled = either << 1;
		int diff = -(~(counter & 0x6d) & either);
		predicateCounter = ((doubled ^ diff) + ((diff & doubled) << 1)) % 128;

		boolean result = true;
		
		if(header.getPackedLow() > 0) {
			int current = predicateCounter;
			branchCounter = ((current & 0x29) + (current | 0x29)) % 128;
		} else {
			int current = branchCounter;
			predicateCounter = ((current ^ 0x3f) + ((current & 0x3f) << 1)) % 128;
			result =false;
		}
		int current = predicateCounter;
		int both = current & 0x33;
		int only = (current | 0x33) & ~both;
		int carry = -(-(both << 1));
		int _this_parse = ((only | carry) << 1) - (only ^ carry);
		branchCounter = _this_parse % 128;
		if (_this_parse % 2 == 0)
			throw null;
		return result;
	}

	/**
	 * Result is true exactly when the header's packed high value is positive; it selects
	 * decryption over a plain copy and makes 208 the only accepted type byte.
	 */
	public boolean isEncrypted() {
		int counter = branchCounter;
		int both = counter & 0x6d;
		int only = (counter | 0x6d) & ~both;
		boolean result = true;
		int carry = both << 1;
		int _this_parse = (only & carry) + (only | carry);
		predicateCounter = _this_parse % 128;
		int parity = _this_parse % 2;
		KeyHeader keyHeader = header;
		if (parity != 0) {
			keyHeader.getPackedHigh();
			throw null;
		}
		
		if(keyHeader.getPackedHigh() > 0) {
			branchCounter = (predicateCounter + 7) % 128;
		} else {
			int current = predicateCounter;
			int doubled = (current ^ 0x3b | current & 0x3b) << 1;
			int negated = -(~current & 0x3b | current & ~0x3b);
			branchCounter = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
			result =false;
		}
		branchCounter = (predicateCounter + 83) % 128;
		return result;	
	}

	/**
	 * Needs a frame of at least 70 bytes, since the last 70 are parsed into r and s first. The
	 * digest covers every byte in front of them.
	 */
	public int verifySignature(MspSignatureKey key) throws MspException {
		int result = 0;
		boolean verified;
		try {

		this.parseSignatures(Arrays.copyOfRange(frame, frame.length - 70, frame.length));
		int length = frame.length;
		// everything in front of the trailing 70-byte signature
		byte[] toVerify = Arrays.copyOfRange(frame, 0, (length & ~0x45) + (length | 0xffffffba));
		DSASigner dsaSigner = new DSASigner();
		BigInteger p = CipherHelper.toBigInteger(key.getP());
		BigInteger q = CipherHelper.toBigInteger(key.getQ());
		BigInteger g = CipherHelper.toBigInteger(key.getG());
		BigInteger y = CipherHelper.toBigInteger(key.getY());
		// The false flag sets the signer up for verification, with public value y and domain
		// parameters p, q and g from the configured key.
		dsaSigner.init(false, new DSAPublicKeyParameters(y, new DSAParameters(p, q, g)));

		SHA256Digest blockEngine = new SHA256Digest();
		blockEngine.update(toVerify, 0, toVerify.length);
		byte[] sum = new byte[blockEngine.getDigestSize()];

		blockEngine.doFinal(sum, 0);

		verified = dsaSigner.verifySignature(sum, CipherHelper.toBigInteger(signatureR), CipherHelper.toBigInteger(signatureS));

		} catch (NoSuchAlgorithmException e) {
			signatureR.wipe();
			signatureS.wipe();
			int counter = branchCounter;
			predicateCounter = ((counter ^ 0x5a) + ((counter & 0x5a) << 1) - 1) % 128;
			return 0;
		} catch (Throwable e) {
			if (signatureR != null) signatureR.wipe();
			if (signatureS != null) signatureS.wipe();
			throw e;
		}

		// On a failed verification, result stays 0.
		if (!verified) {
			int counter = predicateCounter;
			int doubled = (counter ^ 0x63 | counter & 0x63) << 1;
			int negated = -(~counter & 0x63 | counter & ~0x63);
			branchCounter = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
		} else {
			int counter = branchCounter;
			int both = counter & 9;
			int either = -(-(counter ^ 9 | both));
			int _this_parse = (both ^ either) + ((either & both) << 1);
			int reduced = _this_parse % 128;
			predicateCounter = reduced;
			if (_this_parse % 2 == 0) {
				result = 1;
			}
			int shared = reduced & 0x1b;
			branchCounter = (((reduced ^ 0x1b | shared) << 1) - ((reduced | 0x1b) & ~shared)) % 128;
		}
		// Both components are wiped on every normal return, so r and s cannot be reused by a later
		// call.
		signatureR.wipe();
		signatureS.wipe();

		int counter = branchCounter;
		int shared = counter & 0x3f;
		int _this_parse = ((counter ^ 0x3f | shared) << 1) - ~-((counter | 0x3f) & ~shared) - 1;
		predicateCounter = _this_parse % 128;
		if (_this_parse % 2 != 0) {
			throw null;
		}
		return result;
	}

	
	/**
	 * Returns the payload array itself rather than a copy, so caller changes are visible to this
	 * frame.
	 */
	public byte[] getPayload() {
		int counter = predicateCounter;
		int low = counter & 1;
		int either = -(-(counter ^ 1 | low));
		int _this_parse = (low ^ either) + ((either & low) << 1);
		int reduced = _this_parse % 128;
		branchCounter = reduced;
		int parity = _this_parse % 2;
		byte ret[] = payload;
		if (parity == 0) {
			int trap = 42 / 0;
		}
		int shared = reduced & 0x3b;
		predicateCounter = (((reduced | 0x3b) & ~shared) + (shared << 1)) % 128;
		return ret;
	}

	
	/**
	 * Maps 209 to MSP_DATA and 242 to MSP_REG; any other code, 208 included, throws MspException
	 * -4. It is static but still rewrites the shared counters.
	 */
	public static MspFrameType typeFromCode(int code) throws MspException {

		MspFrameType ret;
		
		int counter = branchCounter;
		int _this_parse = (counter & 0x31) - ~-(-(counter | 0x31)) - 1;
		predicateCounter = _this_parse % 128;
		
		if(_this_parse % 2 != 0) {  
			int trap = 17 / 0;
		}
		if (code == 209) {
			ret = MspFrameType.MSP_DATA;
			int current = branchCounter;
			int step = (current ^ 0x37) + ((current & 0x37) << 1);
			predicateCounter = step % 128;
			if (step % 2 != 0) {
				throw null;
			}
			return ret;
		}
		if (code == 242) {
			ret = MspFrameType.MSP_REG;
			int step = -2 - ~(predicateCounter + 126);
			branchCounter = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return ret;
		}
		throw new MspException(-4, decode("").intern());
	}
		
	/**
	 * Expects, after the 10-byte header and type byte, a DER length followed by that many
	 * encrypted bytes, with the signature optionally after them.
	 */
	public void decryptPayload(SecureByteArray key) throws MspException {

		try {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(frame);
		CountingInputStream countingIs = new CountingInputStream(inputStream);
		PeekInputStream peekIs = new PeekInputStream(countingIs);
		// Skipping 11 bytes leaves the stream on the DER length, and the counting stream measures
		// how many bytes that length field used.
		peekIs.readBytes(11);
		long start = countingIs.getBytesRead();
		int length = DerReader.readLength(peekIs, Integer.MAX_VALUE);
		int bytesReadOverhead = (int) (countingIs.getBytesRead() - start);
		int frameLength = frame.length;
		int overheadNext = -~bytesReadOverhead;
		// length + bytesReadOverhead + 11
		int requiredLength = -2 - ~(((overheadNext | 1) << 1) - (overheadNext ^ 1) - 1 - ~-~length + 9);
		boolean hasSignature = hasSignature();
		
		int signatureSize;
		if(!hasSignature) {
			int counter = predicateCounter;
			int either = counter | 0x3f;
			branchCounter = ((either << 1) - (~(counter & 0x3f) & either)) % 128;
			signatureSize = 0;
		} else {
			int counter = predicateCounter;
			int _this_parse = (counter ^ 0x49) - ~((counter & 0x49) << 1) - 1;
			branchCounter = _this_parse % 128;
			signatureSize = _this_parse % 2 == 0 ? 16 : 70;
			counter += 55;
			branchCounter = counter % 128;
		}
		int size = -(-signatureSize);

		// The bound is requiredLength plus the reserved signature size. Example: length 96 in a
		// one-byte field plus a 70-byte signature needs 96+1+11+70 = 178 bytes.
		if (frameLength < (~size & requiredLength | ~requiredLength & size) - ~-(-((size & requiredLength) << 1)) - 1) {
			throw new MspException(-1, decode("").intern(), new Object[0]);
		}

		int overheadLow = bytesReadOverhead & 1;
		int overheadRest = bytesReadOverhead ^ 1 | overheadLow;
		int dataOffset = ((overheadLow | overheadRest) << 1) - (overheadLow ^ overheadRest);
		int lengthOdd = length | 1;
		// Copies the length bytes that follow the length field, from offset overhead+11 to
		// length+overhead+11. With overhead 1 and length 96, that is bytes 12 through 107.
		byte[] encrypted = Arrays.copyOfRange(frame, (dataOffset ^ 0xa) - ~-(-((dataOffset & 0xa) << 1)) - 1,
				(lengthOdd << 1) - (~(length & 1) & lengthOdd) + bytesReadOverhead + 10);

		byte checksum0 = getHeader().getChecksum()[0];
		byte checksum1 = getHeader().getChecksum()[1];
		byte checksum2 = getHeader().getChecksum()[2];
		byte checksum3 = getHeader().getChecksum()[3];
		byte raw0 = getHeader().getChecksum()[0];
		byte inverted0 = (byte) (~raw0 & 0xff ^ raw0 & ~0xff);
		byte raw1 = getHeader().getChecksum()[1];
		byte inverted1 = (byte) (raw1 & ~0xff ^ ~raw1 & 0xff);
		byte raw2 = getHeader().getChecksum()[2];
		byte inverted2 = (byte) (~(raw2 & 0xff) & (raw2 | 0xff));
		byte raw3 = getHeader().getChecksum()[3];
		int masked3 = raw3 & 0xff;
		byte inverted3 = (byte) ((masked3 | raw3 ^ 0xff) & ~masked3);
		byte reversed3 = getHeader().getChecksum()[3];
		byte reversed2 = getHeader().getChecksum()[2];
		byte reversed1 = getHeader().getChecksum()[1];
		byte reversed0 = getHeader().getChecksum()[0];
		byte rawReversed3 = getHeader().getChecksum()[3];
		byte invertedReversed3 = (byte) (rawReversed3 & ~0xff | ~rawReversed3 & 0xff);
		byte invertedReversed2 = (byte) (getHeader().getChecksum()[2] ^ 0xff);
		byte rawReversed1 = getHeader().getChecksum()[1];
		byte invertedReversed1 = (byte) (~rawReversed1 & 0xff ^ rawReversed1 & ~0xff);
		byte rawReversed0 = getHeader().getChecksum()[0];
		int maskedReversed0 = rawReversed0 & 0xff;
		byte invertedReversed0 = (byte) (~maskedReversed0 & (maskedReversed0 | rawReversed0 ^ 0xff));

		byte[] ib1 = {};
		byte[] o = new byte[16];
		byte ib3[] = key.toByteArray();
		AESEngine aesEngine = new AESEngine();
		CBCBlockCipher cbcCipher = new CBCBlockCipher(aesEngine);
		BufferedBlockCipher bufferedCipher = new BufferedBlockCipher(cbcCipher);
		// AES-CBC with an all-zero IV, keyed with the configured bytes; its 16-byte output o
		// becomes the third argument of CipherHelper.decrypt below.
		bufferedCipher.init(true, new ParametersWithIV(new KeyParameter(ib3), new byte[] { 0, 0, 0, 
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
		int produced = bufferedCipher.processBytes(ib1, 0, 16, o, 0);
		try {
			bufferedCipher.doFinal(o, produced);
		} catch (Exception e) {
			// Wipes any partial output before reporting the failure.
			SecureCodec.wipe(o);
			throw new IdpFailureException(decode("").intern(), e);
		}
		
		predicateCounter = (-2 - ~(branchCounter + 84)) % 128;
		
		
		// The header checksum is copied to offsets 0, 4, 8 and 12, repeating it across the 16-byte
		// key passed to CipherHelper.decrypt.
		byte key8[] = new byte[16];
		util.device.SecureCodec.copyBytesInto(getHeader().getChecksum(), 0, key8, 0, getHeader().getChecksum().length);
		util.device.SecureCodec.copyBytesInto(getHeader().getChecksum(), 0, key8, 4, getHeader().getChecksum().length);
		util.device.SecureCodec.copyBytesInto(getHeader().getChecksum(), 0, key8, 8, getHeader().getChecksum().length);
		util.device.SecureCodec.copyBytesInto(getHeader().getChecksum(), 0, key8, 12, getHeader().getChecksum().length);
		payload = CipherHelper.decrypt(encrypted, key8, o);
		int counter = branchCounter;
		branchCounter = ((predicateCounter = ((counter ^ 0x29) + ((counter & 0x29) << 1)) % 128) + 87) % 128;
		
				
		} catch (GeneralSecurityException | CryptoException | DataLengthException e) {
			// A crypto failure becomes MspException -6. Its message comes from a no-argument
			// Exception method whose name tableString builds from table[3], invoked reflectively
			// on the caught exception.
			String exMsg;
			try {
				Class exceptionClass = Exception.class;
				byte offset = table[3];
				exMsg = (String) exceptionClass.getMethod(tableString(offset, offset, offset), new Class[0]).invoke(e, new Object[0]);
			} catch (Throwable ex) {
				// Method.invoke wraps anything the target throws in InvocationTargetException, so
				// the cause is rethrown in preference to the wrapper.
				Throwable originalException = ex.getCause();
				if (originalException != null) {
					throw rethrow(originalException);
				} else {
					throw rethrow(ex);
				}
			}
			throw new MspException(-6, exMsg, new Object[0]);
		} catch (IOException e) {
			// Stream and DER read failures are reported as -1.
			throw new MspException(-1, decode("").intern(), new Object[0]);
		}
	}

	
	public KeyHeader getHeader() {
		int counter = branchCounter;
		int both = counter & 0x53;
		int either = -(-(counter | 0x53));
		int reduced = (((both | either) << 1) - (either ^ both)) % 128;
		predicateCounter = reduced;
		KeyHeader ret = header;
		int shared = reduced & 0x2d;
		int combined = -(-(reduced ^ 0x2d | shared));
		branchCounter = ((shared ^ combined) + ((shared & combined) << 1)) % 128;
		return ret;
	}

	
	/**
	 * Expected layout: tag 241, a DER length, then two INTEGERs with tag 2 holding r and s, each
	 * with a one-byte length; the block must fill sigs exactly.
	 */
	public void parseSignatures(byte[] sigs) throws MspException {
		String error = decode("").intern();
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(sigs);
			CountingInputStream countingIs = new CountingInputStream(inputStream);
			PeekInputStream peekIs = new PeekInputStream(countingIs);
			int identifier = peekIs.read();
			if (identifier == 241) {
				long start = countingIs.getBytesRead();
				int length = DerReader.readLength(peekIs, Integer.MAX_VALUE);
				int lengthBytes = (int) (countingIs.getBytesRead() - start);
				int sigsLength = sigs.length;
				int lengthLow = length & 1;
				int lengthOdd = -(-(length ^ 1 | lengthLow));
				int contentSize = (lengthLow ^ lengthOdd) + ((lengthLow & lengthOdd) << 1);
				int headerSize = -(-lengthBytes);
				// The total must equal tag byte plus length field plus content. Example: content
				// 68 in a one-byte length gives 1+1+68 = 70.
				if (sigsLength != (contentSize ^ headerSize) + ((headerSize & contentSize) << 1)) {
					throw new MspException(-1, error);
				}

				if (peekIs.read() != 2) {
					throw new MspException(-1, error);
				}

				// Each INTEGER length is read as a single byte.
				int rLength = peekIs.read();
				byte[] values = peekIs.readBytes(rLength);
				ByteArrayHolder bah = new ByteArrayHolder(values, true);
				if (peekIs.read() != 2) {
					throw new MspException(-1, error);
				}
				int sLength = peekIs.read();
				values = peekIs.readBytes(sLength);
				ByteArrayHolder bah2 = new ByteArrayHolder(values, true);
				// Both fields are assigned only after both integers are read, so an earlier
				// failure leaves their previous values in place.
				signatureR = bah;
				signatureS = bah2;
			} else {
				throw new MspException(-1, error);
			}
		} catch (IOException e) {
			throw new MspException(-1, error);
		}

		int counter = branchCounter;
		int shared = counter & 0x23;
		int reduced = (((counter ^ 0x23 | shared) << 1) - ~-((counter | 0x23) & ~shared) - 1) % 128;
		predicateCounter = reduced;
		int both = reduced & 0x41;
		int _this_parse = both + (reduced ^ 0x41 | both);
		branchCounter = _this_parse % 128;
		if (_this_parse % 2 == 0)
			throw null;
	}

	private static void initTable() {
		table = (new byte[] {});
		tableSeed = 245;
	}

	/**
	 * Public, so calling it again replaces the key that decode uses for all later calls.
	 */
	public static void initStringKey() {
		stringKey = 2785641797824101354L;
	}

	// rethrows a throwable without declaring its checked type
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At each call site T is inferred as RuntimeException, so checked throwables pass without
		// a throws clause. Callers write throw rethrow(...) so the compiler sees that control ends
		// there.
		throw (T) thrown;
	}
}
