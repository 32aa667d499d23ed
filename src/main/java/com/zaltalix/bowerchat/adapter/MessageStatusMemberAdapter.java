/*
 * Shows, for each member, a photo, a name and a time taken from the message at the same position,
 * in a RecyclerView. The constructor keeps two parallel lists, users and messages, and
 * onBindViewHolder reads both at one index. The message list must therefore be at least as long as
 * the user list that getItemCount reports. Which time a row shows depends on that message's status
 * code, and a time that parses is shown day-first, with the raw text as the fallback.
 */
package com.zaltalix.bowerchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageStatusMemberAdapter
		extends RecyclerView.Adapter<MessageStatusMemberAdapter.ViewHolder> {

	/**
	 * Read by position alongside list; each entry gives the status code and the time strings for
	 * the row with the same index.
	 */
	private List<MessageModel> listMessage;
	private List<UserDetail> list;
	RequestManager glide;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvName;
		TextView tvAdmin;
		TextView tvTime;
		ImageView ivUserImage;

		public ViewHolder(View convertView) {
			super(convertView);
		
			tvName = (TextView) convertView
					.findViewById(R.id.tv_user_name_group_member);
			tvAdmin = (TextView) convertView
					.findViewById(R.id.tv_admin_group_text);
			tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			ivUserImage = (ImageView) convertView.findViewById(R.id.iv_user_photo);
		}
	}

	public MessageStatusMemberAdapter(Context context, List<UserDetail> list,List<MessageModel> listMessage) {
		this.list = list;
		this.listMessage = listMessage;
		glide = Glide.with(context);
	}
	@Override
	public long getItemId(int position) {
		// Row ids come from the member's user id, so a row keeps the same id whatever its
		// position.
		return Long.valueOf(list.get(position).getUserId());
	}
	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_message_status, parent, false);
		ViewHolder vh = new ViewHolder(itemView);
		return vh;
	}
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// The admin label is hidden on every bind; nothing in this adapter shows it.
		holder.tvAdmin.setVisibility(View.GONE);
		MessageModel message = listMessage.get(position);
		UserDetail detail = list.get(position);
		// Glide loads the circular photo, resized to a 50dp square, with the placeholder shown
		// while loading; the ALL disk strategy caches both the fetched and the resized copies.
		glide.load("https://images.example/circle.php?imagesrc=" + detail.getImage()).dontAnimate().placeholder(R.drawable.profile_circle).diskCacheStrategy(DiskCacheStrategy.ALL).override(Utils.dpToPx(50), Utils.dpToPx(50)).into(holder.ivUserImage);
		holder.tvName.setText(detail.getName());
		// Stored times are parsed as year-month-day and written back as day-month-year with the
		// same clock part.
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Date date;

		// Status 2 shows the delivered time and status 3 the seen time; any other status falls
		// through to the message's own time.
		switch (message.getMessageStatus()) {
		case 2:
			try {
				date = inputFormat.parse(message.getDelivered_time());
				holder.tvTime
						.setText(outputFormat.format(date));
			} catch (ParseException e) {
				// Text that doesn't match the input pattern is shown exactly as stored.
				holder.tvTime.setText(message.getDelivered_time());
			} catch (NullPointerException e) {
				holder.tvTime.setText("");

			}
			break;
		case 3:
			try {
				date = inputFormat.parse(message.getSeen_time());
				holder.tvTime.setText(outputFormat.format(date));
			} catch (ParseException e) {
				holder.tvTime.setText(message.getSeen_time());
			} catch (NullPointerException e) {
				holder.tvTime.setText("");

			}
			break;
		default:
			try {

				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				Date dat = new Date();// initialize date
				// Here the time is epoch milliseconds held as text; text that isn't a number goes
				// to the NumberFormatException branch and is shown raw.
				dat.setTime(Long.valueOf(message.getTime()));
				String ts = sdf.format(dat);
				holder.tvTime.setText(ts);
			} catch (NumberFormatException e) {
				holder.tvTime.setText(message.getTime());
			} catch (NullPointerException e) {
				holder.tvTime.setText("");
			}
			break;
		}
	}}
