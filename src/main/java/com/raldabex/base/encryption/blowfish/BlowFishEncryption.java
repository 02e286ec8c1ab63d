/*
 * Wraps a CBC-mode Blowfish cipher around one byte buffer. The constructor zero-pads the input to
 * whole 8-byte blocks, and encrypt or decrypt then transform that buffer in place and return it,
 * so each call works on the previous call's output.
 */
package com.raldabex.base.encryption.blowfish;

import com.raldabex.base.encryption.Base64Coder;

public class BlowFishEncryption {
	private static final long IV = 3208158824580369519l;	
	byte[] key;
	byte[] data;
	BlowfishCBC cbc; 
	
	public BlowFishEncryption(byte[] pkey, byte[] pdata){
		this.key = pkey;		
		this.data = pdata;		
		this.cbc = new BlowfishCBC(this.key, 0, this.key.length, IV);				
		this.data = getAlignedData(pdata);
	}
	
	private byte[] getAlignedData(byte [] data) {		
		int rest = data.length % Blowfish.BLOCKSIZE;
		// Rounds the length up to a multiple of BLOCKSIZE: 13 bytes leave rest 5 and give 16, 16
		// stays 16, and empty input stays empty.
		byte msgbuf[] = new byte[data.length - rest + (rest == 0 ? 0 : Blowfish.BLOCKSIZE)];
		System.arraycopy(data, 0, msgbuf, 0, data.length);
		for(int i = data.length; i < msgbuf.length; i++){ 
			msgbuf[i] = 0;
		}
		
		return msgbuf;
	}
	
	
	public byte [] encrypt(){		
		this.cbc.encrypt(this.data, 0, this.data, 0, this.data.length);						
	    return this.data;
	}
	
	public byte [] decrypt(){		
		this.cbc.decrypt(this.data, 0, this.data, 0, this.data.length);		
		return this.data;		
	}		
	
	public char[] encryptInBase64(){
		byte[] data = this.encrypt();		        
	    return Base64Coder.encode(data);
	}
	
	public static byte [] alignData(byte [] data, int blockLen, char value){		
		int rest = data.length % blockLen;
		// Same rounding with a caller-chosen block length; padding bytes take the low 8 bits of
		// value, and blockLen 0 throws ArithmeticException.
		byte msgbuf[] = new byte[data.length - rest + (rest == 0 ? 0 : blockLen)];
		System.arraycopy(data, 0, msgbuf, 0, data.length);
		for(int i = data.length; i < msgbuf.length; i++){ 
			msgbuf[i] = (byte)value;
		}
		
		return msgbuf;
	}	
}
