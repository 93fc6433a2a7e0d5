/*
 * Reads a web service JSON reply and applies it to the local database. setJSON reads the user id,
 * then the connection nodes, then the task nodes, then the user id again; each node is optional,
 * and one that is missing or malformed is skipped by its catch block. "Confirm" arrays attach the
 * server id to rows this device sent, found by their mobile id, and mark them as synchronized.
 * "New data" arrays insert or update rows, tasks looked up by server id and connections by mail,
 * and mark them finished. backendId, seeded by the caller or read from the reply, lets the current
 * user's server id be stored as 0 in a task's owner and maker.
 */
package com.nortaZo.tasker.controller.communication;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nortaZo.tasker.controller.alarmService.AlarmTaskHelper;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.model.entity.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @desc
 * Reçoit un JSON, le parse et met à jour la base de données.
 */
public class ParseJSONResponse {
	/**
	 * The "...Data" arrays acknowledge rows sent from this device, and the "...NewData" arrays
	 * carry rows coming from the server.
	 */
	private static final String WEBSERVICE_TASK_CONFIRM_NODE = "taskData";
	private static final String WEBSERVICE_TASK_NEW_DATA_NODE = "taskNewData";
	private static final String WEBSERVICE_CONECTION_CONFIRM_NODE = "connectionData";
	private static final String WEBSERVICE_CONECTION_NEW_DATA_NODE = "connectionNewData";
	private static final String WEBSERVICE_USER_NODE = "user";
	private DataBase db;
	private Context context;
	private static final String TAG = "ParseJSONResponse";
	/**
	 * Kept as a field because the task and connection parsers read it instead of their parameter.
	 */
	private JSONObject responseJSON;
	private int backendId;
	
	public ParseJSONResponse(Context context) {
		this.context = context;
		db = DataBase.getInstance(context);
	}
	
	public void setJSON(String JSONString) throws JSONException {
		// Only a malformed top-level string throws from here; errors inside the nodes are
		// swallowed by the parse methods.
		responseJSON = new JSONObject(JSONString);
		parseUser(responseJSON);
		parseConnectionResponse(responseJSON);
		parseTaskResponse(responseJSON);
		parseUser(responseJSON);
	}
	
	private void parseUser(JSONObject response) {

		try {
			// A missing "user" object or "id" leaves backendId at the caller's value.
			setBackendId(response.getJSONObject(WEBSERVICE_USER_NODE).getInt("id"));
		} catch (Exception e) {}
	}
	
	private void parseTaskResponse(JSONObject response) {
		try {
			// If an entry fails midway, the remaining entries of that array are skipped, while
			// those already written stay updated.
			parseServerResponseToOurTasks(responseJSON.getJSONArray(WEBSERVICE_TASK_CONFIRM_NODE));
		} catch (Exception e) {}
		try {
			parserServerResponseWithNewTasks(responseJSON.getJSONArray(WEBSERVICE_TASK_NEW_DATA_NODE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseServerResponseToOurTasks(JSONArray array) throws JSONException {
		SynchronizationStatus s = SynchronizationStatus.finished;
		for (int i = 0; i < array.length(); i++) {
			// E.g. {"mobileId":3,"serverId":41,...} gives local task 3 the server id 41 and status
			// finished.
			Integer pk = array.getJSONObject(i).getInt("mobileId");
			Integer fk = array.getJSONObject(i).getInt("serverId");
			// "actionMade" is read here, so an entry lacking it throws before its row is updated.
			Log.i(TAG, array.getJSONObject(i).getString("mobileId") + " " + array.getJSONObject(i).getString("serverId") + " " + array.getJSONObject(i).getString("actionMade"));
			db.setTaskSynchronizationStatus(pk, fk, s);
		}
		Log.i("JSON", responseJSON.toString());

	}
	
	private void parserServerResponseWithNewTasks(JSONArray array) throws JSONException  {
		for (int i = 0; i < array.length(); i++) {
			Task task;
			Integer fk = array.getJSONObject(i).getInt("serverId");
			boolean newTask = false;
			// Looking the task up by server id decides between update and insert.
			Cursor c = db.getTaskByFk(fk);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				task = new Task(c);
			}else {
				task = new Task();
				newTask = true;
			}
			c.close();
			
			task.setFk(fk);
			task.setName(array.getJSONObject(i).getString("name"));
			task.setDesc(array.getJSONObject(i).getString("desc"));
			task.setDeadline(array.getJSONObject(i).getLong("deadline"));
			task.setDeadlineTime((array.getJSONObject(i).getInt("deadlineTime") == 0) ? false : true);
			// With backendId 7, an ownerId of 7 is stored as 0, which stands for the current user,
			// while an ownerId of 9 stays 9; the maker is handled the same way.
			task.setOwner((array.getJSONObject(i).getInt("ownerId") == backendId) ? 0 : array.getJSONObject(i).getInt("ownerId"));
			task.setMaker((array.getJSONObject(i).getInt("makerId") == backendId) ? 0 : array.getJSONObject(i).getInt("makerId"));
			task.setStatus(array.getJSONObject(i).getInt("status"));
			task.setFinished((array.getJSONObject(i).getInt("finished") == 0) ? false : true);
			// Marked finished so the task is not picked up again as waiting and sent back.
			task.setSynchronizationStatus(SynchronizationStatus.finished.status);
			task.setDeleted((array.getJSONObject(i).getInt("deleted") == 0) ? false : true);
			if (newTask) {
				task.insert(context);
			}else {
				task.update(context);
			}
			// The alarm is rebuilt from the new deadline. cancel then start replaces any alarm
			// already set for the task.
			new AlarmTaskHelper(context, task).cancel();
			new AlarmTaskHelper(context, task).start();
		}
		Log.i("JSON", responseJSON.toString());
	}
	
	private void parseConnectionResponse(JSONObject response) {
		try {
			parserServerResponseToOurConnections(responseJSON.getJSONArray(WEBSERVICE_CONECTION_CONFIRM_NODE));
		} catch (Exception e) {}
		try {
			parserServerResponseWithNewConnections(responseJSON.getJSONArray(WEBSERVICE_CONECTION_NEW_DATA_NODE));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same confirmation as for tasks; here "serverId" is passed as the remote user of the
	 * connection.
	 */
	private void parserServerResponseToOurConnections(JSONArray array) throws JSONException {
		SynchronizationStatus s = SynchronizationStatus.finished;
		for (int i = 0; i < array.length(); i++) {
			Integer pk = array.getJSONObject(i).getInt("mobileId");
			Integer remoteUser = array.getJSONObject(i).getInt("serverId");
			Log.i("ParseJSONResponse1", array.getJSONObject(i).getString("mobileId") + " " + array.getJSONObject(i).getString("serverId") + " " + array.getJSONObject(i).getString("actionMade"));
			db.setConnectionSynchronizationStatus(pk, remoteUser, s);
		}
	}
	
	private void parserServerResponseWithNewConnections(JSONArray array) throws JSONException  {
		for (int i = 0; i < array.length(); i++) {
			Connection connection;
			Integer fk = array.getJSONObject(i).getInt("serverId");
			// A "type" of 0 means false and any other value means true.
			Boolean sentByCurrentUser = array.getJSONObject(i).getInt("type") == 0 ? false : true;
			String mail = array.getJSONObject(i).getString("mail");
			ConnectionStatus connectionStatus = setConnectionStatusValue(array.getJSONObject(i).getInt("status"));
			connectionStatus.status = array.getJSONObject(i).getInt("status");
			// Connections are matched by mail, not by server id.
			Cursor c = db.getConnectionByMail(mail);
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					connection = new Connection(c);
				}else {
					connection = null;
				}
			}else {
				connection = new Connection();
			}
			c.close();
			connection.setFk(fk);
			connection.setMail(mail);
			connection.setSentByCurrentUser(sentByCurrentUser);
			connection.setSynchronizationStatus(SynchronizationStatus.finished);
			connection.setStatus(connectionStatus);
			// A pk of -1 selects insert; any other pk updates the stored row.
			if (connection.getPk() == -1) {
				connection.insert(context);
			}else {
				connection.update(context);
			}
		}
	}
	
	/**
	 * Codes 0 to 3 map to the four statuses; any other code, e.g. 5, falls back to waiting.
	 */
	private ConnectionStatus setConnectionStatusValue(int val) {
		ConnectionStatus connectionStatus;
		switch (val) {
			case 0:
				connectionStatus = ConnectionStatus.waiting;
				break;
			case 1:
				connectionStatus = ConnectionStatus.accepted;
				break;
			case 2:
				connectionStatus = ConnectionStatus.rejected;
				break;
			case 3:
				connectionStatus = ConnectionStatus.revoked;
				break;
	
			default:
				connectionStatus = ConnectionStatus.waiting;
				break;
		}
		return connectionStatus;
	}

	/**
	 * Returns the caller's value unless the reply's "user" object supplied an id.
	 */
	public int getBackendId() {
		return backendId;
	}

	public void setBackendId(int backendId) {
		this.backendId = backendId;
	}
}
