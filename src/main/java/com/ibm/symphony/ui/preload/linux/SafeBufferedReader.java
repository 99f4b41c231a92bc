package com.ibm.symphony.ui.preload.linux;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A BufferedReader whose readLine caps line length and treats \r, \n and \r\n as terminators,
 * reading one char at a time.
 */
public class SafeBufferedReader extends BufferedReader
{
	/**
	 * Holds the terminator char of the previous line (13 for \r), or -1 before any line; only used
	 * to drop the \n of a split \r\n.
	 */
	private int end_prev = -1;
	public SafeBufferedReader(Reader in)
	{
		super(in);
	}
	public SafeBufferedReader(Reader in, int sz)
	{
		super(in, sz);
	}
	public String readLine() throws IOException
	{
		// More than 200000 characters on one line throws IOException instead of growing the buffer
		// further.
		int ONE_LINE_LIMIT = 200000;
		StringBuffer sb = null;
		char[] cChar = new char[1];
		int oneLineChars = 0;
		// Characters are read one at a time with read(char[], int, int),
		// which returns -1 once the end of the stream is reached
		int count = 0; 
		
		// Read the first character; end of stream gives null
		count = read(cChar, 0, 1);
		if(count == -1) return null;
		
		// Skip the \n of a \r\n pair whose \r ended the previous line
		if( cChar[0] == '\n' && end_prev == 13) 
		{
			count = read(cChar, 0, 1);
			if(count == -1) return null;
		}
		
		// This block is for getting the entire line
		if (sb == null) {
			sb = new StringBuffer("");
		}
		while(cChar[0]!='\n' && cChar[0]!='\r'){
			sb.append(cChar);
			oneLineChars++;
			if (oneLineChars > ONE_LINE_LIMIT) {
				throw new IOException("Line too long");
			}
			count = read(cChar, 0, 1);
			// A last line with no terminator is returned as is; the next call then returns null.
			if(count == -1) return sb.toString();
		}
		
		// Remember the terminator that ended this line
		end_prev = cChar[0];
		return sb.toString();
	}
}
