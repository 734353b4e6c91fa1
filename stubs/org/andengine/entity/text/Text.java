// Stand-in for AndEngine's Text: a shape showing a string in a font, laid out in lines (explicit
// line breaks, and letter wrapping at the wrap width when asked). Its width is the wrap width when
// wrapping, else the widest line (FontUtils.measureText); its height is lines x the font's line
// height plus the leading between lines. As in AndEngine, the text may not exceed the character
// capacity given at construction (line breaks do not count). Nothing is drawn.
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.Shape;
import org.andengine.entity.text.exception.OutOfCharactersException;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends Shape {
	private final IFont mFont;
	private final int mCharactersMaximum;
	private final TextOptions mTextOptions;
	private CharSequence mText;
	private final List<CharSequence> mLines = new ArrayList<CharSequence>();
	private final List<Float> mLineWidths = new ArrayList<Float>();

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), new TextOptions(AutoWrap.NONE, 0, HorizontalAlign.LEFT, 0),
				pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum,
			final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		mTextOptions = pTextOptions;
		setText(pText);
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(final CharSequence pText) {
		int characters = 0;
		for (int i = 0; i < pText.length(); i++) {
			if (pText.charAt(i) != '\n') {
				characters++;
			}
		}
		if (characters > mCharactersMaximum) {
			throw new OutOfCharactersException("Characters: maximum: '" + mCharactersMaximum + "' required: '"
					+ characters + "'.");
		}
		mText = pText;
		layout();
	}

	private void layout() {
		mLines.clear();
		mLineWidths.clear();
		final boolean wrap = mTextOptions.getAutoWrap() == AutoWrap.LETTERS;
		final float wrapWidth = mTextOptions.getAutoWrapWidth();
		for (final String paragraph : mText.toString().split("\n", -1)) {
			int start = 0;
			if (wrap) {
				// Take letters while the line still fits; a line always keeps at least one letter.
				for (int end = start + 1; end <= paragraph.length(); end++) {
					if (end - start > 1 && FontUtils.measureText(mFont, paragraph.substring(start, end)) > wrapWidth) {
						addLine(paragraph.substring(start, end - 1));
						start = end - 1;
					}
				}
			}
			addLine(paragraph.substring(start));
		}
		float widest = 0;
		for (final float lineWidth : mLineWidths) {
			widest = Math.max(widest, lineWidth);
		}
		final int lineCount = mLines.size();
		final float height = lineCount * mFont.getLineHeight() + (lineCount - 1) * mTextOptions.getLeading();
		setSize(wrap ? wrapWidth : widest, height);
	}

	private void addLine(final String pLine) {
		mLines.add(pLine);
		mLineWidths.add(FontUtils.measureText(mFont, pLine));
	}
}
