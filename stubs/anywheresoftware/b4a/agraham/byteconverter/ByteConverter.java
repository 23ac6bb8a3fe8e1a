// Stand-in for B4A's ByteConverter library.
package anywheresoftware.b4a.agraham.byteconverter;

public class ByteConverter {
	public void ArrayCopy(Object src, int srcOffset, Object dest, int destOffset, int count) {
		System.arraycopy(src, srcOffset, dest, destOffset, count);
	}
}
