/*
 * Lists the programs in the viewing history and opens one when its row is tapped. The history is a
 * JSON array in the private preferences file "history", stored under the current user's id, or
 * under "programs" when nobody is logged in. loadHistory() parses that array into Program objects
 * for the adapter. removeHistory() rewrites the array without one id and reloads. A tap on a
 * type-1 program opens its detail page. Any other type first writes the room, host and program ids
 * into LiveRoomState and then opens the live activity. The list is reloaded on creation, on resume
 * while visible and through refresh() or refreshHistory().
 */
package com.brabefen.mrstudio.activity2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.ProgramPosterAdapter;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * HistoryFragment
 */
public class HistoryFragment extends BaseFragment {

	private View rootView = null;
	private ProgramPosterAdapter historyAdapter;

	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_history, container, false);
		initList();
		return rootView;
	}

	/**
	 * initList
	 */
	private void initList() {
		ListView historyList = (ListView) rootView.findViewById(R.id.lv_history);
		historyAdapter = new ProgramPosterAdapter(getActivity());
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// This plain ListView has no extra top row, so the position maps directly to the
				// adapter item.
				Program program = (Program) historyAdapter.getItem(position);
				Intent playIntent = null;
				if (program.getType() == 1) {
					playIntent = new Intent(getActivity(), ProgramDetailActivity.class);
					playIntent.putExtra("programId", program.getProgramId());
				} else {
					playIntent = new Intent(getActivity(), HostLiveActivity.class);
					// The live room details are written into the UserSession and LiveRoomState
					// singletons before the activity starts, so HostLiveActivity can read them
					// when it opens.
					UserSession.getInstance().setCreateRoom(false);
					UserSession.getInstance().setIdStatus(0);
					LiveRoomState.setRoomNum(program.getLiveRoomId());
					LiveRoomState.setHostId(program.getHostId());
					LiveRoomState.setProgramId(program.getProgramId());
					playIntent.putExtra("program", program);
				}
				startActivity(playIntent);
			}
		});
		loadHistory();
	}

	/**
	 * 
	 * removeHistory
	 */
	private void removeHistory(String programId) {
		try {
			User role = User.getCurrent();
			String key = null;
			// The key rule must match loadHistory(), or removal would edit a different list from
			// the one shown.
			if (role == null) {
				key = "programs";
			} else {
				key = role.getUserId();
			}
			SharedPreferences sp = getActivity().getSharedPreferences("history", Context.MODE_PRIVATE);
			String programsStr = sp.getString(key, null);
			if (programsStr != null) {
				JSONArray ja = new JSONArray(programsStr);
				JSONArray newArray = new JSONArray();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// Keeps every entry whose "id" differs, so duplicates are all removed: ids [a,
					// b, a] minus a leaves [b]. An entry without "id" throws, and the catch below
					// then leaves the stored array unchanged.
					if (!jo.getString("id").equals(programId)) {
						newArray.put(jo);
					}
				}
				Editor e = sp.edit();
				e.putString(key, newArray.toString());
				// commit() writes synchronously, so the reload that follows reads the new array.
				e.commit();
				loadHistory();
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * loadHistory
	 */
	private void loadHistory() {
		try {
			User role = User.getCurrent();
			String key = null;
			if (role == null) {
				key = "programs";
			} else {
				key = role.getUserId();
			}
			SharedPreferences sp = getActivity().getSharedPreferences("history", Context.MODE_PRIVATE);
			String programsStr = sp.getString(key, null);
			// With no stored string the list is cleared and a toast is shown. A stored "[]" gives
			// an empty list with no toast.
			if (programsStr != null) {
				JSONArray ja = new JSONArray(programsStr);
				ArrayList<Program> programs = new ArrayList<Program>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Program program = new Program();
					program.fromJson(jo);
					programs.add(program);
				}
				// The adapter is updated only after every entry has parsed, so a malformed entry
				// leaves the previous list in place.
				historyAdapter.setPrograms(programs);
			} else {
				historyAdapter.setPrograms(null);
				ToastHelper.showMessage("暂无历史记录");
			}
			historyAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshHistory() {
		loadHistory();
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// isVisible() is false while the fragment is hidden, so hidden tabs skip the reload until
		// refresh() is called.
		if (isVisible()) {
			loadHistory();
		}
	}

	@Override
	public void onDestroy() {
		if (historyAdapter != null) {
			// Frees the adapter's poster images before the fragment is destroyed.
			historyAdapter.recycleImages();
		}
		super.onDestroy();
	}

	@Override
	public void refresh() {
		loadHistory();
	}
}
