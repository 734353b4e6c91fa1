// Stand-in for AndEngine's MultiTouchException (multitouch extension): the device cannot report several pointers.
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends Exception {
	private static final long serialVersionUID = 1L;

	public MultiTouchException() {
		super("MultiTouch is not supported on this device");
	}
}
