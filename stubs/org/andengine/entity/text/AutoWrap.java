// Stand-in for AndEngine's AutoWrap: how Text breaks lines that are wider than its wrap width.
package org.andengine.entity.text;

public enum AutoWrap {
	/** Only explicit line breaks. */
	NONE,
	/** Also break between any two letters where the line would get too wide. */
	LETTERS
}
