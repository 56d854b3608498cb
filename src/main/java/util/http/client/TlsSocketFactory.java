/*
 * Supplies TLS sockets to Apache HttpClient's connection layer, narrowing each socket's enabled
 * cipher suites to an allowed list and checking the server host name with the browser-compatible
 * verifier. The SSLContext is built on first socket creation from the single given trust manager
 * and then reused by the instance. A direct connection runs through connectSocket, which takes a
 * socket from createSocket() or the caller, binds, connects, sets the read timeout and verifies; a
 * layered connection wraps an existing socket through createSocket(Socket, ...). The default
 * allowed list is decoded once, in the static block, from a character table.
 */
package util.http.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

	/**
	 * Stays null until getSslContext first runs, then holds the context used for every later
	 * socket.
	 */
	private SSLContext sslContext = null;
	private TrustManager trustManager;

	/**
	 * The slice (73, 13) is decoded twice, which is harmless because filterCipherSuites only tests
	 * membership.
	 */
	public static final List<String> DEFAULT_CIPHER_SUITES;
	
	private List<String> enabledCipherSuites;
	
	/**
	 * A null or empty list falls back to DEFAULT_CIPHER_SUITES; any other list is kept by
	 * reference, so later changes by the caller alter the filtering.
	 */
	public TlsSocketFactory(TrustManager trustManager, List<String> cipherSuites) {
    	super();
    	if (cipherSuites == null || cipherSuites.size() == 0) {
    		enabledCipherSuites = DEFAULT_CIPHER_SUITES;
		} else {
			enabledCipherSuites = cipherSuites;
    	}
    	this.trustManager = trustManager;
    }
	
	@Override
	public Socket connectSocket(Socket connectSocket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		
		SSLSocket sslSocket;
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		// The host is resolved here; an unresolvable name leaves the address unresolved and
		// connect then throws UnknownHostException.
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		if (connectSocket != null) {
			// A caller-supplied socket must be an SSLSocket, normally one from createSocket(), or
			// this cast throws ClassCastException.
			sslSocket = (SSLSocket) connectSocket;
		} else {
			sslSocket = (SSLSocket) this.createSocket();
		}
		// Bind to localAddress if specified.
		if (localAddress != null || localPort > 0) {
			// we need to bind explicitly
			if (localPort < 0) {
				// Port 0 asks the OS for an ephemeral port, e.g. localAddress set with localPort
				// -1 binds to that address on any port.
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslSocket.bind(isa);
		}
		// Connect comes before verify because verify needs the peer certificate from a handshake
		// on a connected socket; setting soTimeout first also bounds the handshake reads that
		// verify triggers.
		sslSocket.connect(remoteAddress, connTimeout);
		sslSocket.setSoTimeout(soTimeout);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the one beneath.
		Socket createdSocket = getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		// Suites are narrowed before verify starts the handshake, so the handshake only offers
		// allowed suites.
		applyCipherSuites(createdSocket);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, (SSLSocket) createdSocket);
	    return createdSocket;
	}
	
	
	@Override
	public Socket createSocket() throws IOException {
		Socket createdSocket = getSslContext().getSocketFactory().createSocket();
		applyCipherSuites(createdSocket);
	    return createdSocket;
	}

	@Override
	public boolean equals(Object obj) {
	    // Every instance equals every other regardless of trust manager or suite list, consistent
	    // with hashCode below.
	    return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
	}

	@Override
	public int hashCode() {
	    return TlsSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
	    return true;
	}

	// Encoded character table used by decodeChars
	private static char[] table;
	/**
	 * XOR mask in decodeChars, multiplied by each character's position.
	 */
	private static long seed;

	public static void initTable() {
		try {
		    seed = -8165528140690511393L;

		    char[] table2 = new char[2523];

		    ByteBuffer buffer = ByteBuffer.wrap("".getBytes("ISO-8859-1"));

		    // asCharBuffer reads byte pairs as big-endian chars, so 2523 chars need 5046 bytes; a
		    // shorter buffer makes get throw BufferUnderflowException, which the catch rethrows.
		    buffer.asCharBuffer().get(table2, 0, 2523);

		    table =  table2;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Encoded byte table used by buildKeyString.
	 */
	private static byte[] keyBytes = null;
	private static int keyOffset;

	private static void initKey() {
	    keyBytes = new byte[] {
	    };
	    keyOffset = 61;
	}

	// Decodes a short string from keyBytes
	private static String buildKeyString(int sizeIndex, short initial, int offset) {
		int shrink = sizeIndex * 4;
		byte[] source = keyBytes;
		int value = initial * 2 + 103;
		int position = offset + 4;
		// The result holds 10 - 4 * sizeIndex bytes, e.g. sizeIndex 1 gives 6, and the loop ends
		// when index reaches last.
		byte[] result = new byte[10 - shrink];
		int last = 9 - shrink;
		int index;
		if (source == null) {
			index = 0;
			value = value + -last - 7;
		} else {
			index = 0;
		}
		while (true) {
			result[index] = (byte) value;
			if (index == last) {
				// The hibyte constructor makes each char (0 << 8) | (b & 0xff), mapping bytes
				// straight to chars 0 to 255.
				return new String(result, 0);
			}
			// position is advanced before each read, so the first byte taken is source[offset +
			// 5]; the call below passes offset -1 and starts at source[4].
			position++;
			index++;
			value = value + -source[position] - 7;
		}
	}

	private SSLContext createSslContext() throws IOException {
		try {
			SSLContext sslcontext;
			try {
				sslcontext = SSLContext.getInstance(decodeChars('\udfa6', 0, 3).intern());
				// Null key managers and random source let the installed provider choose its
				// defaults for those.
				sslcontext.init(null, new TrustManager[] { trustManager }, null);
			} catch (Exception e) {
				String message;
				try {
					// the exception text is read through a method named by an encoded string
					byte zero = (byte) 0;
					// A no-argument method of Exception, named by buildKeyString, supplies the
					// text for the IOException thrown below.
					message = (String) Exception.class
							.getMethod(buildKeyString(zero, zero, (byte) (zero - 1)), (Class<?>[]) null)
							.invoke(e, (Object[]) null);
				} catch (Throwable t) {
					// An InvocationTargetException carries the invoked method's own exception as
					// its cause, which is rethrown in place of the wrapper.
					Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				throw new IOException(message);
			}
			return sslcontext;
		} catch (Throwable t) {
			// Also catches the IOException from above and rethrows it unchanged.
			throw sneakyThrow(t);
		}
	}

	private SSLContext getSslContext() throws IOException {
	    if (sslContext == null) {
	        sslContext = createSslContext();
	    }
	    return sslContext;
	}

	static {
		// initKey and initTable must both run before any decodeChars call below reads table.
		initKey();
		initTable();
		// Each call decodes j chars starting at table index i, and the ranges abut:
		// createSslContext uses (0, 3), the first entry covers 3 to 14, and the next starts at 15.
		String[] suites = new String[] {
			decodeChars('\0', 3, 12).intern(),
			decodeChars('\0', 15, 20).intern(),
			decodeChars('\u579f', 35, 10).intern(),
			decodeChars('\u9281', 45, 18).intern(),
			decodeChars('\0', 63, 10).intern(),
			decodeChars('\0', 73, 13).intern(),
			decodeChars('\0', 86, 18).intern(),
			decodeChars('\0', 104, 15).intern(),
			decodeChars('\u229c', 119, 23).intern(),
			decodeChars('\uaa5f', 142, 15).intern(),
			decodeChars('\0', 157, 23).intern(),
			decodeChars('\0', 180, 24).intern(),
			decodeChars('\u68b6', 204, 22).intern(),
			decodeChars('\u3721', 226, 22).intern(),
			decodeChars('\0', 248, 22).intern(),
			decodeChars('\ub190', 270, 20).intern(),
			decodeChars('\u4a20', 290, 20).intern(),
			decodeChars('\0', 310, 13).intern(),
			decodeChars('\0', 73, 13).intern(),
			decodeChars('\ud280', 323, 21).intern(),
			decodeChars('\ud020', 344, 21).intern(),
			decodeChars('\uc9ff', 365, 17).intern(),
			decodeChars('\u0dbe', 382, 17).intern(),
			decodeChars('\ua0ca', 399, 25).intern(),
			decodeChars('\0', 424, 25).intern(),
			decodeChars('\ucd68', 449, 25).intern(),
			decodeChars('\u718e', 474, 25).intern(),
			decodeChars('\u192e', 499, 23).intern(),
			decodeChars('\u7f8d', 522, 23).intern(),
			decodeChars('\ud81b', 545, 29).intern(),
			decodeChars('\0', 574, 29).intern(),
			decodeChars('\ua8c2', 603, 27).intern(),
			decodeChars('\u3b42', 630, 27).intern(),
			decodeChars('\0', 657, 30).intern(),
			decodeChars('\u7508', 687, 30).intern(),
			decodeChars('\0', 717, 28).intern(),
			decodeChars('\uccc3', 745, 28).intern(),
			decodeChars('\0', 773, 29).intern(),
			decodeChars('\0', 802, 33).intern(),
			decodeChars('\ua98f', 835, 28).intern(),
			decodeChars('\udf15', 863, 32).intern(),
			decodeChars('\ufe41', 895, 28).intern(),
			decodeChars('\0', 923, 32).intern(),
			decodeChars('\u8bc1', 955, 33).intern(),
			decodeChars('\u3b2e', 988, 37).intern(),
			decodeChars('\u4b47', 1025, 33).intern(),
			decodeChars('\0', 1058, 37).intern(),
			decodeChars('\0', 1095, 37).intern(),
			decodeChars('\0', 1132, 36).intern(),
			decodeChars('\0', 1168, 36).intern(),
			decodeChars('\0', 1204, 35).intern(),
			decodeChars('\ua4ae', 1239, 34).intern(),
			decodeChars('\uf4fd', 1273, 34).intern(),
			decodeChars('\0', 1307, 31).intern(),
			decodeChars('\ub494', 1338, 31).intern(),
			decodeChars('\udbd6', 1369, 35).intern(),
			decodeChars('\0', 1404, 35).intern(),
			decodeChars('\ufc3b', 1439, 31).intern(),
			decodeChars('\u08a9', 1470, 31).intern(),
			decodeChars('\0', 1501, 35).intern(),
			decodeChars('\uf651', 1536, 35).intern(),
			decodeChars('\u70ae', 1571, 39).intern(),
			decodeChars('\u8357', 1610, 39).intern(),
			decodeChars('\0', 1649, 37).intern(),
			decodeChars('\0', 1686, 37).intern(),
			decodeChars('\0', 1723, 39).intern(),
			decodeChars('\0', 1762, 39).intern(),
			decodeChars('\ubb32', 1801, 37).intern(),
			decodeChars('\0', 1838, 37).intern(),
			decodeChars('\ub9a7', 1875, 36).intern(),
			decodeChars('\0', 1911, 40).intern(),
			decodeChars('\u4d52', 1951, 36).intern(),
			decodeChars('\0', 1987, 40).intern(),
			decodeChars('\0', 2027, 44).intern(),
			decodeChars('\uea5c', 2071, 44).intern(),
			decodeChars('\0', 2115, 42).intern(),
			decodeChars('\0', 2157, 42).intern(),
			decodeChars('\0', 2199, 36).intern(),
			decodeChars('\0', 2235, 36).intern(),
			decodeChars('\u9c8e', 2271, 40).intern(),
			decodeChars('\u35c8', 2311, 40).intern(),
			decodeChars('\ua430', 2351, 44).intern(),
			decodeChars('\0', 2395, 44).intern(),
			decodeChars('\0', 2439, 42).intern(),
			decodeChars('\uc5c8', 2481, 42).intern()
		};
		// Arrays.asList gives a fixed-size view over suites, so add and remove throw
		// UnsupportedOperationException.
		DEFAULT_CIPHER_SUITES = Arrays.asList(suites);
	}

	// Decodes a string from the character table
	private static String decodeChars(char key, int i, int j) {
	    char[] theChars = new char[j];
	    for (int c = 0; c < j; c++) {
	        // c * seed is a long, so the XOR is done in 64 bits and the cast keeps the low 16; at
	        // c = 0 the seed term vanishes, so the first char is table[i] ^ key. Reads need i + j
	        // <= 2523, and the last call, 2481 + 42, ends exactly there.
	        theChars[c] = (char) (int) (table[i + c] ^ c * seed ^ key);
	    }
	    return new String(theChars);
	}

	private void applyCipherSuites(Socket socket) {
		SSLSocket sslsock = (SSLSocket) socket;
		// A suite stays enabled only if the socket already enables it and the allowed list
		// contains it.
		sslsock.setEnabledCipherSuites(filterCipherSuites(sslsock.getEnabledCipherSuites()));
	}
	
	// keeps only the suites that are also in the allowed list
	private String[] filterCipherSuites(String[] enabledCipherSuites2) {
		// Copied into a LinkedList because the Arrays.asList view is fixed-size and retainAll must
		// remove entries; the order follows the socket's list, e.g. socket {A, B, C} with allowed
		// {C, A} gives {A, C}.
		List<String> suitesList = new LinkedList<String>(Arrays.asList(enabledCipherSuites2));
		suitesList.retainAll(enabledCipherSuites);
		String[] distinctSuites = suitesList.toArray(new String[suitesList.size()]);
		return distinctSuites;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
