/*
 * Single-method contract for blocks that can be torn down by destroy.
 */
package com.bradevel.objects;

public interface IBlock {
	void destroy();
}
