/*
 * Binds Task objects to rows of the list_item_task layout for both task list fragments, caching
 * each row's child views in a ViewHolder. getView fills in the name, a colored deadline, a made-by
 * or made-for line and the description. It strikes through finished titles and shows a warning
 * icon for overdue unfinished tasks. The row checkbox toggles a task's finished state and saves it
 * through Task.update with a waiting synchronization status. Item ids are task primary keys, which
 * the fragments pass on when a row is tapped.
 */
package com.nortaZo.tasker.TaskFragment;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Task;

import java.util.ArrayList;
import java.util.Calendar;

public class TasksCustomListAdapter extends ArrayAdapter<Task>
{
        private final String TAG = "CustomListAdapter2";
        /**
         * The fragment's own list, read directly by getCount, getItem and getView, so changes the
         * fragment makes to it appear after notifyDataSetChanged.
         */
        private ArrayList<Task> data;
        private Context context;


        public TasksCustomListAdapter(Context context, int textViewResourceId, ArrayList<Task> data) {
                super(context, textViewResourceId,  data);
                this.data = data;
                this.context = context;
        }

        @Override
        public int getCount()
        {
                return data.size();
        }

        @Override
        public Task getItem(int position)
        {
                return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
                // Returning the primary key makes ListView report it as the item id in click
                // callbacks instead of the row position.
                return data.get(position).getPk();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
                // A row is inflated only when no recycled view is offered, so the checkbox
                // listener is attached once per inflated row and is reused for every task that row
                // shows later.
                if(convertView == null)
                {
                        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.list_item_task, null);

                        final ViewHolder viewHolder = new ViewHolder();
                        viewHolder.title = (TextView)convertView.findViewById(R.id.textView_item_task_name);
                        viewHolder.deadline = (TextView)convertView.findViewById(R.id.textView_item_task_deadline);
                        viewHolder.person = (TextView)convertView.findViewById(R.id.textView_item_task_person);
                        viewHolder.desc = (TextView)convertView.findViewById(R.id.textView_item_task_desc);
                        viewHolder.warningImage = (ImageView)convertView.findViewById(R.id.imageView_item_task_warning);
                        viewHolder.checkbox = (CheckBox)convertView.findViewById(R.id.check);


                        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // The task comes from the checkbox tag, not from a
                                        // position, because this listener was created for whatever
                                        // position first inflated the row; getView updates the tag
                                        // each time the row is bound.
                                        Task element = (Task) viewHolder.checkbox.getTag();
                                        // setChecked in getView also fires this listener; when the
                                        // box already matches the task's finished flag nothing is
                                        // saved, so binding a row does not call update.
                                        if (element.getFinished()!= buttonView.isChecked())
                                        {
                                                element.setFinished(buttonView.isChecked());
                                                // Unchecking a task also clears its hidden flag.
                                                if(!buttonView.isChecked())
                                                {
                                                        element.setHidden(false);
                                                }
                                                // The status is set to waiting before
                                                // update(context) is called, so that call receives
                                                // the changed status along with the new finished
                                                // flag.
                                                element.setSynchronizationStatus(SynchronizationStatus.waiting.status);
                                                element.update(context);
                                                Log.i(TAG,"checked");
                                        }
                                        formatText(viewHolder.title, element.getFinished());

                                }
                        });


                        convertView.setTag(viewHolder);
                        // The tag must point at this position's task before setChecked runs below,
                        // or the listener would compare against a different task.
                        viewHolder.checkbox.setTag(data.get(position));


                }
                else
                {
                        ((ViewHolder)convertView.getTag()).checkbox.setTag(data.get(position));
                }

                ViewHolder holder = (ViewHolder)convertView.getTag();
                // Every field below is set in both branches of its check, because a recycled row
                // still shows text from the task it displayed before.
                holder.title.setText(data.get(position).getName());

                // deadline
                if(!data.get(position).getDate().isEmpty())
                {
                        // Builds an HTML snippet with the label plain and the date and time inside
                        // a font tag using the main color resource; Html.fromHtml turns it into
                        // styled text.
                        String deadlineText = context.getResources().getString(R.string.deadline) + ": <font color="+context.getResources().getColor(R.color.main_color)+">" +data.get(position).getDate() +" "+data.get(position).getTime()+"</font>";
                        holder.deadline.setText(Html.fromHtml(deadlineText));
                }
                else
                {
                        holder.deadline.setText("");
                }
                // made by
                if(data.get(position).getMaker() != 0)
                {
                        // A nonzero maker takes precedence and gets the made_by label; only when
                        // the maker is 0 is a nonzero owner shown with made_for, and with both 0
                        // the line is blank.
                        String makerText = context.getResources().getString(R.string.made_by)+ ": <font color="+context.getResources().getColor(R.color.main_color)+">" + data.get(position).getConnection().getName()+"</font>";
                        holder.person.setText(Html.fromHtml(makerText));
                }
                else if(data.get(position).getOwner()!= 0)
                {
                        String makerText = context.getResources().getString(R.string.made_for)+ ": <font color="+context.getResources().getColor(R.color.main_color)+">" +data.get(position).getConnection().getName()+"</font>";
                        holder.person.setText(Html.fromHtml(makerText));
                }
                else { holder.person.setText(""); }


                // Runs after the tag update above, so a listener call triggered here sees this
                // task, finds its flag already equal, and saves nothing.
                holder.checkbox.setChecked(isFinished(position));
                formatText(holder.title, isFinished(position));
                if(!data.get(position).getDesc().isEmpty())
                {
                        // Here the label is the colored part and the description text follows
                        // after a break tag.
                        String descText = "<font color="+context.getResources().getColor(R.color.main_color) + ">" +context.getResources().getString(R.string.description)+":" + "</font> </br>" + data.get(position).getDesc();
                        holder.desc.setText(Html.fromHtml(descText));
                }
                else
                {
                        holder.desc.setText("");
                }
                // warning icon
                if(isDelayed(position) && hasDeadline(position) && !isFinished(position))
                {
                        // Needs all three checks: a deadline of 0 counts as already passed in
                        // isDelayed, so hasDeadline keeps tasks without a deadline from showing
                        // the icon; INVISIBLE keeps the icon's layout space.
                        holder.warningImage.setVisibility(View.VISIBLE);
                }
                else
                {
                        holder.warningImage.setVisibility(View.INVISIBLE);
                }

                return  convertView;
        }
        /**
         * Compares the current time in milliseconds with the deadline times 1000, so a deadline of
         * 60 becomes 60,000 ms and any later current time counts as delayed.
         */
        private boolean isDelayed(int position)
        {
                Calendar cal = Calendar.getInstance();
                // The deadline is stored in seconds.
                return cal.getTimeInMillis() > (data.get(position).getDeadline() * 1000);
        }
        private boolean isFinished(int position)
        {
                return data.get(position).getFinished();
        }
        private boolean hasDeadline(int position)
        {
                return data.get(position).getDeadline() != 0;
        }

        /**
         * Sets or clears only the strike-through bit, keeping whatever other paint flags the view
         * already has.
         */
        private void formatText(TextView view, Boolean status)
        {
                if(status)
                {
                        view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else
                {
                        view.setPaintFlags(view.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                }
        }


        /**
         * Holds a row's child views so getView need not look them up on every bind; the checkbox's
         * tag carries the Task currently bound to the row.
         */
        private class ViewHolder
        {
                TextView title;
                TextView deadline;
                TextView person;
                TextView desc;
                ImageView warningImage;
                protected CheckBox checkbox;
        }
}
