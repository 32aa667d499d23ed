/*
 * Fills a ListView of users for picking group members, each row with a photo, a name, a selection
 * checkbox and an alphabetical letter header. The constructor works out the upper-cased first
 * letter of each trimmed name into firstLetters, indexed by list position. getView compares
 * neighbouring entries to decide whether a row shows its letter header and a divider below it.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.zaltalix.bowerchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class SelectGroupUserAdapter extends ArrayAdapter<UserDetail> {

	private List<UserDetail> list;
	private LayoutInflater inflater;
	private Context context;
	RequestManager glide;
	/**
	 * One letter per position, sized once at construction; getView reads position-1 and
	 * position+1, so it must stay as long as list and in the same order.
	 */
	private String[] firstLetters;
	public SelectGroupUserAdapter(LayoutInflater inflater, List<UserDetail> list,Context context) {
		super(context,android.R.layout.simple_list_item_1, list);
		this.list = list;
		this.inflater = inflater;
		this.context = context;
		this.glide = Glide.with(context);
		firstLetters = new String[list.size()];
		for (int i = 0; i <list.size(); i++) {
			try{
				// A null name throws, and so does a name that is empty after trimming, at
				// charAt(0); both end up as "#".
				firstLetters[i] = String.valueOf(list.get(i).getName().trim().charAt(0)).toUpperCase();
			}catch(Exception e){
				e.printStackTrace();
				firstLetters[i] = "#";
			}
		}

	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row root's layout params from XML are not applied.
			convertView = inflater.inflate(R.layout.list_item_user_list, null);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_user_image);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.chbIsSelected = (CheckBox) convertView
					.findViewById(R.id.chb_user_is_selected);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.rlLetterUp = (RelativeLayout) convertView.findViewById(R.id.letterUp);
			holder.viewChatItemDivider =  convertView.findViewById(R.id.viewChatItemDivider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name color is set on every bind, so a recycled row always shows the primary color.
		holder.tvName.setTextColor(context.getResources().getColor(R.color.primary));
		UserDetail detail = list.get(position);

		glide.load("https://images.example/circle.php?imagesrc=" + detail.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().override(Utils.dpToPx(56), Utils.dpToPx(56)).placeholder(R.drawable.profile_circle).into(holder.ivImage);
		holder.tvName.setText(detail.getName());
		// The checkbox follows the model's selected flag on each bind, so a recycled row never
		// keeps the previous user's tick.
		holder.chbIsSelected.setChecked(detail.isSelected());


		String lastLetter = null;
		if(position > 0){
			lastLetter = firstLetters[position-1];
		}
		// Example: names Anna, Alex and Ben give letters A, A, B. Row 1 matches row 0 and hides
		// its header, while row 2 differs and shows B.
		if(lastLetter!=null&&firstLetters[position].equals(firstLetters[position-1])){
			//hide letter header when it matches the previous item
			holder.rlLetterUp.setVisibility(View.GONE);
		}else{
			//draw current letter of cardview
			//First letter of item user name
			holder.rlLetterUp.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(firstLetters[position]);

		}
		//first letter for first item
		if(position==0){
			// Row 0 always shows its letter header.
			holder.rlLetterUp.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(firstLetters[position]);
		}
		//no divider after the last position
		if(position == list.size()-1){
			// With letters A, A, B the divider shows under row 0. The check below hides it under
			// row 1 because B differs from A, and it is hidden under row 2 as the last row.
			holder.viewChatItemDivider.setVisibility(View.GONE);
		}else{
			holder.viewChatItemDivider.setVisibility(View.VISIBLE);
		}
		//Hide divider when the next item starts with a different letter
		if(position != (firstLetters.length - 1) && !firstLetters[position].equals(firstLetters[position+1])) {
			//different letter
			holder.viewChatItemDivider.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Holds a row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView ivImage;
		TextView tvName, tvStatus,tvLetter;
		CheckBox chbIsSelected;
		RelativeLayout rlLetterUp;
		View viewChatItemDivider;
	}
}
