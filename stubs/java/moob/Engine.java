package moob;

/**
 * Control of the stand-in for the game's native library "moob" (stubs/moob.c), whose natives
 * live in the same library: says what the game asks for and reads what reached it.
 */
public final class Engine {
	/** Polls, each with its own queue of answers. */
	public static final int PLAY_SOUND = 0, PLAY_SOUND_LOOP = 1, STOP_SOUND = 2, AD_HIDE = 3,
			VOID_CALL = 4, BACK = 5;

	static {
		System.loadLibrary("moob");
	}

	/** Clears the queues and the records. */
	public static native void reset();

	/** Queues the next answer to a poll: a sound, ad or call id, or 1 for true. */
	public static native void queue(int poll, int value);

	/** The path that nativeInit got, "" before. */
	public static native String initPath();

	/** Width and height that nativeResize got. */
	public static native int[] size();

	/** Each touch in order as act, x, y, id and the number of frames rendered before it. */
	public static native int[] touches();

	/** Frames rendered. */
	public static native int frames();
}
