/*
 * Registers the device with a web service and pushes locally pending tasks or connections to it,
 * using form-encoded HTTP POSTs run on AsyncTask background threads. Each non-empty reply is
 * handed to ParseJSONResponse, which writes the server's answer into the local database.
 * Synchronization reads rows in the waiting status through DataBase, builds Entity objects with
 * EntityFactory, serializes them to a JSON array and posts it with an action matching the type.
 * The static backendId is set by synchronizeTasks or synchronizeConnections and is shared by every
 * instance. Every later callback seeds the parser with it, registration included.
 */
package com.nortaZo.tasker.controller.communication;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.nortaZo.tasker.controller.activity.ConnectionsMainActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.interfaces.IBackendReciver;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Entity;
import com.nortaZo.tasker.model.entity.EntityFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComBackend {
	//URL du web service; the system property tasker.webservice points it elsewhere
	private static final String webserviceURI = System.getProperty("tasker.webservice", "https://tasker.example/ws/index.php");
	private static final String WEBSERVICE_CONFIRM_NODE = "data";
	private static final String WEBSERVICE_NEW_DATA_NODE = "newData";
	/**
	 * Values of the "action" form field that tell the service which kind of rows the "data" field
	 * holds.
	 */
	private static final String ACTION_SEND_TASK_TO_BACKGROUND = "task";
	private static final String ACTION_SEND_CONNECTION_TO_BACKGROUND = "connection";
	private Context context;
	private IBackendReciver IBR;
	/**
	 * Static, so the last id passed to a synchronize method is the one every instance's callbacks
	 * use, including a registration reply that arrives later.
	 */
	private static int backendId;
	private static final String TAG = "ComBackend";
	
	public ComBackend(IBackendReciver IBR, Context context) {
		this.IBR = IBR;
		this.context = context;
	}
	
	/*
	 * @desc Fonction permettant d'envoyer le token, le mail et l'identifiant d'enregistrement au serveur
	 */
	public void sendRegistrationDataToBackend(final String token, final String mail, final String registrationId) {
		// doInBackground does the network call off the UI thread; onPostExecute then runs on the
		// UI thread, so IBR.response is called there.
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Stays empty when the request fails, and onPostExecute treats an empty string as
				// no reply.
				String response = "";
				DefaultHttpClient httpClient = new CustomHttpClient().getHttpClient();
				HttpPost httppost = new HttpPost(webserviceURI);
				
				try {
					httppost.setEntity(new UrlEncodedFormEntity(getNameValuePairs(token, mail, registrationId)));
					// BasicResponseHandler returns the body for a 2xx status and throws an
					// HttpResponseException, a ClientProtocolException, for 300 and above, so
					// error statuses end in the catch below.
					response = httpClient.execute(httppost, new BasicResponseHandler());
					Log.i(TAG, response);
					Log.d(TAG, "regId sent to back");
				} catch (ClientProtocolException e) {
					Log.e("HTTP","Error in http connection "+e.toString());
				} catch (IOException e) {
					Log.e("HTTP","Error in http connection "+e.toString());
				}
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				if (!response.isEmpty()) {
					ParseJSONResponse pj = new ParseJSONResponse(context);
					// The parser starts from the static id; setJSON replaces it when the reply has
					// a "user" object with an "id", so getBackendId below returns the server's
					// value in that case.
					pj.setBackendId(backendId);
					try {
						pj.setJSON(response);
						Log.i(TAG, "ok");
						BackendResponse br = new BackendResponse();
						br.setServerUserId(pj.getBackendId());
						// Success is reported only after the reply parsed; on a JSONException the
						// receiver is not called at all.
						br.setSuccess(true);
						IBR.response(br);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			
		}.execute(null, null, null);
	}

	/*
	 * @desc
	 * NameValuePairs nécessaires pour faire la requête d'enregistrement :
	 * token, mail, regId et action register.
	 */
	private ArrayList<NameValuePair> getNameValuePairs(String token, String mail, String registrationId) {
		// The pairs become the form body in this order, with "action" fixed to "register".
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("mail", mail));
		nameValuePairs.add(new BasicNameValuePair("regId", registrationId));
		nameValuePairs.add(new BasicNameValuePair("action", "register"));
		return nameValuePairs;
	}
	
	/**
	 * The type must be one of the literals "Task" or "Connection" passed by the two public
	 * methods; the == tests match those literals by identity.
	 */
	private void synchronize(final String token, final String mail, final String type) {
		DataBase db = DataBase.getInstance(context);
		SynchronizationStatus s = SynchronizationStatus.waiting;
		Cursor c = null;
		if (type == "Connection") {
			c = db.getConnectionsBySynchronizationStatus(s);
		}else if (type == "Task") {
			c = db.getTasksBySynchronizationStatus(s);
		}
		// Entities are copied out on the calling thread so the cursor can be closed before the
		// background task starts.
		Entity[] dataArray = getCursorArray(c, type);
		c.close();
		// With an empty token or mail nothing is sent and the rows keep their waiting status for a
		// later call.
		if (!token.isEmpty() && !mail.isEmpty()) {
			new AsyncTask<Entity, Void, String>(){
				@Override
				protected String doInBackground(Entity... entities) {
					JSONArray list;
					String s;
					if (type == "Connection") {
						list = getJSONArrayForConnection(entities);
						s = sendDataToBackground(list, token, mail, ACTION_SEND_CONNECTION_TO_BACKGROUND);
					}else if (type == "Task") {
						list = getJSONArrayForTask(entities);
						s = sendDataToBackground(list, token, mail, ACTION_SEND_TASK_TO_BACKGROUND);
					}else {
						// An unknown type yields an empty reply, which onPostExecute ignores.
						s = new String();
					}
					return s;
				}
				
				@Override
				protected void onPostExecute(String response) {
					if (!response.isEmpty()) {
						ParseJSONResponse pj = new ParseJSONResponse(context);
						pj.setBackendId(backendId);
						// Both lists are flagged because one reply may carry task and connection
						// data alike; the flags are set before parsing, so a JSONException still
						// leaves them set.
						TasksMainActivity.dirty = true;
						ConnectionsMainActivity.dirty = true;
						try {
							pj.setJSON(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				
			}.execute(dataArray);
		}
	}
	
	/**
	 * The id is stored before synchronize starts so the reply is parsed with it.
	 */
	public void synchronizeTasks(String token, String mail, int backendId) {
		ComBackend.backendId = backendId;
		synchronize(token, mail, "Task");
	}
	
	public void synchronizeConnections(String token, String mail, int backendId) {
		ComBackend.backendId = backendId;
		synchronize(token, mail, "Connection");
	}
	
	/**
	 * Each task becomes a JSONObject whose string form is put in the array, so the array holds
	 * strings, e.g. one task gives ["{\"mobileId\":\"3\",\"serverId\":\"41\",...}"]; every
	 * non-text field is converted with String.valueOf.
	 */
	private JSONArray getJSONArrayForTask(Entity ...tasks) {
		JSONArray list = new JSONArray();
		for (Entity myTask : tasks) {
			Map<String, String> obj = new LinkedHashMap<String, String>();
			obj.put("mobileId", String.valueOf(myTask.getPk()));
			obj.put("serverId", String.valueOf(myTask.getFk()));
			obj.put("name", myTask.getName());
			obj.put("desc", myTask.getDesc());
			obj.put("deadline", String.valueOf(myTask.getDeadline()));
			obj.put("deadlineTime", String.valueOf(myTask.getDeadlineTime()));
			obj.put("maker", String.valueOf(myTask.getMaker()));
			obj.put("owner", String.valueOf(myTask.getOwner()));
			obj.put("status", String.valueOf(myTask.getStatus()));
			obj.put("finished", String.valueOf(myTask.getFinished()));
			obj.put("deleted", String.valueOf(myTask.getDeleted()));
			list.put(new JSONObject(obj).toString());
		}
		return list;
	}
	
	/**
	 * Same encoding as for tasks, with the connection's mail and sentByCurrentUser fields in place
	 * of the task fields.
	 */
	private JSONArray getJSONArrayForConnection(Entity ...connections) {
		JSONArray list = new JSONArray();
		for (Entity myConnection : connections) {
			Map<String, String> obj = new LinkedHashMap<String, String>();
			obj.put("mobileId", String.valueOf(myConnection.getPk()));
			obj.put("serverId", String.valueOf(myConnection.getFk()));
			obj.put("name", myConnection.getName());
			obj.put("mail", myConnection.getMail());
			obj.put("status", String.valueOf(myConnection.getStatus()));
			obj.put("sentByCurrentUser", String.valueOf(myConnection.getSentByCurrentUser()));
			list.put(new JSONObject(obj).toString());
		}
		return list;
	}
	
	/**
	 * The array is sized from the cursor count and filled by walking the cursor from its first
	 * row; className tells the factory which Entity subtype to build from each row.
	 */
	private Entity[] getCursorArray(Cursor c, String className) {
		int arrayCount = c.getCount();
		Entity[] entityArray = new Entity[arrayCount];
		EntityFactory factory = new EntityFactory();
		int i = 0;
        if (c != null && arrayCount > 0){
            if (c.moveToFirst()) {
                do {
                	entityArray[i] = factory.getEntity(className, c);
                	i++;
                } while(c.moveToNext());
            }
        }
		return entityArray;
	}

	
	/**
	 * Runs on the background thread of synchronize. It posts the token, mail, JSON text and action
	 * as UTF-8 form fields and returns the body, or an empty string on a failed request.
	 */
	private String sendDataToBackground(JSONArray list, String token, String mail, String action) {
		String response = "";
		String myJSONString = list.toString();
		DefaultHttpClient httpClient = new CustomHttpClient().getHttpClient();
		HttpPost httppost = new HttpPost(webserviceURI);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("mail", mail));
		nameValuePairs.add(new BasicNameValuePair("data", myJSONString));
		nameValuePairs.add(new BasicNameValuePair("action", action));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			response = httpClient.execute(httppost, responseHandler);
			Log.i(TAG, response);
		} catch (ClientProtocolException e) {
			Log.e("HTTP","Error in http connection "+e.toString());
		} catch (IOException e) {
			Log.e("HTTP","Error in http connection "+e.toString());
		}
		return response;

	}
	
	
}
