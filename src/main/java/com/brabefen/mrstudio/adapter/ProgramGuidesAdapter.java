/*
 * Shows program guide rows with name and start time, marking started programs as live and giving
 * the rest a booking button. Tapping that button opens login when no user is signed in; otherwise
 * it sends a BookProgram request, which on success marks the program ordered and redraws the list.
 * Unordered rows also start one HasProgramBookedRequest per position to find out whether the user
 * already booked that program. Requests in flight are held in reserveTasks and subscribeTasks, so
 * clear(), which setPrograms calls first, can cancel them.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.DateParser;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.activity.LoginActivity;
import com.brabefen.mrstudio.api2.BookProgram;
import com.brabefen.mrstudio.api2.HasProgramBookedRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;

import java.util.ArrayList;
import java.util.Date;

/**
 * 媒资列表适配器
 */
public class ProgramGuidesAdapter extends BaseAdapter {
	private ArrayList<Program> programs = new ArrayList<Program>();
	/**
	 * Booking requests still running; each removes itself on a result or an error.
	 */
	private ArrayList<BookProgram> reserveTasks = new ArrayList<BookProgram>();
	/**
	 * Booking-status queries keyed by list position, so each position is queried at most once
	 * until clear() empties this.
	 */
	private SparseArray<HasProgramBookedRequest> subscribeTasks = new SparseArray<HasProgramBookedRequest>();
	private Context context;
	
	public ProgramGuidesAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Program program = programs.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_program_guides_item, null);
		}
		
		TextView nameView = (TextView)convertView.findViewById(R.id.tv_name);
		TextView timeView = (TextView)convertView.findViewById(R.id.tv_time);
		final TextView flagView = (TextView)convertView.findViewById(R.id.tv_flag);
		ImageView liveView = (ImageView)convertView.findViewById(R.id.iv_live);
		
		nameView.setText(program.getProgramName());
		timeView.setText(program.getStartTime());
		
		// This is a string comparison, so it follows time order only when startTime has the same
		// fixed-width format that DateParser.formatDateTime produces. A null start time counts as already
		// started.
		String startTime = program.getStartTime();
		if (startTime != null) {
			String currentTime = DateParser.formatDateTime(new Date());
			if (currentTime.compareTo(startTime) >= 0) {
				liveView.setVisibility(View.VISIBLE);
				flagView.setVisibility(View.GONE);
			} else {
				flagView.setVisibility(View.VISIBLE);
				liveView.setVisibility(View.GONE);
			}
		} else {
			liveView.setVisibility(View.VISIBLE);
			flagView.setVisibility(View.GONE);
		}
		
		// Clearing the listener matters because a recycled row may still hold the booking listener
		// from an unordered program.
		if (program.isOrder()) {//已预约
			flagView.setText("已预约");
			flagView.setTextColor(Color.GRAY);
			flagView.setOnClickListener(null);
		} else {
			flagView.setText("预约");
			flagView.setTextColor(Color.BLACK);
			//预约事件处理
			flagView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = User.getCurrent();
					if (user == null) {//未登录状态需要进行登录
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						BookProgram reserveTask = new BookProgram(user.getUserId(), program.getProgramId(), "1") {
							
							@Override
							protected void onResult(boolean succeed) {
								reserveTasks.remove(this);
								if (succeed) {
									notifyDataSetChanged();
									program.setOrder(true);
								} else {
									ToastHelper.showMessage("预约失败");
								}
							}
							
							@Override
							protected void onError(String error) {
								reserveTasks.remove(this);
								ToastHelper.showMessage("网络大概在神秘旅途中迷失了方向…");
							}

							@Override
							protected void onLoginExpired() {
								BaseApplication.getInstance().logout();
							}
						};
						reserveTask.execute();
						// Tracked after starting so clear() can cancel it; the callbacks remove it
						// again when it finishes.
						reserveTasks.add(reserveTask);
					}
				}
			});
			
			//查询节目预约状态
			HasProgramBookedRequest task = subscribeTasks.get(position);
			// Runs only for unordered rows with a signed-in user. A positive answer sets the order
			// flag and redraws, after which this row takes the ordered branch.
			if (task == null) {
				User user = User.getCurrent();
				if (user != null) {
					task = new HasProgramBookedRequest(user.getUserId(), program.getProgramId()) {
						
						@Override
						protected void onError(String error) {
						}
						
						@Override
						protected void onBookedResult(boolean isBooked) {
							if (isBooked) {
								program.setOrder(true);
								notifyDataSetChanged();
							}
						}
					};
					task.execute();
					subscribeTasks.put(position, task);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Pending requests are cancelled before the data is swapped, so their callbacks cannot flag
	 * programs in the new list. No redraw is requested here.
	 */
	public void setPrograms(ArrayList<Program> programs) {
		clear();
		this.programs.clear();
		if (programs != null) {
			this.programs.addAll(programs);
		}
	}
	
	public void clear() {
		for (int i = 0; i < reserveTasks.size(); i++) {
			BookProgram task = reserveTasks.get(i);
			task.cancel();
		}
		reserveTasks.clear();
		for (int i = 0; i < subscribeTasks.size(); i++) {
			// Fetches by key via keyAt because SparseArray is indexed by position key, not by loop
			// index.
			int key = subscribeTasks.keyAt(i);
			HasProgramBookedRequest task = subscribeTasks.get(key);
			if(task != null){
				task.cancel();
			}
		}
		subscribeTasks.clear();
	}
}
