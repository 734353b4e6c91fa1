// Stand-in for AndEngine's HorizontalAlign: how Text places its lines inside its width.
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
