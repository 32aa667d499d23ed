package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Members of a group or broadcast for a ListView, in the order of the given list. The list is kept
 * by reference, so a caller that removes a member and calls notifyDataSetChanged sees the row go,
 * and row positions match the caller's list. The group's admin is labelled; the current user's own
 * row shows the name and photo of the user's own profile.
 */
public class GroupMemberAdapter extends BaseAdapter {

    private ArrayList<UserDetail> list;
    private UserDetail myDetail;
    private UserDetail groupDetail;
    private LayoutInflater inflater;
    RequestManager glide;

    public GroupMemberAdapter(Activity activity, ArrayList<UserDetail> list, UserDetail myDetail, UserDetail groupDetail) {
        this.list = list;
        this.myDetail = myDetail;
        this.groupDetail = groupDetail;
        this.inflater = LayoutInflater.from(activity);
        this.glide = Glide.with(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_group_member, parent, false);
            holder = new ViewHolder();
            holder.ivUserImage = (ImageView) convertView.findViewById(R.id.iv_user_photo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name_group_member);
            holder.tvAdmin = (TextView) convertView.findViewById(R.id.tv_admin_group_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserDetail detail = list.get(position);
        if (myDetail != null && detail.getUserId() == myDetail.getUserId() && myDetail.getName() != null) {
            detail = myDetail;
        }
        holder.tvName.setText(detail.getName());
        holder.tvAdmin.setVisibility(detail.getUserId() == groupDetail.getAdminID() ? View.VISIBLE : View.GONE);
        glide.load("https://images.example/circle.php?imagesrc=" + detail.getImage()).dontAnimate().placeholder(R.drawable.profile_circle).diskCacheStrategy(DiskCacheStrategy.ALL).override(Utils.dpToPx(50), Utils.dpToPx(50)).into(holder.ivUserImage);
        return convertView;
    }

    class ViewHolder {
        ImageView ivUserImage;
        TextView tvName;
        TextView tvAdmin;
    }
}
