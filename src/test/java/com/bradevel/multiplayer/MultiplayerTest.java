/*
 * Plays two-phone Bluetooth multiplayer against the menu, the game and the services, with the test
 * acting as the other phone: a bonded device whose socket streams it writes to and reads from.
 * createAndConnect and chooseDeviceAndConnect drive the host and client paths from the menu's
 * buttons, create ServerService or ClientService by hand, and keep toGame and fromGame as the
 * test's end of the link. Messages travel as JSON text framed by writeUTF and readUTF. The
 * services and the game run work on background threads, so every wait polls against a deadline
 * while the main looper is idled or advanced in 50 ms frames. Static service instances and the
 * chosen device are cleared after each test.
 */
package com.bradevel.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradevel.Device;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.activity.GameActivity;
import com.bradevel.activity.MultiplayerMenuActivity;
import com.bradevel.controllers.LevelCreator;
import com.bradevel.objects.Bullet;
import com.bradevel.objects.Tank;
import com.bradevel.objects.TankEnemy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Two phones over Bluetooth: the test plays the other phone, a paired device whose socket streams
 * it writes and reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BluetoothDevice otherPhone;
	private MultiplayerMenuActivity menu;
	private ActivityController<GameActivity> game;
	private DataOutputStream toGame;
	private DataInputStream fromGame;

	@Before
	public void setUp() {
		Device.prepare();
		// Granted so that the Bluetooth calls needing this permission work in the menu and the
		// services.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		otherPhone = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(otherPhone).setName("Other phone");
		// The bonded set holds only the other phone, so the device list shows exactly one entry.
		shadowOf(adapter).setBondedDevices(Set.of(otherPhone));
		// levelCreated is static and survives between tests, so it is reset before each one.
		GameActivity.levelCreated = false;
		menu = Robolectric.buildActivity(MultiplayerMenuActivity.class,
				new Intent(app, MultiplayerMenuActivity.class)).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// The game is torn down first; then each service closes its link and its input thread is
		// ended.
		if (game != null)
			game.pause().stop().destroy();
		if (ServerService.mService != null)
			stop(ServerService.mService.inputThread, ServerService.mService::closeConnection);
		if (ClientService.mService != null)
			stop(ClientService.mService.inputThread, ClientService.mService::closeConnection);
		// The services' static instances and the chosen device outlive a test unless they are
		// cleared here.
		ServerService.mService = null;
		ClientService.mService = null;
		BluetoothListDevicesActivity.btDevice = null;
	}

	private static void stop(Thread input, Runnable close) throws InterruptedException {
		// The link is closed before the interrupt, and join waits at most 3 s so a thread that
		// does not end cannot hang the run.
		close.run();
		if (input != null) {
			input.interrupt();
			input.join(3000);
		}
	}

	@Test
	public void soundIconTogglesTheStoredFlagItsIconAndTheMusic() throws Exception {
		// The menu's player field is private, so it is read by reflection.
		Field f = MultiplayerMenuActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer music = (MediaPlayer) f.get(menu);
		// Runs the queued main-looper work before the music and icon are checked.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView sound = menu.findViewById(R.id.ivSound);
		assertEquals(R.drawable.sound_active, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(music.isPlaying());
		sound.performClick();
		// SettingsClass.isSound reads the flag that the click stored.
		assertFalse(SettingsClass.isSound());
		assertEquals(R.drawable.sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertFalse(music.isPlaying());
		sound.performClick();
		assertTrue(SettingsClass.isSound());
		assertEquals(R.drawable.sound_active, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(music.isPlaying());
	}

	@Test
	public void menuMusicStartsOncePreparedStaysOffWhenMutedOverAPauseAndIsReleasedWithTheMenu() throws Exception {
		// as a device's player does: a start before it is prepared puts it in its error state
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// This second menu is built after the listener is set, so its player gets the device-like
		// behaviour.
		ActivityController<MultiplayerMenuActivity> second = Robolectric.buildActivity(MultiplayerMenuActivity.class,
				new Intent(app, MultiplayerMenuActivity.class)).setup();
		Field f = MultiplayerMenuActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer music = (MediaPlayer) f.get(second.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.isPlaying());
		second.get().findViewById(R.id.ivSound).performClick();
		// Muted before the pause, the music must stay off after the resume.
		second.pause().resume();
		assertFalse(music.isPlaying());
		second.pause().stop().destroy();
		// Destroying the menu releases its player, which leaves the shadow in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void createWaitsForAClientThenStartsAServerGame() throws Exception {
		BluetoothSocket socket = createAndConnect();
		assertNotNull(socket);
		Intent started = nextGame();
		assertEquals(GameActivity.MODE_MULTIPLAYER, started.getIntExtra("gameMode", -1));
		assertTrue(started.getBooleanExtra("isServer", false));
		// The waiting dialog must close once the game has started; the wait idles the looper so
		// the dismissal can run.
		await(() -> !ShadowDialog.getLatestDialog().isShowing(), "the waiting dialog to close", true);
	}

	@Test
	public void connectToTheChosenDeviceStartsAClientGame() throws Exception {
		chooseDeviceAndConnect();
		Intent started = nextGame();
		assertEquals(GameActivity.MODE_MULTIPLAYER, started.getIntExtra("gameMode", -1));
		// The default of true makes this fail unless the client game is started with isServer
		// false.
		assertFalse(started.getBooleanExtra("isServer", true));
	}

	@Test
	public void cancelledListStartsNothingAndAFailedConnectShowsItsToast() throws Exception {
		Activity list = openDeviceList();
		// Backing out of the list gives a cancelled result, which is fed to the menu as the system
		// would feed it.
		list.onBackPressed();
		shadowOf(menu).receiveResult(shadowOf(menu).peekNextStartedActivityForResult().intent,
				shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		// A cancelled choice starts no client service.
		assertNull(shadowOf(app).getNextStartedService());

		otherPhone.createRfcommSocketToServiceRecord(null).close(); // out of reach: connect fails
		// The device hands out the same socket on each call, which chooseDeviceAndConnect relies
		// on when it takes the streams, so the client's connect meets this closed socket.
		chooseDeviceAndConnect();
		// The failed connect is reported by a toast with this exact text, and no game starts.
		await(() -> "ПОдключение не удалось".equals(ShadowToast.getTextOfLatestToast()), "the toast", true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void clientGameReportsItsSceneAndMirrorsTheHostsEnemiesAndLevelStart() throws Exception {
		startClientGame();
		send("CREATE ENEMY", "", 0, 0, 0);
		// Frames must run for the mirrored enemy to join the gamefield; the level start has not
		// been sent yet, so its banner is not shown.
		play(() -> enemies().size() == 1, "the mirrored enemy");
		assertFalse(levelStarted());
		send("START LEVEL", "", 0, 0, 0);
		await(this::levelStarted, "the level start", false);
	}

	@Test
	public void hostGameStartsItsLevelOnTheClientsSceneAndSendsItsSpawnsShotsAndMoves() throws Exception {
		createAndConnect();
		startGame(nextGame());
		play(this::gameReady, "the game scene");
		assertFalse(levelStarted());
		send("CLIENT_SCENE_CREATED", "", 0, 0, 0);
		// the host starts its level on a thread of its own, then tells the client: no frames meanwhile
		assertEquals("", awaitMessage("START LEVEL", false).getString("objectName"));
		assertTrue(levelStarted());
		// awaitMessage drops messages of other types, so the host's messages must be awaited in
		// the order it sends them: START LEVEL, CREATE ENEMY, SET_TANK_PARAMS, MAKE_SHOT.
		awaitMessage("CREATE ENEMY");
		assertEquals(1, enemies().size());
		// The first enemy is named "tank enemy 0", the name the other tests use in their commands.
		assertEquals("tank enemy 0", awaitMessage("SET_TANK_PARAMS").getString("objectName"));
		assertEquals("tank enemy 0", awaitMessage("MAKE_SHOT").getString("objectName"));
	}

	@Test
	public void clientCommandsReachTheirTanksAndBadMessagesAreSkipped() throws Exception {
		startClientGame();
		toGame.writeUTF("{\"objectName\":\"\"}"); // no type: dropped
		toGame.writeUTF(new Message("PING", "", 0, 0, 0, 0).toString()); // unknown type: ignored
		toGame.writeUTF("{\"type\":\"CREATE ENEMY\"}"); // the type alone is enough
		play(() -> enemies().size() == 1, "the enemy");
		TankEnemy tank = enemies().get(0);
		// Forty frames of game time pass before the shot (2000 ms in 50 ms steps).
		run(2000);

		send("MAKE_SHOT", "tank enemy 0", 0, 0, 0);
		play(() -> count(Bullet.class) == 1, "the mirrored shot");

		// the spawn cells (blocks 0, 12 and 24 of the top row) are free of walls
		float block = com.bradevel.MyStaff.BLOCK_SIZE;
		send("SET_TANK_PARAMS", "tank enemy 0", 24, 0, Tank.DIRECTION_DOWN);
		// x and y are in blocks: the tank must end within one block of 24 * BLOCK_SIZE across and
		// more than half a block down.
		play(() -> Math.abs(tank.getX() - 24 * block) < block && tank.getY() > block / 2, "the mirrored move");

		send("SET_TANK_STOP", "tank enemy 0", 0, 0, Tank.DIRECTION_IDLE);
		Thread.sleep(300); // read on the input thread, then applied between frames
		// A stop at cell 0, 0 puts the tank back within one block of the origin.
		play(() -> Math.abs(tank.getX()) < block && Math.abs(tank.getY()) < block, "the stopped tank");
		float x = tank.getX(), y = tank.getY();
		// Ten more frames (500 ms) must leave it where it is, to within 0.01.
		run(500);
		assertEquals(x, tank.getX(), 0.01f);
		assertEquals(y, tank.getY(), 0.01f);
	}

	@Test
	public void hostSendsAStoppedTanksPositionAndDirection() throws Exception {
		createAndConnect();
		startGame(nextGame());
		play(this::gameReady, "the game scene");
		// The host's stop message carries the cell in x and y and the direction in param1.
		MultiplayerController.getInstance().sendTankStop("tank enemy 0", 12, 2, Tank.DIRECTION_DOWN);
		JSONObject stop = awaitMessage("SET_TANK_STOP", false);
		assertEquals(12, stop.getInt("x"));
		assertEquals(2, stop.getInt("y"));
		assertEquals(Tank.DIRECTION_DOWN, stop.getInt("param1"));
	}

	@Test
	public void clientClosesItsLinkAndEndsItsInputThreadWhenTheHostClosesTheLink() throws Exception {
		startClientGame();
		ClientService client = ClientService.mService;
		toGame.close(); // the host's end of the link closes: the client's next read fails
		// join returns after at most 5 s; by then the thread must have ended and the service must
		// have stopped itself.
		client.inputThread.join(5000);
		assertFalse(client.inputThread.isAlive());
		assertTrue(shadowOf(client).isStoppedBySelf());
	}

	// --- the other phone's part

	private BluetoothSocket createAndConnect() throws Exception {
		// The click only starts the service intent; Robolectric does not run services, so it is
		// created here.
		menu.findViewById(R.id.btnServerCreate).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ServerService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ServerService.class, service).create();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The waiting dialog is a progress dialog shown while the server listens.
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		Field f = ServerService.class.getDeclaredField("btServer");
		f.setAccessible(true);
		// btServer is private; deviceConnected makes the listening socket accept the other phone
		// and returns the connected socket.
		BluetoothSocket socket = shadowOf((BluetoothServerSocket) f.get(ServerService.mService)).deviceConnected(otherPhone);
		// The feeder is what the game reads from the socket, and the sink holds what it writes, so
		// toGame and fromGame are the other phone's side.
		toGame = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		fromGame = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		return socket;
	}

	private Activity openDeviceList() {
		menu.findViewById(R.id.btnConnect).performClick();
		// peek leaves the for-result record for chooseDeviceAndConnect, while
		// getNextStartedActivity below consumes the application's record so that nextGame does not
		// mistake the list for the game.
		Intent intent = shadowOf(menu).peekNextStartedActivityForResult().intent;
		assertEquals(BluetoothListDevicesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(intent, shadowOf(app).getNextStartedActivity());
		return Robolectric.buildActivity(BluetoothListDevicesActivity.class, intent).setup().get();
	}

	private void chooseDeviceAndConnect() throws Exception {
		BluetoothListDevicesActivity list = (BluetoothListDevicesActivity) openDeviceList();
		ListView view = list.getListView();
		assertEquals(1, view.getCount());
		// Each list entry is the device name, a line break, then the device's address.
		assertEquals("Other phone\n00:11:22:33:44:55", view.getItemAtPosition(0));
		shadowOf(view).performItemClick(0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(otherPhone.getAddress(), shadowOf(list).getResultIntent()
				.getStringExtra(BluetoothListDevicesActivity.EXTRA_DEVICE_ADDRESS));
		// The list also stores the chosen device in the static btDevice, which tearDown clears.
		assertEquals(otherPhone, BluetoothListDevicesActivity.btDevice);
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent,
				shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ClientService.class.getName(), service.getComponent().getClassName());
		// The streams are taken before the service is created, so the test holds both ends before
		// the client connects and writes.
		BluetoothSocket socket = otherPhone.createRfcommSocketToServiceRecord(null);
		toGame = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		fromGame = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		Robolectric.buildService(ClientService.class, service).create();
	}

	private void startClientGame() throws Exception {
		chooseDeviceAndConnect();
		startGame(nextGame());
		// The client reports its scene once the game activity is set up; frames run while the test
		// waits.
		awaitMessage("CLIENT_SCENE_CREATED");
		play(this::gameReady, "the game scene");
		// No enemy exists until the host sends one.
		assertTrue(enemies().isEmpty());
	}

	private Intent nextGame() throws InterruptedException {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it took; each poll consumes one
		// started activity.
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, "the game", true);
		assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private void startGame(Intent intent) {
		// setup runs create, start and resume; the controller is kept for tearDown.
		game = Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	private void send(String type, String name, int x, int y, int dir) throws IOException {
		// writeUTF frames the text with a two-byte length, matching the readUTF on the other end.
		toGame.writeUTF(new Message(type, name, x, y, dir, 0).toString());
	}

	private JSONObject awaitMessage(String type) throws Exception {
		return awaitMessage(type, true);
	}

	/** Reads the game's messages, frames running if asked, until one of the type comes. */
	private JSONObject awaitMessage(String type, boolean frames) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			// Reads only when bytes are waiting, so the loop does not sit in a read while nothing
			// has been sent; any other type is read and dropped.
			if (fromGame.available() > 0) {
				JSONObject message = new JSONObject(fromGame.readUTF());
				if (message.getString("type").equals(type))
					return message;
			} else {
				Thread.sleep(10);
				// With frames on, each empty poll advances the main looper by 50 ms.
				if (frames)
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		}
		fail("no " + type + " from the game");
		// fail throws, so this return is never reached.
		return null;
	}

	// --- what the game shows

	private boolean gameReady() {
		LevelCreator level = LevelCreator.getInstance();
		if (level == null || level.getGamefield() == null)
			return false;
		IEntity root = level.getGamefield();
		// Climbs from the gamefield to its root entity.
		while (root.getParent() != null)
			root = root.getParent();
		// Ready means the gamefield hangs under the scene the game's engine is showing.
		return root == game.get().getEngine().getScene();
	}

	private boolean levelStarted() {
		// The banner is the level string, the current level number and an exclamation mark; it is
		// searched for anywhere in the scene tree.
		String shown = game.get().getString(R.string.level) + LevelCreator.currentLevel + "!";
		for (IEntity e : all(game.get().getEngine().getScene()))
			if (e instanceof Text && shown.equals(((Text) e).getText().toString()))
				return true;
		return false;
	}

	private List<TankEnemy> enemies() {
		List<TankEnemy> tanks = new ArrayList<TankEnemy>();
		for (IEntity e : all(LevelCreator.getInstance().getGamefield()))
			if (e instanceof TankEnemy)
				tanks.add((TankEnemy) e);
		return tanks;
	}

	private int count(Class<?> kind) {
		int n = 0;
		for (IEntity e : all(LevelCreator.getInstance().getGamefield()))
			if (kind.isInstance(e))
				n++;
		return n;
	}

	private static List<IEntity> all(IEntity root) {
		List<IEntity> found = new ArrayList<IEntity>();
		found.add(root);
		// found grows while it is walked, so the walk is breadth-first with the root first, and
		// each entity is added when its parent is visited.
		for (int i = 0; i < found.size(); i++)
			for (int c = 0; c < found.get(i).getChildCount(); c++)
				found.add(found.get(i).getChildByIndex(c));
		return found;
	}

	// --- bounded waits

	/** Waits for work on the background threads, the main looper idling only if asked. */
	private static void await(BooleanSupplier done, String what, boolean idle) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			// Checks every 20 ms against a 10 s deadline, giving the background threads time
			// between checks.
			Thread.sleep(20);
			if (idle)
				shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs frames of 50 ms until done. */
	private static void play(BooleanSupplier done, String what) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			// The 10 ms real sleep gives the background threads time, and the deadline is 20 s.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the given game time in frames of 50 ms. */
	private static void run(long millis) throws InterruptedException {
		// millis / 50 frames, rounded up: 2000 gives 40 frames and 500 gives 10.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
