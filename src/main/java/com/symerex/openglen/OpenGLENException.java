/*
 * Checked exception for renderer failures carrying an integer error code, which stays 0 when a
 * constructor omits it.
 */
package com.symerex.openglen;

public class OpenGLENException extends Exception {

	private static final long serialVersionUID = -8418052001522103763L;
	
	protected int mErrorCode = 0;
	
	public OpenGLENException(String pMessage) {
		super(pMessage);
	}

	public OpenGLENException(int p_err_code) {
		mErrorCode = p_err_code;
	}

	public OpenGLENException(String pMessage, int p_err_code) {
		super(pMessage);
		mErrorCode = p_err_code;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	@Override
	public String toString() {
		return getMessage() + " Error code:" + mErrorCode;
	}
	

}
