// Stand-in for AndEngine's OutOfCharactersException: a Text was given more characters than the
// capacity it was built with.
package org.andengine.entity.text.exception;

public class OutOfCharactersException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OutOfCharactersException(final String pMessage) {
		super(pMessage);
	}
}
