// Stand-in for the decoder of the app's hidden strings: it decodes nothing and gives no bytes, so
// the package check in SwipeController reports invalid (see README.md).
package cmm.codec;

public final class ByteDecoder {
	private ByteDecoder() {
	}

	public static byte[] decode(byte[] data, int offset, int length, int key) {
		return new byte[0];
	}
}
