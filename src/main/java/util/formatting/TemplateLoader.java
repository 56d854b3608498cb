/*
 * Builds a map of Template objects keyed by integer id and a map of Primitive objects keyed by
 * name from a JSON-style configuration, read either from an input stream or from built-in text.
 * load and loadDefault each reset both maps and then follow the same order: parse primitives
 * without a shared value set, parse the shared value set, parse primitives again with it, then
 * parse templates if that section exists. Templates look primitives up by name, so primitives must
 * be parsed first. Every section key and the built-in text come from decode, which reads the
 * static cipherTable filled in the static initializer.
 */
package util.formatting;

import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.otp.dsformat.json.ConfigStore;
import util.otp.dsformat.json.JsonArray;
import util.otp.dsformat.json.JsonException;
import util.otp.dsformat.primitive.AudioInfoPrimitive;
import util.dsformat.primitive.DecimalInputDialog;
import util.dsformat.primitive.FreeTextPrimitiveImpl;
import util.dsformat.primitive.GroupedInputDialog;
import util.dsformat.primitive.InformationPrimitiveImpl;
import util.otp.dsformat.primitive.InputDialog;
import util.otp.dsformat.primitive.SelectionList;
import util.otp.dsformat.primitive.TextInputDialog;
import util.otp.dsformat.primitive.TransactionDataPrimitive;

/**
 * Utility class to load templates and primitives from a configuration file
 */
public class TemplateLoader {

	// Built-in configuration used by loadDefault()
	private static String templateText;

	/**
	 * Unchecked, so parse methods can throw it without declaring it; used when a selection list's
	 * value set is neither an object nor a string equal to the shared value-set key.
	 */
	public static class StoreException extends RuntimeException {
		public StoreException(String message) {
			super(message);
		}
	}

	/**
	 * Replaced with a new map on each load call, so a map returned earlier by getTemplates keeps
	 * its old entries.
	 */
	private Map<Integer, Template> templates;
	/**
	 * Keyed by the primitive's config key; parseTemplates resolves template entries against this
	 * map.
	 */
	private Map<String, Primitive> primitives;

	/**
	 * Load templates and primitives from the config file
	 * 
	 * @param in InputStream to read
	 * @throws JsonException for input parsing errors
	 * @throws IOException for IO errors
	 */
	public void load(InputStream in) throws JsonException, IOException {
		// New maps keep a second load from mixing entries with an earlier one.
		templates = new HashMap<Integer, Template>();
		primitives = new HashMap<String, Primitive>();

		// The whole stream is read before any parsing begins.
		String fileString = readStream(in);
		ConfigStore store = new ConfigStore(fileString);

		// Primitives are parsed first without, then with the shared value set
		parsePrimitives(store.optObject(decode(0, 10, '\u7845').intern()), null);
		// Null when the section is absent, and null is then passed on as "no shared set".
		SelectionList.ValueSet vSet = parseValues(store.optObject(decode(10, 10, '\u56fd').intern()));
		// This pass puts the same keys again, so each entry from the first pass is replaced;
		// selection lists that name the shared set now get the parsed set instead of null.
		parsePrimitives(store.optObject(decode(0, 10, '\u7845').intern()), vSet);

		// The template section is optional; without it, templates stays empty.
		ConfigStore template = store.optObject(decode(20, 9, '\0').intern());
		if(template != null) {
			parseTemplates(template);
		}
	}

	/**
	 * Get the loaded templates
	 * 
	 * @return Template map, keyed by template id
	 */
	public Map<Integer, Template> getTemplates() {
		return templates;
	}

	/**
	 * Get the loaded primitives
	 * 
	 * @return Primitive map, keyed by primitive name
	 */
	public Map<String, Primitive> getPrimitives() {
		return primitives;
	}

	// Read the contents of an InputStream into a String
	private String readStream(InputStream in) throws IOException {
		StringBuilder out = new StringBuilder();
		// Decodes bytes with the platform default charset.
		InputStreamReader inReader = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(inReader);
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine strips line terminators and nothing is appended between lines, so lines "a"
			// and "b" become "ab".
			out.append(line);
		}

		return out.toString();
	}

	// Parse all primitive values from the value set
	private SelectionList.ValueSet parseValues(ConfigStore valuesJ) throws JsonException {
		// A missing section gives null instead of an empty set.
		if (valuesJ == null) {
			return null;
		}
		SelectionList.ValueSet values = new SelectionList.ValueSet();
		for (Enumeration<String> e = valuesJ.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			values.put(key, valuesJ.getString(key));
		}

		return values;
	}

	// Parse all available templates
	private void parseTemplates(ConfigStore templateJ) throws JsonException {
		Template template = null;
		String primID = null;

		Enumeration<String> e;
		for (e = templateJ.keys(); e.hasMoreElements();) {
			String id = e.nextElement();
			// Each value is an array: index 0 holds primitive names, index 1 holds domain names.
			JsonArray array = templateJ.getArray(id);

			// get primitives
			JsonArray primIDs = (JsonArray) array.get(0);
			List<Primitive> thisPrimitives = new ArrayList<Primitive>();
			for (int j = 0; j < primIDs.length(); j++) {
				primID = primIDs.getString(j);
				// A name absent from primitives makes get return null, and that null is added to
				// the list.
				thisPrimitives.add(primitives.get(primID));
			}

			// get list of possible domains
			JsonArray domains = (JsonArray) array.get(1);
			EnumSet<Template.DomainType> domainList = EnumSet.noneOf(Template.DomainType.class);
			for (int j = 0; j < domains.length(); j++) {
				// valueOf needs an exact DomainType constant name, or it throws
				// IllegalArgumentException.
				domainList.add(Template.DomainType.valueOf(domains.getString(j)));
			}

			// The key must be a decimal integer, e.g. "12" gives id 12; otherwise parseInt throws
			// NumberFormatException.
			int idInt = Integer.parseInt(id);
			template = new TransactionTemplate(idInt, thisPrimitives, domainList);

			templates.put(idInt, template);
		}
	}

	/**
	 * Load the library's default config rather than one read from a file
	 * 
	 * @throws JsonException for input parsing errors
	 * @throws IOException for IO errors
	 */
	public void loadDefault() throws JsonException, IOException {
		templates = new HashMap<Integer, Template>();
		primitives = new HashMap<String, Primitive>();

		// Same steps as load, but the source is templateText, set in the static initializer.
		ConfigStore store = new ConfigStore(templateText);
		parsePrimitives(store.optObject(decode(0, 10, '\u7845').intern()), null);
		SelectionList.ValueSet vSet = parseValues(store.optObject(decode(10, 10, '\u56fd').intern()));
		parsePrimitives(store.optObject(decode(0, 10, '\u7845').intern()), vSet);

		ConfigStore template = store.optObject(decode(20, 9, '\0').intern());
		if(template != null) {
			parseTemplates(template);
		}
	}

	// Parse all primitives
	private void parsePrimitives(ConfigStore valuesJ, SelectionList.ValueSet values) throws JsonException {
		PrimitiveBase primitive = null;

		for (Enumeration<String> e = valuesJ.keys(); e.hasMoreElements();) {
			String id = e.nextElement();
			ConfigStore primitiveJ = valuesJ.optObject(id);
			// The id field is read as hexadecimal, so "1A" yields 26.
			int idValue = Integer.parseInt((String) primitiveJ.opt(decode(29, 3, '\0').intern()), 16);
			Primitive.PrimitiveType type = Primitive.PrimitiveType.valueOf((String) primitiveJ.opt(decode(32, 4, '\0').intern()));
			// -1 stands for no mapping when the field is absent.
			int cancelMapping = -1;
			if(primitiveJ.has(decode(36, 10, '\u1663').intern())){
				cancelMapping = primitiveJ.getInt(decode(36, 10, '\u1663').intern());
			}
			int correctMapping = -1;
			if(primitiveJ.has(decode(46, 10, '\u6599').intern())){
				correctMapping = primitiveJ.getInt(decode(46, 10, '\u6599').intern());
			}
			// The flag is optional; absent or false keeps DEFAULT, true selects ALTERNATE.
			DsInputPrimitive.ConfigSource configSource = DsInputPrimitive.ConfigSource.DEFAULT;
			if(primitiveJ.has(decode(56, 3, '\0').intern())){
				boolean useAlt = primitiveJ.getBoolean(decode(56, 3, '\0').intern());
				if(useAlt){
					configSource = DsInputPrimitive.ConfigSource.ALTERNATE;
				}
			}

			// Only the dialog types receive the mappings and configSource; TRANSACTION_DATA gets
			// the mappings without configSource, and the information and audio types get neither.
			switch(type) {
				case INPUT_DIALOG_TEXT_TYPE: {
					primitive = new TextInputDialog(idValue, id, cancelMapping, correctMapping, configSource);
					break;
				}
				case GROUPED_INPUT_DIALOG: {
					primitive = new GroupedInputDialog(idValue, id, cancelMapping, correctMapping, configSource);
					break;
				}
				case INPUT_DIALOG_DECIMAL_TYPE: {
					primitive = new DecimalInputDialog(idValue, id, cancelMapping, correctMapping, configSource);
					break;
				}
				case INPUT_DIALOG: {
					primitive = new InputDialog(idValue, id, cancelMapping, correctMapping, configSource);
					break;
				}
				case SELECTION_LIST: {
					// An inline object is parsed into a set owned by this list; a string equal to
					// the shared key reuses the values argument, which is null on the first pass.
					Object valueSet = primitiveJ.opt(decode(59, 14, '\0').intern());
					if(valueSet instanceof ConfigStore){
						primitive = new SelectionList(idValue, id, parseValues((ConfigStore) primitiveJ.opt(decode(59, 14, '\0').intern())), configSource);
					} else if((valueSet.equals(decode(10, 10, '\u56fd').intern()))) {
						primitive = new SelectionList(idValue, id, values, configSource);
					} else {
						throw new StoreException(decode(73, 24, '\0').intern());
					}
					break;
				}
				case AUDIO_INFO: {
					primitive = new AudioInfoPrimitive(idValue, id);
					break;
				}
				case INFORMATION: {
					primitive = new InformationPrimitiveImpl(idValue, id);
					break;
				}
				case INFORMATION_FREETEXT: {
					primitive = new FreeTextPrimitiveImpl(id);
					break;
				}
				case TRANSACTION_DATA: {
					primitive = new TransactionDataPrimitive(id, cancelMapping , correctMapping);
					break;
				}
				// Reached for any PrimitiveType constant not handled above; the type name is
				// appended to the message.
				default: {
					throw new IllegalArgumentException(decode(97, 25, '\ua389').intern() + type);
				}
			}
			// put replaces any earlier entry under the same key, which is how the second pass
			// overrides the first.
			primitives.put(id, primitive);
		}
	}

	/**
	 * Output char c is cipherTable[offset + c] XOR (c * cipherKey) XOR key, cut to 16 bits; at c =
	 * 0 the middle term is zero, so the first char is cipherTable[offset] ^ key. offset + length
	 * must stay within the 9858-entry table.
	 */
	private static String decode(int offset, int length, char key){
		char[] chars = new char[length];
		for(int c = 0; c < length; c++){
			chars[c] = (char) (cipherTable[offset + c] ^ c * cipherKey ^ key);
		}

		return new String(chars);
	}

	// Data used by decode()
	private static char[] cipherTable;
	/**
	 * Multiplied by each character position inside decode.
	 */
	private static long cipherKey;

	/*
	 * Unpacks the ISO-8859-1 encoded byte data into the static character table.
	 */
	private static void initCipher() {
		try {
			cipherKey = -671406472312162739L;
			final char[] chars = new char[9858];
			// A wrapped ByteBuffer is big-endian by default, so each byte pair becomes one char
			// with the high byte first; get asks for 9858 chars.
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 9858);
			cipherTable = chars;
		}
		catch (final Throwable ex) {
			// Any throwable, including the checked UnsupportedEncodingException that getBytes
			// declares, is rethrown as is without wrapping.
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The cast to T is erased, so t is thrown unchanged and callers need not declare checked
	 * types; the RuntimeException return type lets callers write "throw sneakyThrow(ex)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		throw (T) t;
	}

	// Counters shared across the class
	private static int oddCounter = 1;
	private static int evenCounter;

	static {
		initCipher();
		// Offset 122 plus length 9736 reaches exactly the table's end at 9858.
		templateText = decode(122, 9736, '\ue4e7').intern();
		int odd = oddCounter;
		// mixed is odd XOR 0x3d, and carry is twice odd AND 0x3d.
		int mixed = odd & ~0x3d | ~odd & 0x3d;
		int carry = -(-((odd & 0x3d) << 1));
		// (mixed | carry) * 2 minus (carry ^ mixed) equals mixed + carry, the sum of odd and 0x3d;
		// with odd = 1 that is 1 + 61 = 62, and 62 % 128 stays 62.
		evenCounter = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
	}
}
