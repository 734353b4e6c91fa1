/*
 * Contract for walls that react when a bullet strikes them.
 */
package com.bradevel.objects;

public interface IBrick {
	void makeWallBang(Bullet bullet);
}
