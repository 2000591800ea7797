/*
 * Reverses the Sam4sDeflate coding of one chunk. A leading run fills the start of the output. Each
 * tagged entry that follows adds one literal, a counted group of literals, or a back-reference
 * copy. Counts and distances take at most two 7-bit groups.
 */
package com.zenvavia.deflate;

import java.util.Arrays;

public class Sam4sInflate {

	// Decodes buffer into dest until codeSize bytes are produced.
	// Returns the number of bytes produced, or -1 on truncated input, output overrun or an invalid back-reference.
	private static int lz77_decoding(byte[] buffer, byte[] dest,int codeSize)
	{
		int src,dst,ch,match,offset,length;
		
		src = 0;
		dst = 0;
		length	= buffer.length;
		
		if (src >= length) return -1;
		dst = buffer[src++] & 0xFF;
		if (dst >= 0x80) // ==0x80 即等于128 会变成两字节(8X)
		{
			if (src >= length) return -1;
			// 0xAC 0x02 decodes to 44 + 2*128 = 300.
			dst = (dst & 0x7F) + ((buffer[src++] & 0xFF) * 0x80);
		}		
		
		if (src >= length) return -1;
		ch = buffer[src++];

		if (dst > dest.length) return -1;
		Arrays.fill(dest,0,dst,(byte)ch);
		
		while (dst < codeSize)
		{
			if (src >= length) return -1;
			ch = buffer[src++] & 0xFF;
    		if (ch >= 0x80) // ==0x80 即等于128 会变成两字节(8X)
   			{
    			if (src >= length) return -1;
        		ch = (ch & 0x7F) + (((buffer[src++]) & 0xFF) * 0x80);
    		}
    		match = ch;
    		if(match == 1) //相同字符
    		{
    			if (src >= length || dst >= dest.length) return -1;
        		dest[dst++] = buffer[src++];
    		}
    		else if (match == 0) //拖尾字符(三字节或以上)
    		{
    			if (src >= length) return -1;
        		ch = buffer[src++] & 0xFF;
        		
        		if (src + ch > length || dst + ch > dest.length) return -1;
        		for(int i=0;i<ch;i++)
        			dest[dst+i]	= buffer[src+i];
        		
        		dst += ch;
        		src += ch;
    		}
    		else //普通字符(一字节或两字节)
    		{
        		if (src >= length) return -1;
        		ch = buffer[src++] & 0xFF;
        		if (ch >= 0x80) // ==0x80 即等于128 会变成两字节(8X)
    	   		{
        			if (src >= length) return -1;
            		ch = (ch & 0x7F) + (((buffer[src++]) & 0xFF) * 0x80);
        		}

        		offset = ch;

    	   		if (dst < offset) return -1;
    	   		if (dst + match > dest.length) return -1;
        		
        		// Copies one byte at a time so an overlapping reference repeats a pattern:
        		// distance 1 with count 5 writes the previous byte five more times.
        		for (ch = 0; ch < match; ch++)
        		{
            		dest[dst] = dest[dst - offset];
            		dst++;
        		}
    		}
    		// Running out of input ends decoding with whatever length has been produced.
    		if(src>=length) break;
		}
		return dst;
	}
	
	public	static	byte [] Decompress(DeflateData data,int codeSize)
	{
		byte[] buffer		= data.getData();
		byte[] dest			= new byte[codeSize];
		int res	= lz77_decoding(buffer,dest,codeSize);
		// codeSize must equal the original chunk length, and any other decoded length gives null.
		if(res!=codeSize)return null;
		return dest;
	}
}
