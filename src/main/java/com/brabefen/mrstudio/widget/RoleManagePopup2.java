/*
 * A bottom popup listing the live room's members, where each row offers promote or demote actions
 * chosen by the viewer's own role. The member list and the viewer's role come from the hosting
 * HostLiveActivity when the popup is built, so the activity must be of that type. Tapping an
 * action posts an adjustRole request, and a response code of 0 closes the popup. The popup is set
 * to null on dismiss, so the next show rebuilds it with the current member list and role.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.adapter.common.ItemViewHolder;
import com.brabefen.mrstudio.adapter.common.base.BaseListAdapter;
import com.brabefen.mrstudio.ilive.model.LiveMember;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleManagePopup2 {
    private LayoutInflater inflater = null;
    private PopupWindow popup;
    private Activity activity;

    public RoleManagePopup2(Activity acti) {
        activity = acti;
        inflater = LayoutInflater.from(activity);
    }

    public void show(View parent) {
        if (popup == null) {
            createPopup();
        }
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void createPopup() {
        // The role is read once here and fixed in the adapter for this popup's lifetime.
        int currentRole = getCurrentRole();
        View popupView = inflater.inflate(R.layout.popupwindow_role, null);
        RecyclerView managerView = (RecyclerView) popupView.findViewById(R.id.recycler_role);
        RoleAdapter adapter = new RoleAdapter(activity, ((HostLiveActivity) activity).getMemberList(), false, currentRole);
        managerView.setLayoutManager(new LinearLayoutManager(activity));
        managerView.addItemDecoration(new DividerItemDecoration(activity.getApplicationContext(),
                1, R.drawable.h_line_shape));
        managerView.setAdapter(adapter);
        // 创建PopupWindow对象，指定宽度和高度
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可以获取焦点
        popup.setFocusable(true);
        // A background drawable is set, even an empty one, because on older Android versions a
        // PopupWindow without one ignores outside touches and the back key.
        PaintDrawable bgDrawable = new PaintDrawable();
        popup.setBackgroundDrawable(bgDrawable);
        // 设置弹窗外可点击
        popup.setOutsideTouchable(true);
        // 设置弹窗动画
        popup.setAnimationStyle(R.style.AnimBottom);
        // 设置弹窗消失监听
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the reference makes the next show rebuild the popup and re-read the
                // roles. The response handler below also relies on it to skip dismissing an
                // already closed popup.
                popup = null;
            }
        });
    }

    /**
     * Returns the role of the first member whose uid equals the session user id, or 0 when the
     * user is not in the list, for example with an empty list.
     */
    private int getCurrentRole() {
        ArrayList<LiveMember> members = ((HostLiveActivity) activity).getMemberList();
        for (int i = 0, size1 = members.size(); i < size1; i++) {
            LiveMember member = members.get(i);
            if (UserSession.getInstance().getUserId().equals(member.getUid())) {
                return member.getRole();
            }
        }
        return 0;
    }

    /**
     * The request sends the room number, both uids and the new role as strings. Only a response
     * code of 0 acts, by closing the popup. Other codes add nothing after the initial toast;
     * network errors show a failure toast.
     */
    private void adjustRole(String adjustUid, final int adjustRole) {
        ToastHelper.showMessage("调整权限中");
        Map<String, String> params = new HashMap<>();
        params.put("roomNum", "" + LiveRoomState.getRoomNum());
        params.put("currentUid", UserSession.getInstance().getUserId());
        params.put("adjustUid", adjustUid);
        params.put("adjustRole", adjustRole + "");
        AppJsonRequest request = new AppJsonRequest("http://api.example:8989/live/adjustRole",
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The code arrives as a string and is parsed. A missing field throws
                    // JSONException, which is only printed, so the popup stays open.
                    int code = Integer.valueOf((response.getString("code")));
                    switch (code) {
                        case 0:
                            // the popup may already have been closed before the response arrived
                            if (popup != null) {
                                popup.dismiss();
                            }

                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showMessage("调整权限失败");
            }
        }, params);
        NetworkUtils.addToQueue(request, "rolemanage");
    }

    /**
     * myRole is the viewer's role. It is captured at construction and not updated while the popup
     * stays open.
     */
    public class RoleAdapter extends BaseListAdapter<LiveMember> {

        private int myRole = 0;

        public RoleAdapter(Context context, List<LiveMember> data, boolean paging, int role) {
            super(context, data, paging);
            this.myRole = role;
        }

        @Override
        protected void convert(ItemViewHolder holder, final LiveMember member) {
            View view = holder.getRootView();
            LiveImageView ivHead = (LiveImageView) view.findViewById(R.id.iv_header);
            ivHead.setImageUrl(member.getAvatarUrl());
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(member.getNickName());
            TextView tvOperRole = (TextView) view.findViewById(R.id.tv_operate_role);

            // Viewer role 3 can only promote role-0 members, and admin rows show a disabled label.
            // Any other viewer role can also demote admins. For example, a viewer with role 1 on a
            // role-3 row gets an enabled demote button that sends adjustRole(uid, 0).
            if (myRole == 3) {
                switch (member.getRole()) {
                    case 0:
                        tvOperRole.setText("升级为管理员");
                        tvOperRole.setEnabled(true);
                        tvOperRole.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adjustRole(member.getUid(), 3);
                            }
                        });
                        break;
                    case 1:
                        tvOperRole.setText("主播");
                        tvOperRole.setEnabled(false);
                        break;
                    case 3:
                        tvOperRole.setText("管理员");
                        tvOperRole.setEnabled(false);
                        break;
                    // A member role other than 0, 1 or 3 leaves the text, enabled state and
                    // listener as the holder's previous binding set them.
                    default:
                        break;
                }

            } else {
                switch (member.getRole()) {
                    case 0:
                        tvOperRole.setText("升级为管理员");
                        tvOperRole.setEnabled(true);
                        tvOperRole.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adjustRole(member.getUid(), 3);
                            }
                        });
                        break;
                    case 1:
                        tvOperRole.setText("主播");
                        tvOperRole.setEnabled(false);
                        break;
                    case 3:
                        tvOperRole.setText("降级为观众");
                        tvOperRole.setEnabled(true);
                        tvOperRole.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adjustRole(member.getUid(), 0);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.role_manage_item;
        }
    }

}
