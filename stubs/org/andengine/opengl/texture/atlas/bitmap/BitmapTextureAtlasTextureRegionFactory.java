// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: places an asset image on an atlas and returns
// its region; the image size is read from the asset (PNG header, else Android's bounds decoding). A missing or
// unreadable asset throws.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		if (pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be empty.");
		}
	}

	public static String getAssetBasePath() {
		return sAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
			final String pAssetPath, final int pTextureX, final int pTextureY) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readImageSize(pContext, path);
		pBitmapTextureAtlas.addTextureAtlasSource(path, pTextureX, pTextureY, size[0], size[1]);
		return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, size[0], size[1]);
	}

	public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas,
			final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY,
			final int pTileColumns, final int pTileRows) {
		final String path = sAssetBasePath + pAssetPath;
		final int[] size = readImageSize(pContext, path);
		pBitmapTextureAtlas.addTextureAtlasSource(path, pTextureX, pTextureY, size[0], size[1]);
		return TiledTextureRegion.create(pBitmapTextureAtlas, pTextureX, pTextureY, size[0], size[1], pTileColumns,
				pTileRows);
	}

	/** Width and height of the asset image, in pixels. */
	static int[] readImageSize(final Context pContext, final String pPath) {
		InputStream in = null;
		try {
			in = pContext.getAssets().open(pPath);
			final byte[] header = new byte[24];
			int read = 0;
			while (read < header.length) {
				final int n = in.read(header, read, header.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// This stub reads a PNG's size straight from its IHDR header and uses BitmapFactory
			// bounds decoding only for other files; AndEngine's asset source always gets the size
			// from BitmapFactory with inJustDecodeBounds.
			if (read == 24 && isPng(header)) {
				final int width = readInt(header, 16);
				final int height = readInt(header, 20);
				if (width > 0 && height > 0) {
					return new int[] { width, height };
				}
				throw new IllegalArgumentException("Bad PNG header in asset: " + pPath);
			}
			in.close();
			in = pContext.getAssets().open(pPath);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				throw new IllegalArgumentException("Could not read the image size of asset: " + pPath);
			}
			return new int[] { options.outWidth, options.outHeight };
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading image asset: " + pPath, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					// ignored
				}
			}
		}
	}

	private static boolean isPng(final byte[] pHeader) {
		final int[] signature = { 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
		for (int i = 0; i < signature.length; i++) {
			if ((pHeader[i] & 0xFF) != signature[i]) {
				return false;
			}
		}
		// the first chunk must be IHDR
		return pHeader[12] == 'I' && pHeader[13] == 'H' && pHeader[14] == 'D' && pHeader[15] == 'R';
	}

	private static int readInt(final byte[] pBytes, final int pOffset) {
		return ((pBytes[pOffset] & 0xFF) << 24) | ((pBytes[pOffset + 1] & 0xFF) << 16)
				| ((pBytes[pOffset + 2] & 0xFF) << 8) | (pBytes[pOffset + 3] & 0xFF);
	}
}
