/*
 * Supplies rows for the translator and reciter lists, pairing the two name arrays by index, one
 * row per slot. The row count is the run of non-null English names from index 0, so slots the
 * activity left unfilled never show. getView inflates type_row only for a new view, keeps its
 * three views in a ViewHolder stored as the tag, and on every bind sets the text and the left or
 * right tag background chosen by isLeft. The arrays are held by reference, so rows show whatever
 * the activity's arrays contain when drawn.
 */
package com.evvoria.surafatiha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.sura.fatiha.recitation.R;

/**
 * Listview Adapter for Translation and Recitation
 * 
 */
public class TypeAdapter extends BaseAdapter {

	/**
	 * getCount reads only englishNames, so arabicNames must be at least as long as the counted
	 * run.
	 */
	String[] arabicNames;
	String[] englishNames;
	Context mContext;
	boolean isLeft;

	public TypeAdapter(Context context, String[] arabicList,
			String[] englishList, boolean left) {
		isLeft = left;
		mContext = context;
		arabicNames = arabicList;
		englishNames = englishList;

	}

	@Override
	public int getCount() {
		// Only the slots that the list file filled are rows, so a slot left null when the file has
		// fewer lines is never shown or picked.
		int count = 0;
		while (count < englishNames.length && englishNames[count] != null)
			count++;
		return count;
	}

	@Override
	public String getItem(int position) {
		return arabicNames[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row returns 0, so clicks are told apart by position, as QuranReader does.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its ViewHolder, so the id lookups happen only when a row
		// is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.type_row, null);
			holder.tvArabic = convertView
					.findViewById(R.id.tvArabic);
			holder.tvEnglish = convertView
					.findViewById(R.id.tvEnglish);
			holder.layout = convertView
					.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on each bind, not only at inflation.
		if (isLeft)
			holder.layout.setBackgroundResource(R.drawable.tag_left);
		else
			holder.layout.setBackgroundResource(R.drawable.tag_right);

		holder.tvArabic.setText(arabicNames[position]);
		holder.tvEnglish.setText(englishNames[position]);

		return convertView;
	}

	class ViewHolder {
		TextView tvArabic;
		TextView tvEnglish;
		RelativeLayout layout;
	}

}
