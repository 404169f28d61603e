/*
 * Accumulates characters in a fixed array; clear rewinds the count so the array is reused.
 */
package text;

public class TextBuffer {

	public char buffer[];
	public int count;
	
	public TextBuffer (int s)
	{
		buffer = new char [s];
	}

	// Characters beyond length - 1 are silently dropped
	public void append(char ch)
	{
		// With size 4, only three characters fit.
		if (count < buffer.length - 1) {
			buffer[count++] = ch;
		}
	}
	
	public void clear()
	{
		count = 0;
	}
	
	public int getCount() {
		return count;
	}
	
	@Override
	public String toString()
	{
		return new String(buffer, 0, count);
	}
	
	
}
