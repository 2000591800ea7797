/*
 * Splits a source buffer into chunks of at most MaxSize bytes and codes each with a byte-oriented
 * LZ77 scheme, keeping a chunk raw when coding would make it longer. Coding makes two passes over
 * shared scratch arrays. The first pass writes a leading run, then greedy longest-match or literal
 * entries. The second pass regroups literals into counted runs. Counts and distances use 7-bit
 * groups, low group first, with the high bit flagging another byte.
 */
package com.zenvavia.deflate;

import java.util.ArrayList;
import java.util.Arrays;

public class Sam4sDeflate
{
	private	byte[]				SourceData		= null;
	
	/**
	 * The default chunk is 72 columns by 192 rows, or 0x3600 bytes, and this buffer is twice that,
	 * so two bytes per input byte fit.
	 */
	byte[]						lz77_buffer		= new byte[0x6C00];
	/**
	 * The regrouped output may pass the chunk length by one entry before the size check stops it,
	 * which the 0x200 spare bytes absorb.
	 */
	byte[]						lz77_result		= new byte[0x3800];

	private	int					MaxSize	;
	
	private	int					MaxHeight	;
	
	private	int					mWIdth		;
	
	private	ArrayList<DeflateData>	mDeflateData;
	
	public Sam4sDeflate()
	{
		MaxSize			= 0x3600;
		MaxHeight		= 192;
		mWIdth			= 72;
		mDeflateData	= new ArrayList<DeflateData>();
	}
	
	public Sam4sDeflate(byte[] source)
	{
		MaxSize			= 0x3600;
		MaxHeight		= 192;
		mWIdth			= 72;
		mDeflateData	= new ArrayList<DeflateData>();
		SourceData		= source;
	}

	public Sam4sDeflate(byte[] source, int start, int length)
	{
		// Clamps to what remains after start: a 100-byte source with start 90 and length 20 copies
		// 10. If nothing remains, SourceData stays null and deflaten does nothing.
		int k			= start+length;
		if(k>source.length)
		{
			k	= source.length - start;
		}
		else
		{
			k	= length;
		}
		if(k>0)
		{
			SourceData		= new byte[k];
			System.arraycopy(source, start, SourceData, 0, k);
		}
		MaxSize			= 0x3600;
		MaxHeight		= 192;
		mWIdth			= 72;
		mDeflateData	= new ArrayList<DeflateData>();
	}
	
	public	void SetData(byte[] data)
	{
		SourceData	= data;
	}
	
	public	void SetData(byte[] data,int offset,int length)
	{
		if(length>0)
		{
			SourceData		= new byte[length];
			System.arraycopy(data, offset, SourceData, 0, length);
		}
	}
	
	public	void	SetWidth(int width)
	{
		mWIdth		= width;
		// Chunk size follows width at a fixed 192 rows, and the scratch arrays are resized to
		// match, so call this before deflaten.
		MaxSize		= mWIdth*192;
		lz77_buffer	= new byte[MaxSize*2];
		lz77_result	= new byte[MaxSize+0x200];
	}
	
	ArrayList<DeflateData> getDeflated()
	{
		return mDeflateData;
	}
	
	public	void deflaten()
	{
		int offset	= 0;
		if(SourceData!=null)
		{
			mDeflateData.clear();
			while(offset<SourceData.length)
			{
				int len	= SourceData.length - offset;
				if(len>MaxSize)
				{
					len	= MaxSize;
				}
				Lz77Data lz77	= Lz77_Coding(SourceData, offset, len);
				if(lz77!=null)
				{
					mDeflateData.add(lz77);
				}
				else
				{
					DeflateData sg	= new DeflateData(SourceData,offset,len);	//LZ77 某些情况下比原始数据大，则不采用LZ77而使用原始数据
					mDeflateData.add(sg);
				}
				offset	+=len;
			}
		}
	}
	
	public	Lz77Data	Lz77_Coding(byte[] data)
	{
		return Lz77_Coding(data,0,data.length);
	}
	
	public	Lz77Data	Lz77_Coding(byte[] data,int start,int lenth)
	{
		// Eight zero bytes of padding follow the copied data.
		byte[] code	= new byte[lenth+8];
		
		Arrays.fill(code, (byte)0);
		
		System.arraycopy(data, start, code, 0, lenth);
		
		byte ch1	= code[0];

		int i,j,k,m,n;
		int src,match,offset,dst;
		int matchoffset,matchcharacters,actualmatchcharacters;

		for(i=1;i<lenth && ch1 == code[i] ; i++);
		
		// A run of 300 is stored as 0xAC 0x02.
		if(i>=128)
		{
			lz77_buffer[0] = (byte)((i & 0x7F) | 0x80);
			lz77_buffer[1] = (byte)((i >> 7) & 0x7F);
			lz77_buffer[2] = ch1;
			dst = 3;
		}
		else
		{
			lz77_buffer[0] = (byte)(i & 0x7F);
			lz77_buffer[1] = ch1;
			dst = 2;
		}
		
		j = i;
		
		while (j < lenth)
		{
			actualmatchcharacters = 0;
			matchcharacters = lenth - j;
			matchoffset = 0;
			n = j;
			// i is the distance from n back to the candidate, counting down, so candidates are
			// tried from farthest to nearest.
			for (i=n;i > 0;i--)
    		{
        		src = j - i;
        		// Skip ahead to the next candidate; i tracks the distance back from n
        		for ( ; i>0 && code[src] != code[n] ; src++,i--);
        		if (i == 0) break;
        		offset = src;
        		match = n;
        		k = 0;
        		
        		for (m = 0; m < matchcharacters && code[offset] == code[match]; k++, m++)
        		{
        			offset++;
        			match++;
        		}

        		// Using >= lets a nearer candidate of equal length win, giving the smallest
        		// distance.
        		if (k >= actualmatchcharacters)
        		{
					matchoffset = i;
					actualmatchcharacters = k;
        		}
    		}

    		// Length-1 matches become literals because counts 0 and 1 serve as literal markers in
    		// the second pass.
    		if ((actualmatchcharacters <= 1))
    		{
        		lz77_buffer[dst    ] = 0; // match count, offset
        		lz77_buffer[dst + 1] = code[j++];
        		dst				+= 2;
        		actualmatchcharacters = 1;
    		}
    		else
    		{
    			i = actualmatchcharacters;
    			while(i>=128)
    			{
    				lz77_buffer[dst++] = (byte)((i & 0x7F) | 0x80);
    				i >>= 7;
    			}
    			lz77_buffer[dst++] = (byte)(i & 0x7F);
    			i = matchoffset;
    			while(i>=128)
    			{
    				lz77_buffer[dst++] = (byte)((i & 0x7F) | 0x80);
    				i >>= 7;
    			}
    			lz77_buffer[dst++] = (byte)(i & 0x7F);
        		j += actualmatchcharacters;
    		}
		}
		
		i=j=0;
		// Copies the leading run's count bytes, which are negative while their continuation bit is
		// set, then its last count byte and value.
		while ((ch1=lz77_buffer[j])<0)
		{
        	lz77_result[i++] = ch1;
        	j++;
		}

		lz77_result[i++] = ch1;
		lz77_result[i++] = lz77_buffer[j + 1];
		j += 2;
		
		while (j < dst)
		{
    		ch1=lz77_buffer[j];

    		if  (ch1 == 0)
    		{
        		k = 0;
        		// Counts up to 255 consecutive literal pairs so the count fits one byte: 0 A 0 B 0
        		// C becomes 0 3 A B C.
        		for ( m=0;m<255; m++)
            		if ((m*2+j)<dst && lz77_buffer[m*2+j] == 0) k++;
            	else break;
        		if (k <= 1)
        		{
        			lz77_result[i++] = 1; // 1 相同字符
        			lz77_result[i++] = lz77_buffer[j + 1];
        			j += 2;
        		}
        		else
        		{
        			lz77_result[i++] = 0; // 0 拖尾字符(3字节或以上)
        			lz77_result[i++] = (byte)(k & 0xFF);
            
        			for(n=0;n<k ; n++)
        				lz77_result[i++] = lz77_buffer[(j+1)+n*2];
        			j += k*2;
        		}
    		}
    		else
    		{
            // After a two-byte count, j moves so lz77_buffer[j] is the count's second byte and j+1
            // the offset.
            if (ch1 <0) // Multi-byte match count
            {
                lz77_result[i++] = ch1;
                j++;
            }
            
            lz77_result[i++] = lz77_buffer[j]; // match count
            ch1			=lz77_buffer[j + 1];
            
            if (ch1 <0) // Multi-byte offset
            {
                lz77_result[i++] = ch1;
                j++;
            }

            lz77_result[i++] = lz77_buffer[j + 1];
            j += 2;
    		}
    		// null tells deflaten to store this chunk raw.
    		if(i>lenth)
    		{
    			i	= -1;
    			break;
    		}
		}
		if(i<0) return null;
		
		Lz77Data deflate	= new Lz77Data(lz77_result,0,i);
		return deflate;
	}
}
