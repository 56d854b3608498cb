/*
 * Builds a fresh NativeSession for each dispatch call, gives it the message code and callback, and
 * asks it to read an int. INSTANCE is made once, in the static block, through the private
 * constructor.
 */
package util.otp.engine;

import java.io.IOException;

import util.memory.NativeSession;

/**
 * Hands a message code and a token callback to a native session.
 */
public class Dispatcher {

	private static int counter;
	public static Dispatcher INSTANCE;
	private static int state;

	static {
		state = 1;
		INSTANCE = new Dispatcher();
		int seed = counter;
		int low = seed & 7;
		int next = ((seed | 7) & ~low) + (low << 1);
		state = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	private Dispatcher(){
		super();
	}

    public void dispatch(int message, TokenCallback callback) {
        NativeSession session = new NativeSession();
        session.setIntValue(message);
        session.setCallback(callback);
        // An IOException from the read is dropped, so dispatch goes on to the state update below.
        try {
            session.readInt();
            int next = counter + 105;
            state = next % 128;
        } catch (IOException e) {}
        int seed = counter;
        int mixed = (seed & 60) + (60 | seed) - 1;
        state = mixed % 128;
        if (mixed % 2 == 0) {
        	throw null;
        }
    }

}
