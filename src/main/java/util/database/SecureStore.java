package util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import util.keystore3.StorageException;
import util.codec3.ByteArrays;

public class SecureStore extends BaseDatabase {
   private static int seedCounter;
   private static char[] charTable3;
   private static long xorKey;
   private static final byte[] byteTable;
   private static int tailSeed;
   private static byte[] cipherTable;
   private static int rollIndex;
   private static int baseRemainder;

   static {
      initCipherTable();
      baseRemainder = 0;
      rollIndex = 1;
      initCharTable2();
      byteTable = new byte[]{};
      tailSeed = 206;
      int next = rollIndex + 111;
      baseRemainder = next % 128;
      if (next % 2 != 0) {
         int unused = 62 / 0;
      }
   }

   public SecureStore(String databaseName, String tableName) {
      super(databaseName, tableName);
   }

   // Decodes a string from the byte table.
   private static String decodeName(short lengthSeed, byte offsetSeed, int valueSeed) {
      try {
         int next = rollIndex + 107;
         baseRemainder = next % 128;
         int current;
         int size;
         int position;
         byte[] table;
         byte[] result;
         int count;
         if (next % 2 != 0) {
            current = valueSeed + 78;
            size = 63 - (lengthSeed + 5);
            position = offsetSeed + 65;
            table = byteTable;
            result = new byte[size];
            count = 1;
            if (table == null) {
               current = size + -current + 4;
            }
         } else {
            current = valueSeed * 9 + 97;
            size = 19 - lengthSeed * 16;
            position = offsetSeed + 4;
            table = byteTable;
            result = new byte[size];
            count = 0;
            if (table == null) {
               current = size + -current + 4;
            }
         }

         while(true) {
            int nextCount = count + 1;
            position++;
            result[count] = (byte) current;
            if (nextCount == size) {
               String decoded = new String(result, 0);
               int check = baseRemainder + 105;
               rollIndex = check % 128;
               if (check % 2 == 0) {
                  try {
                     Class<Object> objectClass = Object.class;
                     byte seed = (byte) cipherTable[4];
                     byte seedCopy = (byte) seed;
                     ((Integer) objectClass.getMethod(decodeLabel(seed, seedCopy, (byte)(seedCopy | 6)), null).invoke(null, null)).intValue();
                     return decoded;
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
               }

               return decoded;
            }

            byte delta = table[position];
            count = nextCount;
            current = current + -delta + 4;
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private String buildQuery() {
      baseRemainder = (rollIndex + 65) % 128;
      String query = decodeChars2('\uec4f', 28, 140).intern();
      rollIndex = (baseRemainder + 57) % 128;
      return query;
   }

   private boolean containsKey() throws StorageException {
      try {
         if (this.getDatabase() != null) {
            int state = baseRemainder;
            rollIndex = ((state & 0x51) + (state | 0x51)) % 128;
            Cursor cursor = null;
            try {
               String name = this.getTableName();
               String[] arguments = new String[]{name};
               cursor = this.getDatabase().rawQuery(decodeChars2('\u0000', 60, 168).intern(), arguments);
               if (cursor != null) {
                  int next = rollIndex + 19;
                  baseRemainder = next % 128;
                  int count = cursor.getCount();
                  rollIndex = (baseRemainder + 63) % 128;

                  for(int position = 0; position < count; ) {
                     int current = baseRemainder;
                     rollIndex = (((current | 0x5b) << 1) - (current ^ 0x5b)) % 128;

                     cursor.moveToPosition(position);
                     String value = cursor.getString(0);
                     if (value != null) {
                        int check = rollIndex + 107;
                        baseRemainder = check % 128;
                        if (check % 2 != 0) {
                           boolean equal = value.equals(name);
                           try {
                              Class<Object> objectClass = Object.class;
                              byte seed = (byte) cipherTable[4];
                              byte seedCopy = (byte) seed;
                              ((Integer) objectClass.getMethod(decodeLabel(seed, seedCopy, (byte)(seedCopy | 6)), null).invoke(null, null)).intValue();
                           } catch (Throwable e) {
                              Throwable cause = e.getCause();
                              if (cause != null) {
                                 throw cause;
                              }
                              throw e;
                           }
                           if (equal) {
                              return true;
                           }
                        } else if (value.equals(name)) {
                           return true;
                        }
                     }

                     // Advances the position by one.
                     int step = ((position | 0x23) << 1) - (position ^ 0x23);
                     position = (step ^ 0xffffffde) + ((step & ~0x21) << 1);
                     rollIndex = (baseRemainder + 103) % 128;
                  }

                  return false;
               }

               return false;
            } catch (SQLiteException e) {
               throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10809);
            } finally {
               closeCursor(cursor);
            }
         }

         return false;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public void open() throws StorageException {
      int state = baseRemainder;
      int next = (state ^ 0x55) + ((state & 0x55) << 1);
      rollIndex = next % 128;
      int parity = next % 2;
      this.openReadable();
      if (parity == 0) {
         int unused = 7 / 0;
      }
   }

   public boolean initialize(Context context) throws StorageException {
      try {
         rollIndex = (baseRemainder + 49) % 128;
         if (this.isRegistered(context)) {
            int state = rollIndex;
            int next = (state ^ 0x29) + ((state & 0x29) << 1);
            baseRemainder = next % 128;
            if (next % 2 != 0) {
               this.openReadable();
               this.containsKey();
               this.close();
               throw null;
            }

            this.openReadable();
            boolean present = this.containsKey();
            this.close();
            baseRemainder = (rollIndex + 121) % 128;
            return present;
         }

         int current = rollIndex;
         int sum = (current & 0xb) + (current | 0xb);
         baseRemainder = sum % 128;
         if (sum % 2 != 0) {
            try {
               Class<Object> objectClass = Object.class;
               byte seed = (byte) cipherTable[4];
               byte seedCopy = (byte) seed;
               ((Integer) objectClass.getMethod(decodeLabel(seed, seedCopy, (byte)(seedCopy | 6)), null).invoke(null, null)).intValue();
               return false;
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
         }

         return false;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public void initByteTable() throws StorageException {
      int next = rollIndex + 107;
      baseRemainder = next % 128;
      int parity = next % 2;
      this.openWritable();
      if (parity != 0) {
         throw null;
      }
   }

   public void dropTable() throws StorageException {
      synchronized(this) {
         Cursor cursor = null;

         try {
            if (this.containsKey()) {
               SQLiteDatabase database = this.getDatabase();
               cursor = database.rawQuery(this.buildQuery(), null);
               StringBuilder statement = new StringBuilder(decodeChars2('\uca12', 12, 106).intern());
               statement.append(this.getTableName());
               statement.append(decodeChars2('\ua72a', 1, 118).intern());
               database.execSQL(statement.toString());
            }
         } catch (SQLiteException e) {
            throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10805);
         } finally {
            closeCursor(cursor);
         }
      }
   }

   @Override
   public void close() {
      int state = baseRemainder;
      rollIndex = (((state | 0x35) << 1) - (state ^ 0x35)) % 128;
      super.close();
      int next = rollIndex + 123;
      baseRemainder = next % 128;
      if (next % 2 != 0) {
         int unused = 24 / 0;
      }
   }

   public void put(byte[] key, byte[] value) throws StorageException {
      if (key != null && key.length != 0 && value != null && value.length != 0) {
         if (!this.containsKey()) {
            this.createTables(this.getDatabase());
         }

         synchronized(this) {
            try {
               String encodedKey = new String(Base64.encode(key));
               SQLiteDatabase database = this.getDatabase();
               if (!this.exists(key)) {
                  ContentValues values = new ContentValues();
                  values.put(this.getKeyColumn(), encodedKey);
                  values.put(this.getValueColumn(), value);
                  database.insert(this.getTableName(), null, values);
               } else {
                  ContentValues values = new ContentValues();
                  values.put(this.getValueColumn(), value);
                  StringBuilder selection = new StringBuilder(this.getKeyColumn());
                  selection.append(decodeChars2('\u0000', 2, 46).intern());
                  database.update(this.getTableName(), values, selection.toString(), new String[]{encodedKey});
               }
            } catch (Exception e) {
               throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10803);
            }
         }
      } else {
         throw new StorageException(decodeChars2('\u0000', 46, 0).intern(), 10301);
      }
   }

   public void initByteTable2() throws StorageException {
      synchronized(this) {
         Cursor cursor = null;

         try {
            if (this.containsKey()) {
               SQLiteDatabase database = this.getDatabase();
               cursor = database.rawQuery(this.buildQuery(), null);
               StringBuilder statement = new StringBuilder(decodeChars2('\u0000', 21, 119).intern());
               statement.append(this.getTableName());
               statement.append(decodeChars2('\ua72a', 1, 118).intern());
               database.execSQL(statement.toString());
               cursor.close();
            }
         } catch (SQLiteException e) {
            throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10806);
         } finally {
            closeCursor(cursor);
         }
      }
   }

   public synchronized List<byte[]> getAll() throws StorageException {
      try {
         boolean missing = !this.containsKey();
         Cursor cursor = null;
         if (!missing) {
            List list;
            try {
               byte seed = byteTable[4];
               byte seedCopy = (byte) seed;
               list = (List) Class.forName(decodeName((byte)(seed - 1), seedCopy, (byte) seedCopy)).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
               Throwable cause;
               try {
                  Class<Throwable> throwableClass = Throwable.class;
                  byte seed = (byte) cipherTable[4];
                  byte seedNext = (byte)(seed + 1);
                  cause = (Throwable) throwableClass.getMethod(decodeLabel(seed, seedNext, (byte) -seedNext), null).invoke(e, null);
               } catch (Throwable inner) {
                  Throwable innerCause = inner.getCause();
                  if (innerCause != null) {
                     throw innerCause;
                  }
                  throw inner;
               }
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }

            String[] columns = new String[]{this.getKeyColumn()};

            try {
               SQLiteDatabase database = this.getDatabase();
               cursor = database.query(this.getTableName(), columns, null, null, null, null, null);
               if (cursor != null) {
                  int count = cursor.getCount();
                  if (count > 0) {
                     baseRemainder = (rollIndex + 93) % 128;
                     int position = 0;
                     while(position < count) {
                        int next = rollIndex + 71;
                        baseRemainder = next % 128;
                        byte[] entry;
                        if (next % 2 == 0) {
                           cursor.moveToPosition(position);
                           entry = Base64.decode(cursor.getString(cursor.getColumnIndex(this.getKeyColumn())).getBytes());
                        } else {
                           cursor.moveToPosition(position);
                           Base64.decode(cursor.getString(cursor.getColumnIndex(this.getKeyColumn())).getBytes());
                           throw null;
                        }

                        baseRemainder = (rollIndex + 17) % 128;
                        try {
                           Object[] arguments = new Object[]{entry};
                           byte[] table = byteTable;
                           byte seed = table[4];
                           byte seedCopy = (byte) seed;
                           Class<?> listClass = Class.forName(decodeName((byte)(seed - 1), seedCopy, (byte) seedCopy));
                           byte addSeed = (byte) table[4];
                           byte negated = (byte) -addSeed;
                           ((Boolean) listClass.getMethod(decodeName(addSeed, negated, (byte)(negated + 1)), Object.class).invoke(list, arguments)).booleanValue();
                           position++;
                        } catch (Throwable e) {
                           Throwable cause;
                           try {
                              Class<Throwable> throwableClass = Throwable.class;
                              byte seed = (byte) cipherTable[4];
                              byte seedNext = (byte)(seed + 1);
                              cause = (Throwable) throwableClass.getMethod(decodeLabel(seed, seedNext, (byte) -seedNext), null).invoke(e, null);
                           } catch (Throwable inner) {
                              Throwable innerCause = inner.getCause();
                              if (innerCause != null) {
                                 throw innerCause;
                              }
                              throw inner;
                           }
                           if (cause != null) {
                              throw cause;
                           }
                           throw e;
                        }
                     }
                  }
               }
            } catch (SQLiteException e) {
               throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10807);
            } finally {
               closeCursor(cursor);
            }

            return list;
         }

         return null;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private boolean exists(byte[] key) throws StorageException {
      try {
         String keyColumn = this.getKeyColumn();
         StringBuilder selectionBuilder = new StringBuilder(keyColumn);
         selectionBuilder.append(decodeChars2('\u0000', 2, 46).intern());
         String selection = selectionBuilder.toString();
         String encodedKey = new String(Base64.encode(key));
         Cursor cursor = null;

         try {
            cursor = this.getDatabase().query(this.getTableName(), new String[]{keyColumn}, selection, new String[]{encodedKey}, null, null, null, decodeChars2('\u9031', 1, 105).intern());
            if (cursor != null) {
               int state = rollIndex;
               int next = (state & 0x15) + (state | 0x15);
               baseRemainder = next % 128;
               int count;
               if (next % 2 != 0) {
                  count = cursor.getCount();
                  try {
                     Class<Object> objectClass = Object.class;
                     byte seed = (byte) cipherTable[4];
                     byte seedCopy = (byte) seed;
                     ((Integer) objectClass.getMethod(decodeLabel(seed, seedCopy, (byte)(seedCopy | 6)), null).invoke(null, null)).intValue();
                  } catch (Throwable e) {
                     Throwable cause = e.getCause();
                     if (cause != null) {
                        throw cause;
                     }
                     throw e;
                  }
               } else {
                  count = cursor.getCount();
               }

               if (count > 0) {
                  cursor.moveToPosition(0);
                  if (encodedKey.equals(cursor.getString(cursor.getColumnIndex(keyColumn)))) {
                     int current = rollIndex;
                     int sum = (current ^ 0x43) + ((current & 0x43) << 1);
                     baseRemainder = sum % 128;
                     if (sum % 2 != 0) {
                        cursor.close();
                        return true;
                     }

                     cursor.close();
                     return true;
                  }
               }
            }
         } catch (SQLiteException e) {
            throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10804);
         } finally {
            closeCursor(cursor);
         }

         int state = baseRemainder;
         int next = ((state & 0x53) + (state | 0x53)) % 128;
         rollIndex = next;
         baseRemainder = ((next & 0x6f) + (next | 0x6f)) % 128;
         return false;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public byte[] get(byte[] key) throws StorageException {
      try {
         int state = (baseRemainder + 5) % 128;
         rollIndex = state;
         Cursor cursor = null;
         if (key != null) {
            baseRemainder = ((state ^ 0x3d) + ((state & 0x3d) << 1)) % 128;
            if (key.length != 0) {
               if (this.containsKey()) {
                  StringBuilder selectionBuilder = new StringBuilder(this.getKeyColumn());
                  selectionBuilder.append(decodeChars2('\u0000', 2, 46).intern());
                  String selection = selectionBuilder.toString();
                  String encodedKey = new String(Base64.encode(key));

                  try {
                     SQLiteDatabase database = this.getDatabase();
                     cursor = database.query(true, this.getTableName(), new String[]{this.getValueColumn()}, selection, new String[]{encodedKey}, null, null, null, decodeChars2('\u9031', 1, 105).intern());
                     if (cursor != null) {
                        int current = baseRemainder;
                        rollIndex = ((current & 0x2b) + (current | 0x2b)) % 128;
                        if (cursor.getCount() > 0) {
                           cursor.moveToFirst();
                           byte[] value = cursor.getBlob(0);
                           cursor.close();
                           return value;
                        }
                     }
                  } catch (SQLiteException e) {
                     throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10808);
                  } finally {
                     closeCursor(cursor);
                  }

                  int next = (baseRemainder + 13) % 128;
                  baseRemainder = ((next & 0x67) + (next | 0x67)) % 128;
                  rollIndex = (baseRemainder + 35) % 128;
                  return null;
               }

               int next = rollIndex + 11;
               baseRemainder = next % 128;
               if (next % 2 != 0) {
                  throw null;
               }
               return null;
            }
         }

         int current = baseRemainder;
         rollIndex = ((current ^ 0x3f) + ((current & 0x3f) << 1)) % 128;
         return null;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private void closeCursor(Cursor cursor) {
      try {
         int state = baseRemainder;
         int next = ((state | 0x5b) << 1) - (state ^ 0x5b);
         rollIndex = next % 128;
         if (next % 2 == 0) {
            try {
               Class<Object> objectClass = Object.class;
               byte seed = (byte) cipherTable[4];
               byte seedCopy = (byte) seed;
               ((Integer) objectClass.getMethod(decodeLabel(seed, seedCopy, (byte)(seedCopy | 6)), null).invoke(null, null)).intValue();
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
         }

         if (cursor != null) {
            int current = baseRemainder;
            rollIndex = (((current | 0xf) << 1) - (current ^ 0xf)) % 128;
            if (!cursor.isClosed()) {
               int check = baseRemainder;
               int sum = (check ^ 0x1f) + ((check & 0x1f) << 1);
               rollIndex = sum % 128;
               int parity = sum % 2;
               cursor.close();
               if (parity == 0) {
                  int unused = 17 / 0;
               }
            }
         }

         int after = rollIndex;
         int total = (after ^ 0x1b) + ((after & 0x1b) << 1);
         baseRemainder = total % 128;
         if (total % 2 != 0) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   // Decodes an XOR-masked string from the character table.
   private static String decodeChars2(char mask, int length, int offset) {
      char[] result = new char[length];

      for(int index = 0; index < length; ++index) {
         int state = rollIndex;
         result[index] = (char)(charTable3[offset + index] ^ (char)(index * xorKey) ^ mask);
         baseRemainder = (state + 35) % 128;
      }

      return new String(result);
   }

   public void remove(byte[] key) throws StorageException {
      if (key != null) {
         if (this.containsKey()) {
            try {
               synchronized(this) {
                  byte[] stored = this.get(key);
                  if (stored != null && stored.length > 0) {
                     // Overwrites the stored value before the row is deleted.
                     byte[] overwrite = new byte[stored.length];
                     ByteArrays.wipe(overwrite);
                     this.put(key, overwrite);
                     StringBuilder selectionBuilder = new StringBuilder(this.getKeyColumn());
                     selectionBuilder.append(decodeChars2('\u0000', 2, 46).intern());
                     String selection = selectionBuilder.toString();
                     String[] arguments = new String[]{new String(Base64.encode(key))};
                     SQLiteDatabase database = this.getDatabase();
                     database.delete(this.getTableName(), selection, arguments);
                  }
               }
            } catch (SQLiteException e) {
               throw new StorageException(decodeChars2('\uec24', 57, 48).intern(), 10810);
            }
         }
      }
   }

   // Decodes a string from the cipher table.
   private static String decodeLabel(byte lengthSeed, int valueSeed, byte offsetSeed) {
      int current = 104 - valueSeed;
      int doubled = lengthSeed * 2;
      byte[] table = cipherTable;
      int position = offsetSeed + 4;
      byte[] result = new byte[doubled + 8];
      int last = doubled + 7;
      int index;
      if (table == null) {
         current = last + -position - 2;
         index = 0;
      } else {
         index = 0;
      }

      while(true) {
         result[index] = (byte) current;
         if (index == last) {
            return new String(result, 0);
         }

         position++;
         index++;
         current = current + -table[position] - 2;
      }
   }

   public static void initCharTable2() {
      charTable3 = new char[]{};
      xorKey = 6178740997932307143L;
   }

   private static void initCipherTable() {
      cipherTable = new byte[]{};
      seedCounter = 187;
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
