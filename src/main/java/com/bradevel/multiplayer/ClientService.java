package com.bradevel.multiplayer;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevel.MyStaff;
import com.bradevel.activity.MultiplayerMenuActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/*
 * Клиентская часть. Общение с хостом
 */
public class ClientService extends Service {

	// объект - экземпляр обрабатываемого сервиса
	public static ClientService mService=null;
	public static int PORT = 2530;

	public static int lastCallState; // предыдущее состояние телефона

	/**
	 * The same UUID is declared in ServerService. connect() finds the host's service record by it,
	 * so the two values must stay equal.
	 */
	private static final UUID MY_UUID = UUID.fromString("231a2150-e8aa-11e1-aff1-0800200c9a66");
	// vars for bluetooth
	private BluetoothAdapter btAdapter = null;
	private BluetoothSocket btSocket = null;
	private BluetoothDevice mmDevice;
	
	// стримы для отправки и приема данных
	DataInputStream inStream = null;
	DataOutputStream outStream = null;
	
	Context mContext;
	InputThread inputThread;

	// флаг отключения адаптера Bluetooth, если true отключается сервис
	boolean adapterDown = false;

	String TAG="ClientService";

	private MultiplayerController controller;

	public void setController(MultiplayerController mController) {
		controller=mController;
	}

	// событие создания сервиса.
	public void onCreate() {
		super.onCreate();
		this.btAdapter = BluetoothAdapter.getDefaultAdapter(); // наш адаптер

		mContext = getApplicationContext(); // Контекст
		// The host device is read from a static field filled by the device list screen. It must be
		// set before this service starts, because the connect thread builds its socket from it.
		mmDevice = BluetoothListDevicesActivity.btDevice; // нашли устройство-сервер

		// The instance is published before connecting so that MultiplayerController can find this
		// service and attach itself as controller.
		mService=this; // сохраняем созданный сервис-объект
		// connect() blocks, so it runs on its own thread rather than the thread calling onCreate.
		ConnectThread ct = new ConnectThread(mmDevice);
		ct.start(); // и запустили подключение

		//Вешаем на обработку событие отключения Bluetooth
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mStateReceiver, filter1);
	}

	/* обрабатываем события Bluetooth */
	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent1 = new Intent(context, BluetoothClass.class);
			context.startService(intent1);
			// Only the turning-off transition closes the link. Other adapter states pass through.
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) && (btAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF)) {
				closeConnection();
				Log.d("ClientService","closeConnection() adapterOff");
			}

		}
	};

	// Отслеживаем разрыв соединения с устройством
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When a device disconnects
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				BluetoothDevice device = null;
				try {
					device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				} catch (Exception a) {
					if (a != null) {
						Log.e(a.getMessage().toString(), a.getMessage().toString());
					}
				}
				// A device disconnect alone changes nothing. The flag is raised only when the
				// adapter itself is off; it ends the input loop and makes sendMessage return
				// false.
				if (btAdapter != null && !btAdapter.isEnabled()) {
					adapterDown = true;
				}
			}
		}
	};


	/**
	 * Opens the RFCOMM link to the chosen host. On success it sets up streams and starts the
	 * client side of the game.
	 */
	private class ConnectThread extends Thread {
		public ConnectThread(BluetoothDevice device) {
			// Use a temporary object that is later assigned to btSocket
			BluetoothSocket tmp = null;
			mmDevice = device;

			// Get a BluetoothSocket to connect with the given BluetoothDevice
			try {
				// MY_UUID is the app's UUID string, also used by the server code
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) { }
			btSocket = tmp;
		}

		public void run() {
			// Cancel discovery because it will slow down the connection
			btAdapter.cancelDiscovery();

			try {
				// Connect the device through the socket. This will block
				// until it succeeds or throws an exception; a socket that could not be created
				// fails the same way
				if (btSocket == null)
					throw new IOException("socket not created");
				btSocket.connect();

				// Streams and the input thread are created before the game starts, so the first
				// messages sent from the game find an open output stream.
				connected();

				MyStaff.startMultiplayerGame(getApplicationContext(), false, 1);

				Log.i(TAG, "connected");
			} catch (IOException connectException) {
				// Toasts must be shown on the UI thread; this uses the menu activity stored in its
				// static field.
				MultiplayerMenuActivity.mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"ПОдключение не удалось", Toast.LENGTH_SHORT)
								.show();
					}
				});
				Log.i(TAG, "error connect");
				connectException.printStackTrace();
				closeConnection(); // закрываем сокет и останавливаем сервис
				return;
			}
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			try {
				btSocket.close();
			} catch (IOException e) { }
		}
	}

	/**
	 * This thread runs during a connection with a remote device.
	 * It handles all incoming transmissions.
	 */
	public class InputThread extends Thread {
		public String incomingStr; // здесь будем хранить сообщения
		BufferedReader bReader = null; // специальный буфер для приема данных
		TextView tv;
		// флаг остановки исполнения потока
		// если установить в true при следующем цикле
		// программа завершит исполнение
		public boolean f_stop = false;

		boolean f_sent_create = false;

		/**
		 * readUTF blocks until a whole length-prefixed string arrives, so f_stop, adapterDown and
		 * a closed connection are only checked between messages. No read is attempted until a
		 * controller is attached; until then the loop polls every 40 ms.
		 */
		public void run() { // главный метод потока
			try {
				while (!adapterDown && inStream != null) { // Цикл выполняется, пока адаптер включен и соединение открыто

					if (f_stop) { // Когда f_stop станет true
						f_stop = false; // сбросить ее
						bReader.close(); // закрыть поток
						closeConnection(); // закрыть соединение
						return; // завершить исполнение
					}
					if (outStream != null & !f_sent_create) { // когда соединение установлено, отмечаем это
						f_sent_create = true;
					}

					if (inStream != null) { // когда получение данных
						// включено...

						try { // Получаем строку
							if (controller!=null) {
								incomingStr = inStream.readUTF();

								Log.i(TAG,"Received message: "+incomingStr);
								controller.parseCommand(incomingStr);
								// пишем в лог
								Log.d("MESSAGE", "CLIENT MESSAGE IN:"+ incomingStr);
							}
						} catch (Exception e) {
							// A failed read means the link is gone: closing it ends the loop. A
							// message that fails to be handled is only logged.
							Log.i(TAG,"error message: "+e);
							if (e instanceof IOException)
								closeConnection();
						}
					}
					sleep(40);
				}
				Log.d("ClientService","InputThread stopped by adapterDown or closeConnection");
			} catch (Exception e) { // Нас интересует ошибка
				// An exception outside the read, such as an interrupted sleep, ends the thread
				// after closing the connection.
				try {
					closeConnection(); // закрываем соединение
				} catch (Exception s) {
					; // если не выходит - обрабатываем исключение
				}
			}
		}
	}


	// Метод закрытия Bluetooth-сокета
	public void closeConnection() {
		// Streams are closed before the socket, and each field is nulled, so a repeated call does
		// nothing. If one close throws, the rest are skipped, but stopSelf still runs.
		Log.d("ClientService","closeConnection() start");
		try {

			if (inStream != null) {
				inStream.close();
				inStream = null;
			}
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}

			if (btSocket != null) { // если соединение установленно
				btSocket.close(); // закрываем
				btSocket = null;
				Log.d("ClientService","btSocket closed");
			}
		} catch (Exception e) {
			// не удалось закрыть соединение
		}

		stopSelf(); // уничтожаем сервис
	}

	/**
	 * Shares the service lock with sendMessage, so a send cannot run while the streams are being
	 * assigned.
	 */
	public synchronized void connected() {
		Log.d("ClientService","connected");

		try {
			inStream = new DataInputStream(btSocket.getInputStream());
			outStream = new DataOutputStream(btSocket.getOutputStream());

			Log.d("ClientService","Streams defined");

			inputThread = new InputThread();
			inputThread.start(); // и запустили

			Log.d("ClientService","IT started");
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}


	public void onDestroy() {
		closeConnection(); // если соединение не закрыто - закрываем
		// The receivers registered in onCreate must be removed here, or the system reports a
		// leaked receiver.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mStateReceiver);
		super.onDestroy(); // запускаем onDestroy
	}

	/**
	 * Returns false only while the adapter is flagged down; a failed write closes the connection
	 * and still returns true. writeUTF adds a two-byte length that readUTF on the host expects. A
	 * string over 65535 encoded bytes throws, which closes the connection.
	 */
	public synchronized boolean sendMessage(String message) {
		if (adapterDown) return false;
		try { // пытаемся отправить данные
			if (outStream != null) {
				outStream.writeUTF(message);
			}
			if (outStream == null) { // Если что-то не сработало...
				closeConnection();// завершаем работу сервиса
			}

			Log.d(TAG,"OUT:" + message.toString());

			// пишем в лог
			Log.d("MESSAGE", "CLIENT MESSAGE OUT:" + message.toString());

		} catch (Exception e) {
			closeConnection(); // закрываем сокет
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null; // в нашем случае пустышка
	}

}
