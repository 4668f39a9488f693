/*
 * Checked exception for user operations, carrying only a message.
 */
package com.taltalia.eyehd.exception;

/**
 * 用户操作有关的异常
 */
public class UserException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public UserException(String msg){
		super(msg);
	}

}
