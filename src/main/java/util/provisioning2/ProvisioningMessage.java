package util.provisioning2;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.crypto.block.CharMath;
import util.codec4.NumericCodec;
import util.text.codec.SecureBytes;
import util.device.SecureCodec;
import util.device.StringHolder;

public class ProvisioningMessage extends BaseProvisioningConfiguration {
	private static int tableSeed;
	// bytes used to build reflective method names
	private static byte[] nameTable = null;
	// state values updated by the branch arithmetic throughout the class
	private static int flowState;
	private static int flowCounter;
	// dimension of the character grid used by decode
	private static char gridSize;
	private static char[] alphabet;
	private SecureByteArray primary;

	private SecureByteArray paymentMessage;

	private SecureByteArray paymentKey;

	static {
		initTables();
		flowState = 0;
		flowCounter = 1;
		gridSize = '\u0006';
		alphabet = new char[] {  };
	}

	public ProvisioningMessage(SecureByteArray primary, SecureByteArray paymentMessage, SecureByteArray paymentKey) {
		super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion());

		if (primary == null) {
			throw new IllegalArgumentException(
					decode("", (byte) 75, 29).intern());
		}

		parseHeader(primary, paymentMessage, paymentKey);

		this.primary = primary;

		if (paymentMessage != null) {
			this.paymentMessage = paymentMessage;
		} else {
			this.paymentMessage = new StringHolder(new byte[0], false);
		}

		if (paymentKey != null) {
			this.paymentKey = paymentKey;
		} else {
			this.paymentKey = new StringHolder(new byte[0], false);
		}
	}

	private static void initTables() {
		nameTable = new byte[] {  };
		tableSeed = 191;
	}

	@Override
	public void wipe() {
		int entryCounter = flowCounter;
		int entryLow = entryCounter & 0xB;
		int entrySum = ((entryCounter | 0xB) & ~entryLow) + (entryLow << 1);
		flowState = entrySum % 128;
		if (entrySum % 2 != 0) {
			throw null;
		}

		SecureContainer primaryContainer = this.primary;
		if (primaryContainer != null) {
			primaryContainer.wipe();
			int counter = flowCounter;
			flowState = ((counter ^ 0x25) + ((counter & 0x25) << 1)) % 128;
		}

		SecureContainer messageContainer = this.paymentMessage;
		if (messageContainer != null) {
			int counter = flowCounter;
			int xor = counter ^ 0x67;
			int carry = (counter & 0x67) << 1;
			int sum = ((xor | carry) << 1) - (carry ^ xor);
			flowState = sum % 128;
			if (sum % 2 != 0) {
				messageContainer.wipe();
				throw null;
			}
			messageContainer.wipe();
		}

		SecureContainer keyContainer = this.paymentKey;
		if (keyContainer != null) {
			int state = flowState;
			int low = state & 0x73;
			int high = state ^ 0x73 | low;
			int sum = ((low | high) << 1) - (high ^ low);
			flowCounter = sum % 128;
			if (sum % 2 == 0) {
				keyContainer.wipe();
				throw null;
			}
			keyContainer.wipe();
		}

		int counter = flowCounter;
		int low = counter & 0x3F;
		int doubled = (counter ^ 0x3F | low) << 1;
		int negated = -((counter | 0x3F) & ~low);
		flowState = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
	}

	public SecureByteArray getPrimary() {
		try {
			int step = -2 - ~(flowState + 12);
			flowCounter = step % 128;
			SecureByteArray result;
			if (step % 2 == 0) {
				result = this.primary;
				try {
					Class<Object> objectClass = Object.class;
					byte nameOffset = (byte) (nameTable[2] + 1);
					byte nameLength = (byte) nameOffset;
					((Integer) objectClass.getMethod(decodeName(nameOffset, nameLength, (byte) nameLength), null).invoke(null, null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			} else {
				result = this.primary;
			}
			flowCounter = (flowState + 117) % 128;
			return result;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public SecureByteArray getSecondary() {
		try {
			int counter = flowCounter;
			int low = counter & 0x7B;
			int high = counter | 0x7B;
			int state = ((low & high) + (high | low)) % 128;
			flowState = state;
			SecureByteArray secondary = this.paymentMessage;
			int step = ((state | 0x4F) << 1) - (state ^ 0x4F);
			flowCounter = step % 128;
			if (step % 2 == 0) {
				try {
					Class<Object> objectClass = Object.class;
					byte nameOffset = (byte) (nameTable[2] + 1);
					byte nameLength = (byte) nameOffset;
					((Integer) objectClass.getMethod(decodeName(nameOffset, nameLength, (byte) nameLength), null).invoke(null, null)).intValue();
					return secondary;
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return secondary;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public SecureByteArray getTertiary() {
		int state = flowState;
		int counter = flowCounter = ((state ^ 0x37) + ((state & 0x37) << 1)) % 128;
		SecureByteArray localObject = this.paymentKey;
		flowState = (counter + 91) % 128;
		return localObject;
	}

	// decodes the text pairwise through the alphabet grid
	private static String decode(String text, byte shift, int length) {
		Object source = text;
		int step = flowCounter + 63;
		flowState = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
		if (text != null) {
			source = text.toCharArray();
			flowCounter = (flowState + 95) % 128;
		}
		char[] input = (char[]) source;
		char[] table = alphabet;
		char size = gridSize;
		char[] output = new char[length];
		if (length % 2 != 0) {
			int oddStep = flowCounter + 65;
			flowState = oddStep % 128;
			if (oddStep % 2 != 0) {
				length += 10;
				output[length] = (char) (input[length] * shift);
			} else {
				length--;
				output[length] = (char) (input[length] - shift);
			}
		}
		if (length > 1) {
			for (int index = 0; index < length; index += 2) {
				char first = input[index];
				int pairIndex = index + 1;
				char second = input[pairIndex];
				if (first == second) {
					output[index] = (char) (first - shift);
					output[pairIndex] = (char) (second - shift);
				} else {
					int firstRow = CharMath.divide(first, size);
					int firstColumn = CharMath.remainder(first, size);
					int secondRow = CharMath.divide(second, size);
					int secondColumn = CharMath.remainder(second, size);
					if (firstColumn == secondColumn) {
						flowState = (flowCounter + 77) % 128;
						int nextFirstRow = CharMath.previousIndex(firstRow, size);
						int nextSecondRow = CharMath.previousIndex(secondRow, size);
						int firstCell = CharMath.multiplyAdd(nextFirstRow, firstColumn, size);
						int secondCell = CharMath.multiplyAdd(nextSecondRow, secondColumn, size);
						output[index] = table[firstCell];
						output[pairIndex] = table[secondCell];
					} else if (firstRow == secondRow) {
						flowState = (flowCounter + 3) % 128;
						int nextFirstColumn = CharMath.previousIndex(firstColumn, size);
						int nextSecondColumn = CharMath.previousIndex(secondColumn, size);
						int firstCell = CharMath.multiplyAdd(firstRow, nextFirstColumn, size);
						int secondCell = CharMath.multiplyAdd(secondRow, nextSecondColumn, size);
						output[index] = table[firstCell];
						output[pairIndex] = table[secondCell];
					} else {
						int firstCell = CharMath.multiplyAdd(firstRow, secondColumn, size);
						int secondCell = CharMath.multiplyAdd(secondRow, firstColumn, size);
						output[index] = table[firstCell];
						output[pairIndex] = table[secondCell];
						flowState = (flowCounter + 125) % 128;
					}
				}
			}
		}
		return new String(output);
	}

	private void parseHeader(SecureByteArray primary, SecureByteArray paymentMessage, SecureByteArray paymentKey) {
		try {
			int entryState = flowState;
			int entryLow = entryState & 0x7B;
			int entryHigh = entryState ^ 0x7B | entryLow;
			flowCounter = (((entryLow | entryHigh) << 1) - (entryHigh ^ entryLow)) % 128;
			byte[] headerBytes = primary.toByteArray();
			boolean keyValid = false;
			byte[] messageBytes;
			if (paymentMessage == null) {
				int counter = flowCounter;
				messageBytes = new byte[0];
				flowState = (counter + 67) % 128;
			} else {
				messageBytes = paymentMessage.toByteArray();
				int state = flowState;
				int low = state & 0x2B;
				int high = -(-(state ^ 0x2B | low));
				flowCounter = (((low | high) << 1) - (high ^ low)) % 128;
			}
			byte[] keyBytes;
			int partA;
			int partB;
			if (paymentKey == null) {
				int counter = flowCounter;
				keyBytes = new byte[0];
				int xor = counter ^ 0xB;
				int carry = (counter & 0xB) << 1;
				partA = xor & carry;
				partB = carry | xor;
			} else {
				keyBytes = paymentKey.toByteArray();
				int counter = flowCounter;
				int doubled = (counter ^ 0x4D | counter & 0x4D) << 1;
				int negated = -(~counter & 0x4D | counter & ~0x4D);
				partA = doubled ^ negated;
				partB = (negated & doubled) << 1;
			}
			flowState = (partA + partB) % 128;
			byte[] expectedCheck = new byte[2];
			byte[] actualCheck = new byte[2];
			try {
				if (headerBytes.length != 28) {
					throw new IllegalArgumentException(
							decode("", (byte) 114, 34).intern());
				}
				if (headerBytes[0] != 1) {
					throw new IllegalArgumentException(
							decode("", (byte) 46, 35).intern());
				}
				byte messageMarker = headerBytes[20];
				int messageFlag;
				if (messageMarker >= 1) {
					int state = flowState;
					int doubled = ((state | 0x44) << 1) - (state ^ 0x44);
					int counter = (~doubled + (doubled << 1)) % 128;
					flowCounter = counter;
					int low = counter & 0x35;
					int high = (counter ^ 0x35 | low) << 1;
					int negated = -((counter | 0x35) & ~low);
					flowState = ((high & negated) + (negated | high)) % 128;
					messageFlag = 1;
				} else {
					int state = flowState;
					flowCounter = ((state ^ 4) + ((state & 4) << 1) - 1) % 128;
					messageFlag = 0;
				}
				byte keyMarker = headerBytes[21];
				int keyFlag;
				if (keyMarker >= 1) {
					int state = flowState;
					int xor = state & ~0x53 | ~state & 0x53;
					int carry = -(-((state & 0x53) << 1));
					flowCounter = (((xor | carry) << 1) - (carry ^ xor)) % 128;
					keyFlag = 1;
				} else {
					int counter = flowCounter;
					int low = counter & 0x4B;
					int rest = (counter | 0x4B) & ~low;
					int carry = -(-(low << 1));
					flowState = (((rest | carry) << 1) - (rest ^ carry)) % 128;
					keyFlag = 0;
				}
				boolean messageValid;
				if (messageFlag != 0) {
					int counter = flowCounter;
					int low = counter & 0x37;
					int high = counter | 0x37;
					int sum = (low & high) + (high | low);
					flowState = sum % 128;
					if (sum % 2 != 0) {
						SecureCodec.copyBytesInto(headerBytes, 44, expectedCheck, 0, 2);
						actualCheck = SecureBytes.extractKey(messageBytes, 3);
						messageValid = NumericCodec.equalBytes(expectedCheck, actualCheck);
					} else {
						SecureCodec.copyBytesInto(headerBytes, 24, expectedCheck, 0, 2);
						actualCheck = SecureBytes.extractKey(messageBytes, 2);
						messageValid = NumericCodec.equalBytes(expectedCheck, actualCheck);
					}
				} else {
					messageValid = false;
				}
				if (keyFlag != 0) {
					int sum = flowCounter + 87;
					flowState = sum % 128;
					if (sum % 2 != 0) {
						SecureCodec.copyBytesInto(headerBytes, 67, expectedCheck, 1, 4);
						actualCheck = SecureBytes.extractKey(keyBytes, 4);
						keyValid = NumericCodec.equalBytes(expectedCheck, actualCheck);
					} else {
						SecureCodec.copyBytesInto(headerBytes, 26, expectedCheck, 0, 2);
						actualCheck = SecureBytes.extractKey(keyBytes, 2);
						keyValid = NumericCodec.equalBytes(expectedCheck, actualCheck);
					}
				}
				checkBoth: {
					if (messageFlag != 0) {
						int counter = flowCounter;
						int sum = ((counter ^ 0x75 | counter & 0x75) << 1) - (~counter & 0x75 | counter & ~0x75);
						flowState = sum % 128;
						if (sum % 2 != 0) {
							try {
								Class<Object> objectClass = Object.class;
								byte nameOffset = (byte) (nameTable[2] + 1);
								byte nameLength = (byte) nameOffset;
								((Integer) objectClass.getMethod(decodeName(nameOffset, nameLength, (byte) nameLength), null).invoke(null, null)).intValue();
							} catch (Throwable e) {
								Throwable cause = e.getCause();
								if (cause != null) {
									throw cause;
								}
								throw e;
							}
							if (keyFlag == 0) {
								break checkBoth;
							}
						} else if (keyFlag != 1) {
							break checkBoth;
						}
						int state = flowState;
						int low = state & 0x6D;
						int next = ((state | 0x6D) & ~low) - ~(low << 1) - 1;
						int nextCounter = next % 128;
						flowCounter = nextCounter;
						if (next % 2 == 0) {
							throw null;
						}
						if (!messageValid) {
							int nextLow = nextCounter & 0x25;
							flowState = (((nextCounter ^ 0x25 | nextLow) << 1) - (~nextLow & (nextCounter | 0x25))) % 128;
							if (!keyValid) {
								throw new IllegalArgumentException(
										decode("", (byte) 24, 50).intern());
							}
						}
					}
				}
				if (messageFlag != 0) {
					flowState = (flowCounter + 107) % 128;
					if (!messageValid) {
						throw new IllegalArgumentException(
								decode("", (byte) 94, 42).intern());
					}
				}
				if (keyFlag != 0) {
					int state = flowState;
					int low = state & 0x11;
					flowCounter = (low - ~-(-(state ^ 0x11 | low)) - 1) % 128;
					if (!keyValid) {
						throw new IllegalArgumentException(
								decode("", (byte) 103, 44).intern());
					}
				}
			} finally {
				SecureCodec.shuffleBytes(headerBytes);
				SecureCodec.shuffleBytes(messageBytes);
				SecureCodec.shuffleBytes(keyBytes);
				SecureCodec.shuffleBytes(expectedCheck);
				SecureCodec.shuffleBytes(actualCheck);
			}
			int state = flowState;
			flowCounter = ((state & 0x2F) + (state | 0x2F)) % 128;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	@Override
	public ProvisioningResultProvider createSession(String password) {
		KeyUnwrapper unwrapper = new KeyUnwrapper(this);
		int state = flowState;
		int low = state & 0x2B;
		int high = -(-(state ^ 0x2B | low));
		int sum = (low & high) + (high | low);
		flowCounter = sum % 128;
		if (sum % 2 == 0) {
			int trap = 41 / 0;
		}
		return unwrapper;
	}

	// builds a method name from the name table
	private static String decodeName(short base, int offset, short lengthShift) {
		byte[] table = nameTable;
		int position = offset * 4 + 4;
		int shrink = lengthShift * 4;
		int value = base * 2 + 104;
		byte[] out = new byte[8 - shrink];
		int last = 7 - shrink;
		int index;
		if (table == null) {
			position++;
			value = last + -value + 3;
			index = 0;
		} else {
			index = 0;
		}
		while (true) {
			out[index] = (byte) value;
			if (index == last) {
				return new String(out, 0);
			}
			index++;
			byte delta = table[position];
			position++;
			value = value + -delta + 3;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
