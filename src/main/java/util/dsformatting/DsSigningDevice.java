/*
 * Wraps a CAP token as a dynamic-signature device. getCode and getDynamicSignature check their
 * inputs, call ensureInitialized, and then pass the work to a SessionOperations engine, which
 * either reads a value or signs a domain label together with the tags and encoded values of a
 * transaction. Set-up is lazy and ordered: initSettings builds a NativeContext from the InitParams
 * source, and createSession wraps that context in a SecureSession held in engine. Engine failures
 * are turned into IdpRuntimeException, and getCode, getDynamicSignature, ensureInitialized and
 * createSession pass any Throwable through rethrow, so checked exceptions leave them undeclared.
 * Two static counters, flowCounter and flowParity, are rewritten throughout and choose between
 * alternative branches.
 */
package util.dsformatting;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.OtpModule;
import com.welrotec.idp.mobile.otp.dsformatting.DsFormattingService;
import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;
import com.welrotec.idp.mobile.otp.gpfds.GpfDsDevice;

import util.sdk.core.auth.AuthInputImpl;
import util.cap.CapDeviceImpl;
import util.cap.CapTokenImpl;
import util.platform.jna.bridge.NativeContext;
import util.device.SecureCodec;
import util.device.StringHolder;
import util.error.ValidationException;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.errors3.FormattedRuntimeException;
import util.formatting.DsInputPrimitive;
import util.formatting.PrimitiveBase;
import util.secret.ScrambledSecrets;
import util.secure.session.SecureSession;
import util.secure.session.SessionOperations;

public class DsSigningDevice extends CapDeviceImpl implements GpfDsDevice {

	/**
	 * Table read by decodeLiteral. This initializer runs before the static block, which then
	 * replaces the value through initStringBytes.
	 */
	private static byte[] 	stringBytes = null;
	private static int		stringSeed;
	
	/**
	 * Table read by decodeBytes. It is set to null here first and then replaced by initDecodeTable
	 * in the static block.
	 */
	private static byte[] 	decodeTable = null;
	private static int		decodeTableSize;
	
	/**
	 * Session created by createSession. It stays null until ensureInitialized has run, so getCode
	 * and getDynamicSignature call ensureInitialized before they use it.
	 */
	private SessionOperations engine;
	
	
	static { initStringBytes(); initDecodeTable(); flowCounter = 0; flowParity = 1; stringKey = -1268054521512481790L; }
	
	
	public DsSigningDevice(CapTokenImpl tokenDelegate, InitParams source)
		throws IdpStorageException, PasswordManagerException, DeviceFingerprintException
	{
		// Only forwards to the superclass. settings and engine are not built here; they are built
		// on first use through ensureInitialized.
		super(tokenDelegate, source);		
	}
	
	
    private static String decodeString(String i)
    {
    	try {
	    	char[] A;
	    	
			// A null input leaves A null, so the later read of A[0] throws a NullPointerException,
			// which rethrow passes on.
			if(i == null)
				A = null;
			else {
				// Each counter update adds a constant to the shared counter and reduces the sum
				// modulo 128. The parity of the intermediate value picks the branch.
				int next = flowCounter + 47;
				flowParity = next % 128;
				if(next % 2 == 0) {
					A=i.toCharArray();
	
					// Looks up a public no-argument method on Object, using a name built by
					// decodeBytes, and invokes it statically with no receiver.
					try {
						Class<Object> kls = Object.class;
						byte length = (byte) 0;
						byte hash = (byte) length;
						((Integer) kls.getMethod(decodeBytes(length, hash, (byte) (hash)), 
									  (Class[]) null).invoke(null,(Object[]) null)).intValue();
					} catch(Throwable t) {
						// Reflection reports failures of the invoked method wrapped in
						// InvocationTargetException. Rethrowing the cause lets the real exception
						// type propagate to the caller.
						Throwable cause = t.getCause();
						if(cause!= null)
							throw cause;
						else
							throw t;
					}
				} else {
					A=i.toCharArray();				
				}
			}
			
			// The first character is the key for every later character, so the result is one
			// character shorter than the input.
			char key = A[0];
			int length = A.length;
			int n = 1;
			char[] LL = new char[length-1];
			
			while (n < A.length) {
				int state = flowCounter;
				int next = state + 35;
				flowParity = next % 128;
				if (next % 2 == 0) {
					LL[n+1]=(char)(int)((A[n] ^ n >> key) - stringKey);
					n += 3;
				} else {
					// Each output character combines the input character, its index times the key,
					// and stringKey. The casts keep only the low 16 bits of that long result.
					LL[n-1]=(char)(int)(A[n] ^ n * key ^ stringKey);
					n++;
				}
				state += 95;
				flowParity = state % 128;
			}
			
			return new String(LL);
    	} catch (Throwable undeclared) {
    		// rethrow lets any Throwable, checked or not, leave this method even though none is
    		// declared.
    		throw rethrow(undeclared);
    	}
	}
	
	
	/**
	 * Maps each supported Template.DomainType to a label produced by decodeString. intern() makes
	 * equal labels share one String instance.
	 */
	private static String domainLabel(Template.DomainType domain)
	{
		try {
			int state = flowCounter;
			int common = state & 0x63;
			int merged = state ^ 0x63 | common;
			int next = ((common | merged) << 1) - (merged ^ common);
			flowParity = next % 128;
			if (next % 2 == 0) {
				int unused = 10 / 0;
			}
			
			String label;
			// Switching on a null domain throws NullPointerException. getDynamicSignature checks
			// domain for null before it calls this method.
			switch(domain)
			{
			case LOGIN: {
				label = decodeString("").intern();
				int parity = flowParity;
				int low = parity & 0x4d;
				int high = -(-(parity ^ 0x4d | low));
				flowCounter = ((low ^ high) + ((high & low) << 1)) % 128;
				return label;
			}
		    case BUY: {
		    	label = decodeString("").intern();
		    	int parity = flowParity;
		    	int low = parity & 0x3d;
		    	int after = ((parity ^ 0x3d | low) << 1) - ((parity | 0x3d) & ~low);
		    	flowCounter = after % 128;
		    	if (after % 2 != 0) {
		    		try {
						Class<Object> kls = Object.class;
						byte length = (byte) 0;
						byte hash = (byte) length;
						((Integer) kls.getMethod(decodeBytes(length, hash, (byte) (hash)), 
									  (Class[]) null).invoke(null,(Object[]) null)).intValue();
						return label;
					} catch(Throwable t) {
						Throwable cause = t.getCause();
						if(cause!= null)
							throw cause;
						else
							throw t;
					}
		    	}
				return label;
		    }
		    case SIGN: {
		    	label = decodeString("").intern();
		    	int parity = flowParity;
		    	int after = ((parity ^ 0xf | parity & 0xf) << 1) - (~parity & 0xf | parity & ~0xf);
		    	flowCounter = after % 128;
		    	if (after % 2 != 0) {
		    		int unused = 41 / 0;
		    	}
				return label;
		    }
		    case CONNECTED: {
		    	label = decodeString("").intern();
		    	flowParity = (flowCounter + 53) % 128;
		    	return label;
		    }
		    case SWYS: {
		    	label = decodeString("").intern();
		    	int counter = flowCounter;
		    	int low = counter & 0x33;
		    	int high = counter ^ 0x33 | low;
		    	flowParity = ((low & high) + (high | low)) % 128;
		    	return label;
		    }
		    // Any enum constant without its own case ends here, and the method throws
		    // IdpRuntimeException instead of returning a label.
		    default:
				throw new IdpRuntimeException(decodeString("").intern());
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	
	private static void initDecodeTable() {
		decodeTable = new byte[] {};
		decodeTableSize = 36;
	}
	
	
	// Builds a method name from the decode table.
	private static String decodeBytes(byte src, byte offset, short xor) {
		// With all three arguments zero, as at every call site in this class, n starts at 4, count
		// is 0 and v starts at 104. That gives h = 7 and an eight-byte B.
		int n = 4-(xor*3);
		int count = src * 2;
		int v = (offset*3)+104;
		byte[] table = decodeTable;
		byte[] B = new byte[count+8];
		int h = count+7;
		
		build: {
			int step;
			int i;
			// Without a table, the first step is the starting v and writing begins at index 0.
			// With a table, index 0 is written first and the step comes from table[n].
			if(table == null) {
				step = v;
				i = 0;
				v = h;
			} else {
				int at = 0;
				B[at] = (byte)(v);
				i = at + 1;
				if(at == h) break build;
				step = table[n];
			}
			// Each pass advances n, adds the step plus 3 to v, and stores the low byte of v. The
			// loop stops after writing index h, so B holds count + 8 bytes.
			while(true) {
				n++;
				v = v + step + 3;
				int at = i;
				B[at] = (byte)(v);
				i = at + 1;
				if(at == h) break;
				step = table[n];
			}
		}
	
		// The String(byte[], int) constructor uses 0 as each char's high byte, so every byte
		// becomes one char carrying its low 8 bits.
		return new String(B,0);
	}
	
    
  
    
    
	/**
	 * Produces a code from a PIN input. The input must be non-null and pass requirePinInput
	 * against storage before any set-up or engine call happens.
	 */
	@Override
	public SecureString getCode(AuthInput input) throws IdpException  
	{
		try {
			SecureCodec.requireAllNotNull(input);
			ScrambledSecrets.requirePinInput(input, storage);
	    	
			StringHolder result;
			try {
				// Builds settings and engine on the first call. It must run before readValue,
				// because engine is null until then.
				ensureInitialized();
				
				// The cast requires input to be an AuthInputImpl; any other AuthInput type raises
				// ClassCastException.
				String value = engine.readValue((AuthInputImpl)input);
				result = new StringHolder(value);
	        } catch (util.sdk.core.error.CodecException source) {
	        	String v;
	        	try {
	        		Class kls = util.sdk.core.error.CodecException.class;
	        		byte h = (byte) 0;
	        		byte i = h;
	        		v =  (String) kls.getMethod(decodeLiteral( h,  i,  i), (Class[]) null).invoke(source,(Object[]) null);
	        	} catch(Throwable t) {
	        		Throwable cause = t.getCause();
	        		if(cause!= null)
	        			throw cause;
	        		else
	        			throw t;
	        	}
	        	Object[] a = new Object[] {};
	        	throw new IdpRuntimeException(source, v, a);
	        } catch (ValidationException source) {
	        	String v;
	        	try {
	        		Class kls = ValidationException.class;
	        		byte h = (byte) 0;
	        		byte i = h;
	        		v =  (String) kls.getMethod(decodeLiteral( h,  i, (byte)(i)), (Class[]) null).invoke(source,(Object[]) null);
	        	} catch(Throwable t) {
	        		Throwable cause = t.getCause();
	        		if(cause!= null)
	        			throw cause;
	        		else
	        			throw t;
	        	}
	        	Object[] a = new Object[] {};
	        	throw new IdpRuntimeException(source, v, a);
	        } catch (util.sdk.core.failure.CodecException source) {
	        	String v;
	        	try {
	        		Class kls = util.sdk.core.failure.CodecException.class;
	        		byte h = (byte) 0;
	        		byte i = h;
	        		v =  (String) kls.getMethod(decodeLiteral( h,  i,  i), (Class[]) null).invoke(source,(Object[]) null);
	        	} catch(Throwable t) {
	        		Throwable cause = t.getCause();
	        		if(cause!= null)
	        			throw cause;
	        		else
	        			throw t;
	        	}
	        	Object[] a = new Object[] {};
	        	throw new IdpRuntimeException(source, v, a);
	       	} finally {
	            StringDecoder.release();
	        }
			
			// These updates change only flowCounter and flowParity; result is already fixed.
			int state = flowCounter;
			int mixed = state & ~0x31 | ~state & 0x31;
			int carry = -(-((state & 0x31) << 1));
			int next = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
			flowParity = next;
			int common = next & 0x4f;
			int merged = -(-(next ^ 0x4f | common));
			flowCounter = ((common ^ merged) + ((common & merged) << 1)) % 128;
			
			return result;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
    }

    
  
    
	/**
	 * Signs transaction data for one domain. input and domain are required, while secret and trn
	 * may be null.
	 */
	@Override
	public SecureString getDynamicSignature(AuthInput input, SecureString secret, Template.DomainType domain, DsTransactionData trn) throws IdpException 
	{
		try {
			int start = flowCounter;
			int startLow = start & 0xb;
			flowParity = (startLow + (start ^ 0xb | startLow)) % 128;
			
			SecureCodec.requireAllNotNull(domain);
			SecureCodec.requireAllNotNull(input);
			ScrambledSecrets.requirePinInput(input, storage);
	    	
			StringHolder result;
			try {
				try {
		            // The domain is resolved first, so an unsupported domain fails before any
		            // transaction data is read or the session is built.
		            String name = domainLabel(domain);
		                           
			        // A null trn is replaced by a transaction created by the formatting service
			        // factory. The tags and values arrays are then sized from that object's
			        // entries.
			        if(trn == null) {
			        	int parity = flowParity;
			        	flowCounter = (((parity | 0xe) << 1) - (parity ^ 0xe) - 1) % 128;
						trn = DsFormattingService.create(OtpModule.create()).getFactory().createDsTransactionData();
						int counter = flowCounter;
						int low = counter & 0x3f;
						int high = counter ^ 0x3f | low;
						flowParity = ((low & high) + (high | low)) % 128;
			        }
			        
					// tags and values are parallel arrays: index k in each refers to entry k of
					// trn, and the engine receives both together.
					int[]      tags   = collectTags(trn);
					byte[][]   values = collectValueBytes(trn);
		            
					// Runs after the transaction is collected but before engine.sign, which needs
					// a built session.
					ensureInitialized();
					String text;
					// A null secret stays null in the call to sign; a non-null secret is passed as
					// its toString() form.
					if (secret != null) {
						text = secret.toString();
						int shifted = flowCounter + 78;
						flowParity = (~shifted + (shifted << 1)) % 128;
					} else {
						int parity = flowParity;
						int high = (parity ^ 0x79 | parity & 0x79) << 1;
						int low = -(~parity & 0x79 | parity & ~0x79);
						flowCounter = (((high | low) << 1) - (low ^ high)) % 128;
						text = null;
					}
		    		// Needs input to be an AuthInputImpl, just as in getCode.
		    		String value = engine.sign((AuthInputImpl)input, name, text, tags, values);
		            result = new StringHolder(value);
		        } catch (util.sdk.core.error.CodecException source) {
		        	String v;
					try {
		        		Class kls = util.sdk.core.error.CodecException.class;
		        		byte h = (byte) 0;
		        		byte i = h;
		        		v =  (String) kls.getMethod(decodeLiteral( h, (byte)(i), (byte)(i)), (Class[]) null).invoke(source,(Object[]) null);
		        	} catch(Throwable t) {
		        		Throwable cause = t.getCause();
		        		if(cause!= null)
		        			throw cause;
		        		else
		        			throw t;
		        	}
		        	Object[] a = new Object[] {};
		        	throw new IdpRuntimeException(source, v, a);
		        } catch (ValidationException source) {
		        	String v;
		        	try {
		        		Class kls = ValidationException.class;
		        		byte h = (byte) 0;
		        		byte i = h;
		        		v =  (String) kls.getMethod(decodeLiteral((byte)( h),  i,  i), (Class[]) null).invoke(source,(Object[]) null);
		        	} catch(Throwable t) {
		        		Throwable cause = t.getCause();
		        		if(cause!= null)
		        			throw cause;
		        		else
		        			throw t;
		        	}
		        	Object[] a = new Object[] {};
		        	throw new IdpRuntimeException(source, v, a);
		        } catch (util.sdk.core.failure.CodecException source) {
		        	String v;
		        	try {
		        		Class kls = util.sdk.core.failure.CodecException.class;
		        		byte h = (byte) 0;
		        		byte i = h;
		        		v =  (String) kls.getMethod(decodeLiteral((byte)( h),  i,  i), (Class[]) null).invoke(source,(Object[]) null);
		        	} catch(Throwable t) {
		        		Throwable cause = t.getCause();
		        		if(cause!= null)
		        			throw cause;
		        		else
		        			throw t;
		        	}
		        	Object[] a = new Object[] {};
		        	throw new IdpRuntimeException(source, v, a);
		        }
			} catch (Throwable failure) {
				int next = flowParity + 111;
				flowCounter = next % 128;
				if (next % 2 != 0) {
					int unused = 11 / 0;
				}
	            StringDecoder.release();
	            throw failure;
	        }
			
			// On success, release happens here instead, after the inner try has produced result.
			StringDecoder.release();
			int counter = flowCounter;
			int next = ((counter ^ 0x21) - ~-(-((counter & 0x21) << 1)) - 1) % 128;
			flowParity = next;
			int common = next & 0x69;
			int after = ((next | 0x69) & ~common) - ~-(-(common << 1)) - 1;
			flowCounter = after % 128;
			if (after % 2 != 0) {
				try {
					Class<Object> kls = Object.class;
					byte length = (byte) 0;
					byte hash = (byte) length;
					((Integer) kls.getMethod(decodeBytes(length, hash, (byte) (hash)), 
								  (Class[]) null).invoke(null,(Object[]) null)).intValue();
				} catch(Throwable t) {
					Throwable cause = t.getCause();
					if(cause!= null)
						throw cause;
					else
						throw t;
				}
			}
			
            return result;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
    }

    
  
    
	/**
	 * Builds settings and then engine, but only while settings is still null; once settings is
	 * set, later calls skip that work.
	 */
	@Override
	public void ensureInitialized() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException 
	{
		try {
			int start = flowParity;
			flowCounter = (((start | 0x1d) << 1) - (start ^ 0x1d)) % 128;
	
			// Throws before any set-up when the chain provider reports an attached debugger.
			if((Environment.getChainProvider().isDebuggerAttached()))
			{
				throw new FormattedRuntimeException(decodeString("").intern());
			}
	    	
			if(settings == null) {
				int state = flowParity;
				int common = state & 0x59;
				int high = (state ^ 0x59 | common) << 1;
				int low = -((state | 0x59) & ~common);
				flowCounter = (((high | low) << 1) - (low ^ high)) % 128;
				// source is cast to InitParams, so the device must have been constructed from
				// InitParams for lazy set-up to work.
				InitParams t = (InitParams) source;
				// initSettings must come before createSession, which throws IllegalStateException
				// when settings is null.
				initSettings(t);
				createSession();
				flowCounter = (flowParity + 109) % 128;
			}
				
			int state = flowParity;
			int next = (state & 0x27) + (state | 0x27);
			flowCounter = next % 128;
			if (next % 2 != 0) {
				try {
					Class<Object> kls = Object.class;
					byte length = (byte) 0;
					byte hash = (byte) length;
					((Integer) kls.getMethod(decodeBytes(length, hash, (byte) (hash)), 
								  (Class[]) null).invoke(null,(Object[]) null)).intValue();
					return;
				} catch(Throwable t) {
					Throwable cause = t.getCause();
					if(cause!= null)
						throw cause;
					else
						throw t;
				}
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	
    /**
     * Builds the NativeContext from storage, keyStore and the configuration values. Unlike the
     * other public methods, it lets its declared exceptions propagate directly, without rethrow.
     */
    public void initSettings(InitParams config)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException 
    {
    	// getFlags is narrowed to a byte, so only its low 8 bits reach NativeContext; the result
    	// is then boxed as a Byte.
    	Byte flags = (byte)  config.getFlags();
    	
        // Replaces any existing settings. engine keeps the old context until createSession runs
        // again.
        settings = new NativeContext(storage, keyStore, 
        							 config.getName(), config.getDomain(), config.getLabel(), config.getSeed(), 
        							 config.getAlgorithm(), config.getVersion(), 
        							 flags);
        
		int state = flowParity;
		int high = (state ^ 0x33 | state & 0x33) << 1;
		int low = -(~state & 0x33 | state & ~0x33);
		int next = (high ^ low) + ((low & high) << 1);
		flowCounter = next % 128;
		if (next % 2 != 0) {
			int unused = 6 / 0;
		}
    }

    
    /**
     * Wraps the current settings in a new SecureSession and stores it in engine. Calling it again
     * replaces the session.
     */
    @Override
    public void createSession() 
    {
    	try {
    		int state = flowCounter;
    		int low = state ^ 1;
    		int carry = -(-((state & 1) << 1));
    		int next = ((low | carry) << 1) - (carry ^ low);
    		flowParity = next % 128;
    		
    		if (next % 2 == 0) {
    			NativeContext current = settings;
    			int unused = 0 / 0;
    			if (current == null) throw new IllegalStateException();
    		} else if (settings == null) throw new IllegalStateException(); 

        	// settings is non-null here, because both branches above throw IllegalStateException
        	// when it is null.
        	engine = new SecureSession(settings);   
        	
        	int after = flowParity + 35;
        	flowCounter = after % 128;
        	if (after % 2 != 0) {
        		try {
					Class<Object> kls = Object.class;
					byte length = (byte) 0;
					byte hash = (byte) length;
					((Integer) kls.getMethod(decodeBytes(length, hash, (byte) (hash)), 
								  (Class[]) null).invoke(null,(Object[]) null)).intValue();
					return;
				} catch(Throwable t) {
					Throwable cause = t.getCause();
					if(cause!= null)
						throw cause;
					else
						throw t;
				}
        	}
    	} catch (Throwable undeclared) {
    		throw rethrow(undeclared);
    	}
    }
    
    
    /**
     * Turns each transaction entry's value into bytes, in entry order. Each entry must be a
     * DsTransactionData.PrimitiveValue whose primitive is a PrimitiveBase, or a ClassCastException
     * follows.
     */
    private static byte[][] collectValueBytes(DsTransactionData tnx) {
	    
		int start = flowParity;
		int mixed = start & ~0x15 | ~start & 0x15;
		int carry = -(-((start & 0x15) << 1));
		flowCounter = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
		
		// The array is sized from the entry count, so a transaction with no entries yields an
		// empty outer array.
		int size = tnx.getEntries().size();
		byte[][] data = new byte[size][];
		int counter = flowCounter;
		int common = counter & 0x3d;
		int rest = (counter | 0x3d) & ~common;
		int doubled = common << 1;
		flowParity = ((rest & doubled) + (rest | doubled)) % 128;
		
        int p = 0;
        while (p < size)
        {
			int parity = flowParity;
			int merged = parity | 0x2b;
			flowCounter = ((merged << 1) - ~-(~(parity & 0x2b) & merged) - 1) % 128;
			
	        DsTransactionData.PrimitiveValue entry = (DsTransactionData.PrimitiveValue) tnx.getEntries().get(p);
	        PrimitiveBase entries = (PrimitiveBase) entry.getPrimitive();
	        
	        // Input primitives encode the string form of their value through DsInputPrimitive, so
	        // they must implement that type as well. Other primitives keep the raw bytes of their
	        // value.
	        if (entries instanceof InputPrimitive)
	        {
	        	int current = flowParity;
	        	int next = ((current ^ 0x13 | current & 0x13) << 1) - ~-(~current & 0x13 | current & ~0x13) - 1;
	        	flowCounter = next % 128;
	        	if (next % 2 != 0) {
	        		data[p] = ((DsInputPrimitive)entries).encodeValue(entry.getValue().toString());
	        		throw null;
	        	}
	        	data[p] = ((DsInputPrimitive)entries).encodeValue(entry.getValue().toString());
	        }
	        else
	        {
				data[p] = entry.getValue().toByteArray();
				flowCounter = (flowParity + 25) % 128;
	        }
	        // ((p | 2) << 1) - (p ^ 2) - 1 equals p + 2 - 1, so p advances by one. From p = 0 it
	        // gives (2 << 1) - 2 - 1 = 1.
	        p = ((p | 2) << 1) - (p ^ 2) - 1;
	        
	        int after = flowCounter;
	        int low = after & 0x4f;
	        flowParity = (low - ~(after ^ 0x4f | low) - 1) % 128;
        }
        
		int tail = flowParity;
		int both = tail & 0x43;
		int either = (tail | 0x43) & ~both;
		int twice = both << 1;
		flowCounter = (((either | twice) << 1) - (either ^ twice)) % 128;

        return data;
    } 
    
    
    /**
     * Reads each entry's primitive tag into an int array indexed like the value arrays built by
     * collectValueBytes.
     */
    private static int[] collectTags(DsTransactionData tnx)
    {
		flowCounter = (flowParity + 31) % 128;
		
		// Entries are read by index through getEntries().get(p), so each entry must be a
		// DsTransactionData.PrimitiveValue.
		int size = tnx.getEntries().size();
        int[] tags = new int[size];
		
		flowCounter = (flowParity + 109) % 128;
		
        int p = 0;
        while (p < size) {
        	int next = flowParity + 119;
        	flowCounter = next % 128;
    		
        	if (next % 2 != 0) 
        	{ 
        		tags[p] = ((DsTransactionData.PrimitiveValue) tnx.getEntries().get(p)).getPrimitive().getTag();
        		p += 115;
	       	} else  
	       	{
	       		tags[p] = ((DsTransactionData.PrimitiveValue) tnx.getEntries().get(p)).getPrimitive().getTag();
	       		// These steps add 0x26 and then ~0x24, which is -37, so p again advances by one.
	       		// From p = 0, sum is 38 and p becomes 1.
	       		int common = p & 0x26;
	       		int high = (p ^ 0x26 | common) << 1;
	       		int low = -((p | 0x26) & ~common);
	       		int sum = (high ^ low) + ((low & high) << 1);
	       		p = (sum ^ 0xffffffdb) + ((sum & ~0x24) << 1);
	       	}        
			
			int counter = flowCounter;
			int low = counter & 0x6f;
			int merged = -(-(counter ^ 0x6f | low));
			flowParity = (((low | merged) << 1) - (merged ^ low)) % 128;
        }
        
        int tail = flowParity;
        flowCounter = (((tail ^ 0x77 | tail & 0x77) << 1) - (~tail & 0x77 | tail & ~0x77)) % 128;
        
        return tags;
    }
    
	
    /**
     * Sets the table read by decodeLiteral and stores stringSeed alongside it.
     */
    private static void initStringBytes() {
    	stringBytes = new byte[] {};
    	stringSeed = 55;
    }
	
	// Builds a method name from the string table.
	private static String decodeLiteral(byte h, int i, int v) {
		// With the all-zero arguments used at every call site, b starts at 3, count is 0 and va
		// starts at 103. D then holds ten bytes, indices 0 through 9.
		int b = 3 - (3*i);
		byte[] B = stringBytes;
		int count = 2*h;
		int va = 103 - (4*v);
		byte[] D = new byte[10 - count];
		int lng = 9 - count;
		int n = -1;
		if(B == null) {
			va = b + -lng - 7;
		}
		// Each pass stores the low byte of va, moves b forward, and derives the next va by
		// subtracting the table byte at b and then 7. The loop returns after index lng is written.
		while (true) {
			n++;
			D[n] = (byte)(va);
			b++;
			if (n == lng) {
				// As in decodeBytes, each byte becomes one char whose high byte is 0.
				return new String(D,0);
			}
			va = va + -B[b] - 7;
		}
	}
	
	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so nothing is checked at run time and the original Throwable is
		// thrown unchanged. The RuntimeException return type only lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}
    
    
	// Flow counters that steer the scrambled branches.
	private static int 
		flowCounter,
		flowParity;
  
    
    /**
     * Mixed into every output character by decodeString and assigned only in the static block.
     */
    private static long stringKey;

	
}
