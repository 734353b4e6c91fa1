package com.bradevel.multiplayer;

import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.bradevel.MyStaff;
import com.bradevel.activity.MultiplayerMenuActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class ServerService extends Service {

	// объект - экземпляр обрабатываемого сервиса
	public static ServerService mService=null;
	public static int PORT = 2530;

	public static int lastCallState; // предыдущее состояние телефона

	/**
	 * Must equal the UUID in ClientService, because the client connects through the service record
	 * registered with it.
	 */
	private static final UUID MY_UUID = UUID.fromString("231a2150-e8aa-11e1-aff1-0800200c9a66");
	AcceptThread acceptThread;

	// vars for bluetooth
	private BluetoothAdapter btAdapter = null;
	private BluetoothServerSocket btServer = null;
	private BluetoothSocket btSocket = null;
	
	// стримы для отправки и приема данных
	DataInputStream inStream = null;
	DataOutputStream outStream = null;
	
	Context mContext;
	InputThread inputThread;

	Handler handler;
	
	// флаг отключения адаптера Bluetooth, если true отключается сервис
	boolean adapterDown = false;

	String TAG="ServerService";

	private MultiplayerController controller;

	public void setController(MultiplayerController mController) {
		controller=mController;
	}

	// событие создания сервиса.
	public void onCreate() {
		super.onCreate();
		this.btAdapter = BluetoothAdapter.getDefaultAdapter();
		mContext = getApplicationContext();

		// The instance is published so that MultiplayerController can attach itself as controller.
		mService=this; // сохраняем созданный сервис-объект
		// запустили поток ожидания подключения клиента (сервер)
		acceptThread = new AcceptThread();
		acceptThread.start();

		//Вешаем на обработку событие отключения Bluetooth
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mReceiver, filter);
		IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mStateReceiver, filter1);

		handler=new Handler();
	}
	/* обрабатываем события Bluetooth */
	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent1 = new Intent(context, BluetoothClass.class);
			context.startService(intent1);
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) && (btAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF)) {
				// перед закрытием пошлем оповещение о выходе
				if (outStream!= null) {
					sendMessage("==DISCONNECT==");
				}
				closeConnection();
				Log.d(TAG,"closeConnection() adapterOff");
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
				if (btAdapter != null && !btAdapter.isEnabled()) {
					// A device disconnect alone changes nothing. Only an adapter that is off
					// raises the flag that ends the input loop and blocks sendMessage.
					adapterDown = true;
				}
			}
		}
	};

	// этот поток принимает подключение
	private class AcceptThread extends Thread {
		ProgressDialog pd;

		public AcceptThread() { // конструктор
			// Created in the constructor, so the dialog is shown from the thread calling onCreate.
			// It relies on the menu activity's static instance being set.
			pd = new ProgressDialog(MultiplayerMenuActivity.mActivity);

			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setMessage("Waiting for connection...");
			pd.show();

			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling stops the service. onDestroy then closes the listening socket,
					// which makes the blocking accept() throw.
					stopSelf();
				}
			});

			try { // Создаем наш сокет
				Log.d(TAG, "Create AcceptThread");
				// If listening fails, btServer stays null and run() fails at accept, ending in
				// closeConnection.
				if (btServer == null) {
					btServer = btAdapter
							.listenUsingRfcommWithServiceRecord("TANKI-SERVICE", MY_UUID);
					Log.d(TAG, "Server Created");

				}
			} catch (Exception e) {
				Log.e("Accept Thread", "Listening failed", e);
			}
		}

		public void run() { //
			try {
				// Only one client is accepted. The listening socket stays open until
				// closeConnection.
				btSocket = btServer.accept(); // принимаем соединение
				pd.dismiss(); // Убираем диалог

				Log.d(TAG, "Accepted");
			} catch (Exception e) {
				Log.i(TAG, "жопа");
				pd.dismiss(); // Убираем диалог
				closeConnection(); // Закрываем наш сервис
			}
			 
			//Если соединение было принято,а не при потоке произошла ошибка
			if (btSocket != null) {
				connected(); // Соединение установлено
				MyStaff.startMultiplayerGame(getApplicationContext(), true, 1);

				Log.i(TAG,"connected!!!");
			}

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

		public void run() { // главный метод потока
			try {
				Log.d(TAG, "starting input thread \n");
				// The loop ends on adapterDown, on f_stop, once closeConnection has nulled inStream
				// (as a failed read does), or on an exception outside the read.
				// Reads go through inStream.readUTF; bReader is only closed on f_stop.
				while (inStream != null) { // Цикл выполняется, пока соединение открыто

					try {
					if (inStream != null && bReader == null) {
						bReader = new BufferedReader(new InputStreamReader(
								inStream)); // обойти наш InputStreamReader
						// стандартным буферизованным
						// дадим ему
						// возможность получения байтов и
						// ввержения их в символы
					}
					}
					catch (Exception e) {
						// приехали сюда, значит подключение уже невозможно. закрываем
						break;
					}

					try {
						// Checked between messages only, since readUTF blocks until a full string
						// arrives.
						if (adapterDown) {
							Log.d(TAG,"InputThread stopped by adapterDown");
							return;
						}
	
						if (f_stop) { // Когда f_stop станет true
							f_stop = false; // сбросить ее
							bReader.close(); // закрыть поток
							closeConnection(); // закрыть соединение
							return; // завершить исполнение
						}

						// No read is attempted until a controller is attached; until then the loop
						// polls every 40 ms.
						if (inStream != null && controller!=null) { // когда получение данных
							// включено...

							try { // Получаем строку
									incomingStr = inStream.readUTF();

								Log.i(TAG,"Received message: "+incomingStr);
								controller.parseCommand(incomingStr);
								// пишем в лог
								Log.d("MESSAGE", "SERVER MESSAGE IN:"+ incomingStr);
							} catch (Exception e) {
								// A failed read means the link is gone: closing it ends the loop.
								// A message that fails to be handled is only logged.
								Log.i(TAG,"error message: "+e);
								if (e instanceof IOException)
									closeConnection();
							}
						}
						sleep(40);
					} catch (Exception e) { // Нас интересует ошибка

						try {
							closeConnection(); // закрываем соединение
						} catch (Exception s) {
						} // если не выходит

						break; // выходим из цикла
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// Метод закрытия Bluetooth-сокета
	public void closeConnection() {
		// Closes streams, then the connected socket, then the listening socket, nulling each so a
		// repeated call does nothing. If one close throws, the rest are skipped, but stopSelf
		// still runs.
		Log.d(TAG,"closeConnection() start");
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
				Log.d(TAG,"btSocket closed");
			}
			if (btServer != null) {
				btServer.close();
				btServer = null;
				Log.d(TAG,"Server Killed");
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
		Log.d(TAG,"connected");

		try {
			inStream = new DataInputStream(btSocket.getInputStream());
			outStream = new DataOutputStream(btSocket.getOutputStream());

			Log.d(TAG,"Streams defined");

			inputThread = new InputThread();
			inputThread.start(); // и запустили

			Log.d(TAG,"IT started");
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
	 * and still returns true. writeUTF adds a two-byte length that the client's readUTF expects,
	 * so strings over 65535 encoded bytes throw.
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
			Log.d("MESSAGE", "SERVER MESSAGE OUT:" + message.toString());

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
