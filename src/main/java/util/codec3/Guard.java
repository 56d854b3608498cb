/*
 * Reports an anomaly flag, stepping two shared counters modulo 128 on each call.
 */
package util.codec3;

public final class Guard
{
	// state values mixed on every call
	private static int branchSeed = 1;
	private static int branchState;

	public static boolean check()
	{
		final boolean result;
		branchState = (branchSeed + 21)%128;
		final boolean anomaly = detectAnomaly();
		result = anomaly;
		branchSeed = (branchState + 97)%128;
		return result;
	}

	private static boolean detectAnomaly()
	{
		final boolean anomaly;
		branchState = (branchSeed + 63)%128;
		// Always false, so check never reports an anomaly.
		anomaly = false;
		return anomaly;
	}
}
