/*
 * Runs on the IntentService worker thread and handles four actions: sync requests, analytics, log
 * entries and crash reports. Every action ends in sendMessageToHost2, which makes sure the shared
 * client from LWearApplication is connected and sends the bytes to each connected node on a given
 * path. Requests come from MainActivity, from enqueueAnalytics and from LWearApplication.sendLog.
 */
package pl.bralavia.funnyweather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.bralavia.common.AnalyticsData;
import pl.bralavia.common.LogEntry;

public class WearableSyncService extends IntentService
{
	/**
	 * A one-byte message body; for sync requests only the path carries meaning.
	 */
	private static final byte[] syncPayload = 
		{
			1
		};
	
	public WearableSyncService()
	{
		super("WearableSyncService");
	}
	
	public static void enqueueAnalytics(Context context, boolean open, String action, String webSource)
	{
		final AnalyticsData data = new AnalyticsData(open, action, webSource);
		Intent analitysis = new Intent(context, WearableSyncService.class);
		analitysis.setAction("pl.bralavia.funnyweather.ACTION_ANALYTICS");
		analitysis.putExtra("EXTRA_ANALYTICS_DATA", (Parcelable) data);
		context.startService(analitysis);
	}
	
	private void sendLog(String tag, String msg, Throwable error)
	{
		byte[] loginfo = new LogEntry(tag, msg, error).serialize();
		sendMessageToHost2("/lfw_wearable_log", loginfo);
	}
	
	/**
	 * If the client is missing or disconnected, it asks the application to rebuild it and polls
	 * every 64 ms. tries grows by 64 up to 4096, so polling stops after 64 rounds, about 4 s. A
	 * client connected this way is disconnected again after sending. Each await blocks, which is
	 * acceptable on the worker thread.
	 */
	private void sendMessageToHost2(String endpoint, byte[] message)
	{
		GoogleApiClient cli = LWearApplication.getGoogleApiClient();
		boolean connect_in_bg = false;
		if (cli == null || !cli.isConnected()) {
			((LWearApplication) getApplicationContext()).loadWeatherCacheAsync();
			int tries = 0;
			boolean connected = false;
			// The loop exits as soon as a connected client is seen.
			while (! connected && tries < 1024*4) {
				tries += 64;
				try {
					Thread.sleep(64L);
				} catch (InterruptedException ignored) {}
				// The client is rebuilt in the background, so look it up again
				cli = LWearApplication.getGoogleApiClient();
				if (cli != null && cli.isConnected())
					connected = true;
			}
			if (! connected) {
				Log.e("WearableSyncService", "sendMessageToHost(): Couldn't connect to Google API, giving up...");
				return;
			}
			connect_in_bg = true;
		}
		if(cli.isConnected()) {
			NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(cli).await();
			List<Node> r = nodes.getNodes();
			for (Node node : r) {
				Wearable.MessageApi.sendMessage(cli, node.getId(), endpoint, message).await();
			}
		}
		else
		{
			Log.e("WearableSyncService", "sendMessageToHost(): Cannot send: Client not connected to Google Play Services!");
		}
		if (connect_in_bg)
			LWearApplication.connectInBackground();
	}
	
	private void sendCrash2(Throwable e)
	{
		if(e != null)
		{
			byte[] _exception = null;
			// The throwable is sent using Java serialization; if writing fails, nothing is sent.
			try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
			        ObjectOutput oo = new ObjectOutputStream(bos)) {
				oo.writeObject(e);
				_exception = bos.toByteArray();
			}
			catch (IOException exc)
			{
				Log.e("WearableSyncService", "sendCrash()", exc);
			}
			if (_exception != null)
				sendMessageToHost2("/lfw_wearable_crash", _exception);
		}
	}
	
	private void sendAnalytics(AnalyticsData data)
	{
		if(data == null)
			LWearApplication.sendLog(this, "WearableSyncService", "sendAnal(): WTF? null data!", null);
		else
			sendMessageToHost2("/lfw_wearable_analytics", data.serialize());
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if ("pl.bralavia.funnyweather.ACTION_SYNC".equals(intent.getAction()))
		{
			boolean updForced = intent.getBooleanExtra("EXTRA_FORCE_SYNC", false);
			if (updForced)
			{
				sendMessageToHost2("/lfw_sync_weather_wear", syncPayload);
			} else
			{
				// The value is written by WeatherDataReceiver.saveWeatherData; the default is an
				// empty string.
				String lastSync = PreferenceManager.getDefaultSharedPreferences(this)
						.getString("lastSyncHost", "");
				Date lastSyncDate = null;
				// A string with no '2' in it, including the empty default, sends a sync at once;
				// lastSyncDate then stays null, so the later check does not send a second one.
				if (!lastSync.contains("2")) {
					sendMessageToHost2("/lfw_sync_weather_wear", syncPayload);
				} else {
					try {
						lastSyncDate = LWearApplication.dateFormat.parse(lastSync);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				Calendar currentTime = Calendar.getInstance();
				currentTime.add(Calendar.HOUR, -1);
				Date lastHour = currentTime.getTime();
				// Sends only if the last sync is more than one hour old: at 14:30, a sync at 13:20
				// triggers one and a sync at 13:40 does not. A parse failure leaves the date null,
				// so nothing is sent.
				if (lastSyncDate != null && lastSyncDate.before(lastHour))
					sendMessageToHost2("/lfw_sync_weather_wear", syncPayload);
			}
		} else if ("pl.bralavia.funnyweather.ACTION_ANALYTICS".equals(intent.getAction()))
		{
			sendAnalytics((AnalyticsData) intent.getParcelableExtra("EXTRA_ANALYTICS_DATA"));
		} else if ("pl.bralavia.funnyweather.ACTION_LOG".equals(intent.getAction()))
		{
			sendLog(intent.getStringExtra("LOG_TAG"), intent.getStringExtra("LOG_MSG"), (Throwable) intent.getSerializableExtra("LOG_ERR"));
		} else if ("pl.bralavia.funnyweather.ACTION_REPORT".equals(intent.getAction()))
		{
			sendCrash2((Throwable) intent.getSerializableExtra("THROWABLE"));
		}
	}
}
