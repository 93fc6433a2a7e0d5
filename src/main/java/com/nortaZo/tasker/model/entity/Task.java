/*
 * Represents one task in memory and moves it between three forms: a database row, read from a
 * cursor in getTask and written by insert or update through the DataBase singleton; a Parcel,
 * written by writeToParcel and read back by the Parcel constructor; and date and time strings. The
 * deadline is kept as Unix seconds. setDeadline derives it from the date and time strings, and
 * setDeadlineDataFromDb rebuilds those strings from stored seconds. Flags become 0/1 integers for
 * the database and a four-element boolean array for parcels.
 */
package com.nortaZo.tasker.model.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.DataBaseTasks;
import com.nortaZo.tasker.model.SynchronizationStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Task extends Entity implements Parcelable {

	private static final String TAG = Task.class.getName();
	
	private Integer fk=-1;
	private long pk;
	private String name="",desc="";
	/**
	 * Zero means no deadline: setDeadline assigns 0 when date is empty, and setDeadlineDataFromDb
	 * only rebuilds date and time when the value is above 0.
	 */
	private Long deadline=(long) 0;//in unix time
	private Boolean deadlineTime=false,//0-without time,1-with time
					finished=false,
					hidden=false,
					deleted=false;
	private Integer maker=0,
					owner=0,
					status=0;
	private Integer synchronizationStatus=0;
	/**
	 * Strings in yyyy-MM-dd and HH:mm form; setDeadline parses them into deadline, and
	 * setDeadlineDataFromDb writes them back from it.
	 */
	private String date="",time="";
	
	/**
	 * Not passed to the database or written to the parcel, so it is lost when a task is reloaded
	 * or unparceled.
	 */
	private Connection connection;

	public Task(Cursor c) {
		getTask(c);
	}

	public Task() {

	}

	public Task(Integer pk) {
		this.pk = pk;
		this.finished = false;
	}

	public Task(String name) {
		this.name = name;
		this.finished = false;
	}

	/**
	 * date and time must be non-null, since setDeadline calls isEmpty on them; a maker or owner of
	 * -1 is stored as 0.
	 */
	public Task(Integer pk, String name, String desc, String date, String time,
			Integer maker, Integer owner, Integer status, Boolean finished,
			Boolean hidden, Boolean deleted) {
		this.pk = pk;
		this.name = name;
		this.desc = desc;
		this.date = date;
		this.time = time;
		this.finished=finished;
		this.hidden=hidden;
		this.deleted=deleted;
		setDeadline();
		setMaker(maker);
		setOwner(owner);
		setStatus(status);
	}
	
	public Task(Integer pk, String name, String desc, String date, String time,
			Integer maker, Integer owner, Integer status, Boolean finished) {
		this.pk = pk;
		this.name = name;
		this.desc = desc;
		this.date = date;
		this.time = time;
		this.finished=finished;
		this.hidden=false;
		this.deleted=false;
		setDeadline();
		setMaker(maker);
		setOwner(owner);
		setStatus(status);
	}

	//Constructor for Parcels.
	public Task(Parcel p) {
		this.pk = p.readLong();
		this.fk=p.readInt();
		this.name = p.readString();
		this.desc= p.readString();
		deadline= p.readLong();
		boolean[] myBooleanArr = new boolean[4];
		p.readBooleanArray(myBooleanArr);
		this.deadlineTime=myBooleanArr[0];
		this.finished=myBooleanArr[1];
		this.hidden=myBooleanArr[2];
		this.deleted=myBooleanArr[3];
		this.maker=p.readInt();
		this.owner=p.readInt();
		this.status=p.readInt();
		this.synchronizationStatus=p.readInt();
	}
	@Override
	public Boolean getDeadlineTime() {
		return deadlineTime;
	}
	public void setDeadlineTime(Boolean deadlineTime) {
		this.deadlineTime=deadlineTime;
	}
	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getFinished() {
		return this.finished;
	}

	public long getPk() {
		return this.pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	@Override
	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Marks the task as waiting for synchronization before writing it, converts the four flags to
	 * 0/1, and keeps the row id returned by insertTask as the new pk.
	 */
	public long insert(Context context) {
		DataBase db=DataBase.getInstance(context);
		this.synchronizationStatus=SynchronizationStatus.waiting.status;
		Integer i=deadlineTime ? 1:0;
		Integer isDone=finished ? 1 : 0;
		Integer isHidden=hidden ? 1 : 0;
		Integer isDeleted=deleted ? 1 : 0;
		this.pk=db.insertTask(this.fk,
				this.name,
				this.desc,
				this.deadline,
				i,
				getMaker(), 
				getOwner(),
				this.status,
				isDone,
				this.synchronizationStatus,
				isHidden,
				isDeleted);
		return this.pk;
		}
	/**
	 * Writes the row identified by pk, converting flags to 0/1 the same way as insert, but leaves
	 * synchronizationStatus unchanged.
	 */
	public void update(Context context) {
		DataBase db=DataBase.getInstance(context);
		Integer i=deadlineTime ? 1:0;
		Integer isDone=finished ? 1 : 0;
		Integer isHidden=hidden ? 1 : 0;
		Integer isDeleted=deleted ? 1 : 0;
		db.updateTask(this.pk,
				this.fk,
				this.name,
				this.desc,
				this.deadline,
				i,
				getMaker(), 
				getOwner(),
				this.status,
				isDone,
				this.synchronizationStatus,
				isHidden,
				isDeleted);
	}
	/**
	 * Reloads the fields from the row matching pk, using the activity's static context and casting
	 * pk to int; with no rows the fields stay unchanged.
	 */
	public void getTaskFromDb() {
		Cursor c;
		DataBase db=DataBase.getInstance(TasksMainActivity.context);
		c=db.getTasksByPk((int)this.pk);
        if( c !=null && c.getCount() > 0 ) {
            if(c.moveToFirst()){
            	getTask(c); 
            }
        }
        c.close();
	}

	/**
	 * An empty date gives a deadline of 0. Otherwise a missing time falls back to 23:59 with
	 * deadlineTime false, and the parsed milliseconds (default time zone) are divided by 1000. On
	 * a parse failure deadline keeps its old value, though deadlineTime has already changed.
	 */
	public void setDeadline() {
		String dTime="23:59";
		if (!date.isEmpty()) {
			this.deadlineTime = !time.isEmpty();
			if (this.deadlineTime) {
				dTime = time;
			}
			String str_date = date + " " + dTime;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = formatter.parse(str_date);
				this.deadline = date.getTime() / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		else 
			this.deadline=(long) 0;

	}

	@Override
	public Integer getMaker() {
		return maker;
	}

	/**
	 * A maker of -1 is stored as 0; any other value is stored unchanged.
	 */
	public void setMaker(Integer maker) {
		this.maker = maker;
		if(maker==-1)
			this.maker=0;
		else
			this.maker = maker;
	}

	@Override
	public Integer getOwner() {
		return owner;
	}

	public void setOwner(Integer owner) {
		owner = owner==-1 ? 0:owner;
		this.owner = owner;
	}

	@Override
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Copies one cursor row into the fields. deadlineTime must be set before
	 * setDeadlineDataFromDb, since that call decides from it whether to fill time.
	 */
	private void getTask(Cursor c){
		this.setPk(c.getInt(DataBaseTasks.PK_COLUMN));
		this.setFk(c.getInt(DataBaseTasks.FK_COLUMN));
		this.setName(c.getString(DataBaseTasks.NAME_COLUMN));
		this.setDesc(c.getString(DataBaseTasks.DESC_COLUMN));
		this.setStatus(c.getInt(DataBaseTasks.STATUS_COLUMN));
		this.setFinished(c.getInt(DataBaseTasks.FINISHED_COLUMN)==1 ? true:false);
		this.setMaker(c.getInt(DataBaseTasks.MAKER_COLUMN));
		this.setOwner(c.getInt(DataBaseTasks.OWNER_COLUMN));
		this.setDeadlineTime(c.getInt(DataBaseTasks.DEADLINE_TIME_COLUMN)==1 ? true:false);
		this.setDeadlineDataFromDb(c.getLong(DataBaseTasks.DEADLINE_COLUMN));
		this.setSynchronizationStatus(c.getInt(DataBaseTasks.SYNCHRONIZATION_STATUS_COLUMN));
		this.setHidden(c.getInt(DataBaseTasks.HIDDEN_COLUMN)==1 ? true:false);
		this.setDeleted(c.getInt(DataBaseTasks.DELETED_COLUMN)==1 ? true:false);
	}
	/**
	 * Stores the raw seconds and, when they are above 0, rebuilds date as yyyy-MM-dd in the
	 * default time zone; time is rebuilt as HH:mm only when deadlineTime is true, otherwise it
	 * keeps its previous value.
	 */
	public void setDeadlineDataFromDb(Long deadline) {
		this.deadline=deadline;
		if(deadline>0){
			Calendar mydate = Calendar.getInstance();
			mydate.setTimeInMillis(deadline*1000);
			// Calendar months start at 0, hence the +1: a January deadline yields month 01.
			this.setDate(mydate.get(Calendar.YEAR)+"-"+String.format("%02d",mydate.get(Calendar.MONTH)+1)+"-"+String.format("%02d",mydate.get(Calendar.DAY_OF_MONTH)));
			if(this.deadlineTime)
				this.setTime(String.format("%02d",mydate.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d",mydate.get(Calendar.MINUTE)));
		}
	}
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date=date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time=time;
	}
	public Integer getSynchronizationStatus() {
		return synchronizationStatus;
	}

	public void setSynchronizationStatus(Integer synchronizationStatus) {
		this.synchronizationStatus = synchronizationStatus;
	}

	public Long getDeadline() {
		return deadline;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public void setFinished(Boolean finished) {
		this.finished = finished;
	}

	public Integer getFk() {
		return fk;
	}

	public void setFk(Integer fk) {
		this.fk = fk;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	

	//For Parcelable interface.
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		public Task createFromParcel(Parcel p) {
			return new Task(p);
		}

		public Task[] newArray(int size) {
			return new Task[size];
		}
	};
	/**
	 * Must mirror the Parcel constructor's read order; the Integer and Boolean fields are unboxed
	 * here, so each must be non-null.
	 */
	public void writeToParcel(Parcel p, int flags) {
		Log.v(TAG, "writeToParcel..." + flags);
		p.writeLong(this.pk);
	    p.writeInt(this.fk);
	    p.writeString(this.name);
	    p.writeString(this.desc);
	    p.writeLong(this.deadline);
	    p.writeBooleanArray(new boolean[]{deadlineTime,finished,hidden,deleted});
		p.writeInt(this.maker);
		p.writeInt(this.owner);
		p.writeInt(this.status);
		p.writeInt(this.synchronizationStatus);

	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
}
