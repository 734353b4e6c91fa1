package com.bradevel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bradevel.activity.ConstructorActivity;
import com.bradevel.activity.GameActivity;
import com.bradevel.activity.LevelMapActivity;

import org.andengine.util.color.Color;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

/**
 * Screen figures shared by every scene, and the helpers that start the game's activities.
 * calculateScreenParams must run before any of the figures is read.
 */
public class MyStaff {

	private static final String TAG = "MyStaff";

	/** The field is a square of 26 blocks (13 two-block cells) on each side. */
	private static final int FIELD_BLOCKS = 26;
	/**
	 * The screen height is split into 30 block rows: one above the field for its margin and roof,
	 * the 26 field rows, one for the bottom border and two for the dark strip under it. For
	 * example, a height of 480 gives blocks of 16 and a field of 416.
	 */
	private static final int SCREEN_ROWS = 30;
	/** A tank at speed 1 covers 5 blocks a second. */
	private static final float TANK_BLOCKS_PER_SECOND = 5.0f;
	/** A bullet at speed 1 is three times as fast as a tank. */
	private static final float BULLET_BLOCKS_PER_SECOND = 15.0f;

	/** The long side of the screen; the game runs in landscape. */
	public static int CAMERA_WIDTH;
	/** The short side of the screen. */
	public static int CAMERA_HEIGHT;
	/** Side of the square field in pixels, a whole number of blocks. */
	public static int GAMEFIELD_DIMENSION;
	/** GAMEFIELD_DIMENSION / 26. */
	public static float BLOCK_SIZE;
	/** The field's top margin: one block plus half the height the 30 rows leave unused. */
	public static float BLOCKS_OFFSET;
	/** A tank's speed in metres a second at speed 1. */
	public static float VELOCITY;
	/** A bullet's speed in metres a second at speed 1. */
	public static float BULLET_SPEED_BASE;

	public static final Color TEXT_COLOR_BLACK = new Color(0.0f, 0.0f, 0.0f);
	public static final Color TEXT_COLOR_RED = new Color(1.0f, 0.0f, 0.0f);
	public static final Color TEXT_COLOR_BLUE = new Color(0.0f, 0.0f, 1.0f);
	public static final Color TEXT_COLOR_WHITE = new Color(1.0f, 1.0f, 1.0f);

	/**
	 * Reads the display and sets every figure, taking the long side as the width whatever the
	 * current orientation. For example, 1280x720 gives blocks of 24, a field of 624 and a top
	 * margin of 24; 800x480 gives 16, 416 and 16.
	 */
	@SuppressWarnings("deprecation")
	public static void calculateScreenParams(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		CAMERA_WIDTH = Math.max(metrics.widthPixels, metrics.heightPixels);
		CAMERA_HEIGHT = Math.min(metrics.widthPixels, metrics.heightPixels);

		int block = CAMERA_HEIGHT / SCREEN_ROWS;
		GAMEFIELD_DIMENSION = block * FIELD_BLOCKS;
		BLOCK_SIZE = GAMEFIELD_DIMENSION / (float) FIELD_BLOCKS;
		BLOCKS_OFFSET = BLOCK_SIZE + (CAMERA_HEIGHT - SCREEN_ROWS * block) / 2;

		VELOCITY = BLOCK_SIZE * TANK_BLOCKS_PER_SECOND / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;
		BULLET_SPEED_BASE = BLOCK_SIZE * BULLET_BLOCKS_PER_SECOND / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

		Log.i(TAG, "screen " + CAMERA_WIDTH + "x" + CAMERA_HEIGHT + ", field " + GAMEFIELD_DIMENSION + ", block "
				+ BLOCK_SIZE + ", offset " + BLOCKS_OFFSET);
	}

	// ============
	// Starting activities (from an application context, so each starts a new task)
	// ============

	public static void showLevelMap(Context ctx) {
		start(ctx, new Intent(ctx, LevelMapActivity.class));
	}

	public static void startConstructor(Context ctx) {
		start(ctx, new Intent(ctx, ConstructorActivity.class));
	}

	public static void startSingleGame(Context ctx, int level) {
		start(ctx, gameIntent(ctx, GameActivity.MODE_SINGLE, level, false));
	}

	/**
	 * Plays a level built in the constructor: 169 comma-separated item codes, played as level 1.
	 */
	public static void startCustomSingleGame(Context ctx, String level) {
		Intent intent = gameIntent(ctx, GameActivity.MODE_SINGLE, 1, false);
		intent.putExtra("customLevel", level);
		start(ctx, intent);
	}

	public static void startMultiplayerGame(Context ctx, boolean isServer, int level) {
		start(ctx, gameIntent(ctx, GameActivity.MODE_MULTIPLAYER, level, isServer));
	}

	private static Intent gameIntent(Context ctx, int gameMode, int level, boolean isServer) {
		Intent intent = new Intent(ctx, GameActivity.class);
		intent.putExtra("level", level);
		intent.putExtra("gameMode", gameMode);
		intent.putExtra("isServer", isServer);
		return intent;
	}

	private static void start(Context ctx, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	// ============
	// Memory log
	// ============

	public static void showMemory(Context ctx) {
		showMemory(ctx, "");
	}

	/**
	 * Logs the Java heap in use and the device's available memory, in kilobytes.
	 */
	public static void showMemory(Context ctx, String label) {
		Runtime runtime = Runtime.getRuntime();
		long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		long maxKb = runtime.maxMemory() / 1024;
		StringBuilder sb = new StringBuilder();
		if (label != null && label.length() > 0) {
			sb.append(label).append(": ");
		}
		sb.append("heap used ").append(usedKb).append(" KB of ").append(maxKb).append(" KB");

		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			sb.append(", device available ").append(info.availMem / 1024).append(" KB");
			if (info.lowMemory) {
				sb.append(" (low memory)");
			}
		}
		Log.i(TAG, sb.toString());
	}
}
