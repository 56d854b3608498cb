/*
 * Defines an abstract cursor whose index starts at -1, before any entry, with subclasses supplying
 * name lookup, counting, positioning, insertion and search by BitArray id. Its inner Column holds
 * a field's tag, length, name and flags, plus a table mapping each ordinal to an allowed value.
 * Binding a column asks a BitArray for a bit count by tag and length, stores it as the position,
 * and rejects it unless it is a key of that table.
 */
package util.bitset;

import java.util.Hashtable;
import util.codec.Checks;
import util.error2.CodedException;

abstract class Cursor2 {
	protected int index;

	public Cursor2() {
		index=-1;
	}
	
	public abstract int indexOf(String name);
	public abstract int count();
	public abstract void setIndex(int index) throws CodedException;
	public int getIndex() {
		return index;
	}

	public class Column {
		private static long codeMask = 5613007628651161028L;
		private static char[] codeTable = {};

		// Decodes an obfuscated string stored in the code table.
		private static String decode(int offset, int length, char key) {
			char[] values = new char[length];
			for( int index = 0; index < length; index++)
				values[index] = (char)(codeTable[offset+index] ^ index * codeMask ^ key);
			return new String(values);
		}

		protected String name;
		protected int tag, length;
		private int flags;
		protected Hashtable<Integer, Integer>  values;
		private int position = -1;

		/**
		 * Array entries are keyed by their offset, so values {7, 9} become 0→7 and 1→9; a null
		 * array leaves the table empty, so every later check fails.
		 */
		public Column( int tag, int length, String name, int flags, int[] values) {
			this.tag = tag;
			this.length = length;
			this.name = name;
			this.flags = flags;
			this.values = new Hashtable<Integer, Integer>();
			if( values != null)
				for( int index = 0; index < values.length; index++)
					this.values.put( index, values[index]);
		}

		public int getTag() {
			return tag;
		}
		
		public String getName() {
			return name;
		}
		
		public int getFlags() {
			return flags;
		}


		public int getPosition() {
			return position;
		}
		
		public void setPosition( int value) {
			position = value;
		}

		/**
		 * An absent key yields null, and unboxing it throws NullPointerException.
		 */
		public int getValue( int key) {
			return values.get( key);
		}
		
		/**
		 * With isValue true the number must be one of the stored values, otherwise it must be a
		 * key; either miss throws CodedException code 2 naming the column.
		 */
		public void check( int value, boolean isValue) throws CodedException {
			if( isValue) {
				if( !values.contains( value))
					throw new CodedException( 2, decode(16, 15, '\u63e1').intern() + value + decode(31, 49, '\0').intern() + name);
			}
			else if( !values.containsKey(value))
				throw new CodedException( 2, decode(80, 48, '\uc489').intern() + name);
		}
		
		/**
		 * Position is assigned before the check, so it stays set even when the check throws.
		 */
		public void bind( BitArray controller) throws CodedException {
			position = controller.countBits(tag, length);
			check( position, false);
		}

		public void dump() {			
			Checks.checkCondition(false, getClass(), name + decode(0,5,'\u12c3').intern() + getTag() + decode(5,6,'\u0988').intern() + length + decode(11,5,'\u8a87').intern() + position);
		}
	}
	
	public abstract void insert(BitArray item, boolean decreaseIndex) throws CodedException;
	public abstract BitArray find(BitArray itemId) throws CodedException;

}
