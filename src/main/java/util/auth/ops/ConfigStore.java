/*
 * Stores configuration data: a prefix and suffix, a string table, a list of name/secret pairs and
 * one value, plus getters that build fixed text from slices of a static character table. Every
 * accessor first updates the static integers stateIndex and stateCounter, which all instances
 * share, and most then test the parity of the new value and throw when it does not match. The
 * outcome of a call therefore depends on which calls ran before it, in any instance. lookup and
 * putEntry read and edit the table, and putEntry creates it on first use.
 */
package util.auth.ops;

import android.util.Pair;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.codec.Checks;

import java.util.Hashtable;
import java.util.List;

class ConfigStore {
	private static int stateIndex;
	private static int stateCounter = 1;
	/**
	 * In decodeSlice this is multiplied by the character index; only the low 16 bits of the result
	 * survive the cast to char.
	 */
	private static long keyMask = -9165304903625447999L;
	private static char keyChars[] = new char[]{};
	/**
	 * Built once per instance at construction: prefix from table positions 0 to 2 and suffix from
	 * positions 3 to 9.
	 */
	private String prefix = decodeSlice(0, 3, '\0').intern();
	protected String suffix = decodeSlice(3, 7, '\0').intern();
	private String value = null;
	
	/**
	 * Stays null until setEntries runs or putEntry gets a non-empty key.
	 */
	private Hashtable<String, String> entries = null;
    private List<Pair<String, SecureString>> pairs = null;
	
	
	public ConfigStore() {
		
	}
	
	// Decodes a slice of keyChars, XOR-ing each character with its index times keyMask and with c.
	private static String decodeSlice(final int offset, final int size, final char c)
    {
        // The long result of the XOR is cast to char, so only its low 16 bits count. At index 0
        // the mask term is zero, so the first character is just the table character XOR c. offset
        // plus size must stay within keyChars.
        final char[] a = new char[size];
        for (int i = 0; i < a.length; ++i) {
        	stateCounter = (stateIndex + 27) % 128;
            a[i] = (char)(ConfigStore.keyChars[offset + i] ^ (long)i * ConfigStore.keyMask ^ c);
        }
        final String string = new String(a);
        stateIndex = (stateCounter + 31) % 128;
        return string;
    }


	public String getTitle() {
		// The bit mix reduces to stateCounter + 43 (the or-part doubled minus the xor-part is the
		// sum). For example, 10 gives 53.
		stateIndex = ((((stateCounter ^ 0x2b) | (stateCounter & 0x2b)) << 1) - ((stateCounter | 0x2b) & ~(stateCounter & 0x2b))) % 128;
		
		String title = decodeSlice(10, 35, '\0').intern();
		
		stateCounter = (((stateIndex | 0x5f) << 1) - (stateIndex ^ 0x5f)) % 128;
		
		if (stateCounter % 2 == 0)
			throw null;
		
		return title;
	}
	
	public void setSuffix(final String s) {
        // The message is a 11-character slice at 244 followed by s. If checkCondition throws,
        // suffix keeps its old value.
        Checks.checkCondition(false, getClass(), decodeSlice(244, 11, '\0').intern() + s);
        suffix = s;
        
        stateCounter = (stateIndex + 37) % 128;
        if (stateCounter % 2 == 0) {
            int trap = 18 / 0;
        }
    }

	public String getLabel() {
		// mixed is the XOR and carry is the doubled AND, so their sum is stateIndex + 93.
		int mixed = (stateIndex & ~0x5d) | (~stateIndex & 0x5d);
		int carry = (stateIndex & 0x5d) << 1;
		stateCounter = ((mixed & carry) + (carry | mixed)) % 128;
		
		String label = decodeSlice(81, 33, '\0').intern();
		
		stateCounter = (~(stateIndex + 112) + ((stateIndex + 112) << 1)) % 128;
		
		if (stateCounter % 2 == 0) {
			int trap = 71 / 0;
		}
		
		return label;
	}

	public String getPrefix() {
		stateCounter = (((stateIndex ^ 0x37) - ~((stateIndex & 0x37) << 1) - 1)) % 128;
		return prefix;
	}

	public String getCode() {
		stateCounter = (stateIndex + 75) % 128;
		
		String code = decodeSlice(114, 34, '\0').intern();
		
		int both = stateIndex & 0x61;
		int either = (stateIndex ^ 0x61) | both;
		stateCounter = (((both | either) << 1) - (either ^ both)) % 128;
		
		if (stateCounter % 2 == 0) {
			int trap = 97 / 0;
		}
		
		return code;
	}

	/**
	 * doubled plus negated equals stateCounter + 59. The slice is XORed with a non-zero char,
	 * unlike the prefix and suffix slices.
	 */
	public String getToken2() {
		int both = stateCounter & 0x3b;
		int doubled = ((stateCounter ^ 0x3b) | both) << 1;
		int negated = -((stateCounter | 0x3b) & ~both);
		stateIndex = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
		
		String token2 = decodeSlice(45, 36, '\u244f').intern();
		
		int common = stateIndex & 0x5d;
		stateCounter = (((stateIndex | 0x5d) & ~common) + (common << 1)) % 128;
		
		if (stateCounter % 2 == 0) {
			int trap = 79 / 0;
		}
		
		return token2;
	}

	public String getKey() {
		int both = stateIndex & 0x27;
		int doubled = ((stateIndex ^ 0x27) | both) << 1;
		int negated = -((stateIndex | 0x27) & ~both);
		stateCounter = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;

		String key = decodeSlice(175, 41, '\uab5b').intern();

		stateIndex = (stateCounter + 71) % 128;

		if (stateIndex % 2 != 0)
			throw null;
		return key;
	}

	public void setEntries(Hashtable<String, String> entries) {
		stateIndex = ((stateCounter & 0x69) - ~(stateCounter | 0x69) - 1) % 128;
		
		this.entries = entries;
		
		int common = stateIndex & 0x6d;
		stateCounter = (common + ((stateIndex ^ 0x6d) | common)) % 128;
		
		if (stateCounter % 2 == 0)
			throw null;
	}

	public String getFooter() {
		stateCounter = (stateIndex + 99) % 128;
		
		String footer = decodeSlice(216, 28, '\0').intern();
		
		stateIndex = ((stateCounter ^ 0x54) + ((stateCounter & 0x54) << 1) - 1) % 128;
		
		if (stateIndex % 2 != 0)
			throw null;
		
		return footer;
	}

	public String getHeader() {
		int common = stateIndex & 0x7b;
		// This gives stateIndex + 123. Its parity picks the slice: an even result reads 124
		// characters at 3227, an odd one reads 27 at 148. From 0, the result 123 is odd, so the
		// slice at 148 is used.
		stateCounter = (((stateIndex | 0x7b) & ~common) - ~(common << 1) - 1) % 128;
		
		String header = decodeSlice((stateCounter % 2 == 0 ? 3227 : 148), ((stateCounter % 2 == 0 ? 124 : 27)), '\uabef').intern();
		
		return header;
	}
	
	public void setPrefix(final String s) {
        // The prefix is stored before the parity checks, so it is kept even if one of them throws.
        prefix = s;
        stateCounter = ((stateIndex & 5) + ((stateIndex ^ 5) | (stateIndex & 5))) % 128;
        
        if(stateCounter % 2 == 0)
            throw null;
        
        stateIndex = (((stateCounter & 0x43) << 1) + (stateCounter ^ 0x43)) % 128;
        
        if (stateIndex % 2 != 0) {
            int trap = 1 / 0;
        }
    }

	public String getSuffix() {
		stateCounter = ((stateIndex & 9) - ~(stateIndex | 9) - 1) % 128;
		
		// The suffix is copied into a local before stateIndex moves to stateCounter + 73.
		String suffix = this.suffix;
		
		stateIndex = (((stateCounter & 0x49) << 1) + (stateCounter ^ 0x49)) % 128;
		
		if (stateIndex % 2 != 0) {
			int trap = 18 / 0;
		}

		return suffix;
	}

	public String getValue() {
		stateCounter = ((stateIndex & 0x51) + ((stateIndex ^ 0x51) | (stateIndex & 0x51))) % 128;
		
		if (stateCounter % 2 == 0)
			throw null;
		
		return value;
	}
	
	public List<Pair<String, SecureString>> getPairs() {
		stateCounter = (stateIndex + 91) % 128;
		
		if (stateCounter % 2 == 0)
			throw null;
	
		return pairs;
	}

	public Hashtable<String, String> getEntries() {
		stateIndex =  ((stateCounter & 0x4b) + ((stateCounter & 0x4b) | (stateCounter ^ 0x4b))) % 128;
		
		if (stateIndex % 2 != 0)
			throw null;
		
		Hashtable<String, String> entries = this.entries;
		
		stateCounter =  (((stateIndex | 0x29) << 1) - (stateIndex ^ 0x29)) % 128;
		
		if (stateCounter % 2 == 0)
			throw null;
		
		return entries;
	}

	/**
	 * Returns the stored string for s. It returns null when s is null or empty, when the table is
	 * null or empty, or when s is not a key.
	 */
	public String lookup(final String s) {
		stateCounter = (stateIndex + 103) % 128;
		
		if (stateCounter % 2 == 0) {
			int trap = 46 / 0;
		}
		
		if (s != null) {
			stateCounter = (stateIndex + 29) % 128;
			
			if (stateCounter % 2 == 0) {
				s.length();
				throw null;
			}
			
			if (!(s.length() == 0)) {
				if (!(entries == null)) {
					stateIndex = ((stateCounter & 0x15) + (stateCounter | 0x15)) % 128;
					
					if (stateIndex % 2 != 0) {
						entries.size();
						throw null;
					}
					
					if (!(entries.size() == 0)) {
						if (!entries.containsKey(s)) {
							int mixed = stateCounter ^ 0x51;
							int carry = (stateCounter & 0x51) << 1;
							stateIndex = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
							if (stateIndex % 2 != 0)
								throw null;
							return null;
						}
						// Hashtable holds no null values, so a key that passed containsKey always
						// maps to a non-null string here.
						final String string = entries.get(s).toString();
						int mixed = (stateCounter & ~0x39) | (~stateCounter & 0x39);
						int carry = (stateCounter & 0x39) << 1;
						stateIndex = ((mixed ^ carry) + ((carry & mixed) << 1)) % 128;
						if (stateIndex % 2 != 0) {
							int trap = 55 / 0;
						}
						return string;
					}
				}
				// Reached for a non-empty key when the table is null or empty. stateIndex becomes
				// stateCounter + 85.
				stateIndex = ((stateCounter & 0x56) + (stateCounter | 0x56) - 1) % 128;
				return null;
			}
		}
		stateCounter = ((stateIndex & 0x1b) + (stateIndex | 0x1b)) % 128;
		if (stateCounter % 2 == 0)
			throw null;
		return null;
	}

	public void setValue(String value) {
		this.value = value;
		// ~y plus 2y equals y - 1, so stateIndex becomes stateCounter + 31. setValue does no
		// parity check.
		stateIndex = (~(stateCounter + 32) + ((stateCounter + 32) << 1)) % 128;
	}

	public void putEntry(final String s, final String s2) {
		int state = stateCounter;
		int common = state & 0x7b;
		stateIndex = (common + ((state ^ 0x7b) | common)) % 128;
		if (s != null) {
			int doubled = ((state ^ 0xf) | (state & 0xf)) << 1;
			int negated = -((~state & 0xf) | (state & ~0xf));
			stateIndex = ((doubled & negated) + (negated | doubled)) % 128;
			if (stateIndex % 2 != 0) {
				s.length();
				throw null;
			}
			if (s.length() != 0) {
				// The table is created before s2 is checked, so a removal call on a new store
				// still leaves an empty table.
				if (entries == null) {
					entries = new Hashtable<String, String>();
					stateIndex = (stateCounter + 7) % 128;
				}
				// A null value means removal: Hashtable cannot store null, so the key is dropped
				// and the method returns.
				if (s2 == null) {
					stateIndex = (-2 - ~(stateCounter + 56)) % 128;
					if (entries.containsKey(s)) {
						stateIndex = (stateCounter + 81) % 128;
						if (stateIndex % 2 != 0) {
							entries.remove(s);
							throw null;
						}
						entries.remove(s);
					}
				}
				if (s2 == null) {
					stateCounter = (~(stateIndex + 122) + ((stateIndex + 122) << 1)) % 128;
					return;
				}
				// Replaces any earlier value for s. stateIndex then becomes stateCounter + 93.
				entries.put(s, s2);
				int both = stateCounter & 0x5d;
				int rest = (stateCounter | 0x5d) & ~both;
				int carry = both << 1;
				stateIndex = ((rest & carry) + (rest | carry)) % 128;
				return;
			}
		}
		// Reached only for a null or empty key, with the table untouched. stateCounter becomes
		// stateIndex + 117.
		int shared = stateIndex & 0x75;
		stateCounter = (((stateIndex | 0x75) & ~shared) - ~(shared << 1) - 1) % 128;
	}
	
	public void setPairs(List<Pair<String, SecureString>> pairs) {
		// stateIndex becomes stateCounter + 51 and later stateCounter becomes stateIndex + 49. The
		// list is stored before the closing parity check.
		stateIndex = (((stateCounter | 0x33) << 1) - (stateCounter ^ 0x33)) % 128;
		
		this.pairs = pairs;
		
		int mixed = (stateIndex & ~0x31) | (~stateIndex & 0x31);
		int carry = (stateIndex & 0x31) << 1;
		stateCounter = ((mixed ^ carry) + ((mixed & carry) << 1)) % 128;
		
		if (stateCounter % 2 == 0)
			throw null;
	}


}
