/*
 * Checked exception carrying a public errorCode, which stays 0 unless the message constructor sets
 * it to 10001.
 */
package app.core;

/**
 * 业务异常
 * 
 */
public final class BusinessException extends Exception {

	public BusinessException() { }

	/**
	 * 构造的异常错误码为10001
	 * 
	 * @param errorDesc 异常描述信息
	 */
	public BusinessException(String errorDesc) {
		super(errorDesc);
		this.errorCode = 10001;
	}

	public int errorCode;
}
