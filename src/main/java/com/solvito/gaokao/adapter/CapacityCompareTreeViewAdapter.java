/*
 * Fills a list with one row per compared ability: its caption, the current stars and the signed
 * change in stars from before to now. resetMode picks colour resource ids from the night-mode
 * flag, and rows reuse their views through ViewHolder.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.CapabilityReportCompareInfo;
import com.solvito.gaokao.util.ConfigExam;

import java.util.List;

/**
 * The abilities whose stars changed with this paper: name, the stars now, and the change, e.g.
 * "+1" or "-2". Every row but the last has a divider below it.
 */
public class CapacityCompareTreeViewAdapter extends ArrayAdapter<CapabilityReportCompareInfo> {
	/**
	 * Colour resource ids, not colour values; getView resolves them for each row.
	 */
	private int mCaptionColor;
	private int mLineColor;
	private LayoutInflater mInflater;
	private Context context;
	private List<CapabilityReportCompareInfo> mCompareList;
	private int viewResourceId;

	/**
	 * Holds a row's views in its tag, so a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView caption;
		RatingBar rating;
		TextView quantity;
		View line;
	}

	public CapacityCompareTreeViewAdapter(Context context, int textViewResourceId,
			List<CapabilityReportCompareInfo> compareList) {
		super(context, textViewResourceId, compareList);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mCompareList = compareList;
		viewResourceId = textViewResourceId;
		// Colours are picked once here. After the night-mode flag changes, resetMode must be
		// called again, and rows already drawn keep their old colours until getView runs for them.
		resetMode();
	}

	/**
	 * Picks the text and divider colours for the current night mode flag.
	 */
	public void resetMode() {
		if (ConfigExam.bNightMode) {
			mCaptionColor = R.color.yj_gray_two;
			mLineColor = R.color.yj_linebg_night;
		} else {
			mCaptionColor = R.color.yj_black_three;
			mLineColor = R.color.yj_linebg_light;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.line = convertView.findViewById(R.id.line1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CapabilityReportCompareInfo compareInfo = mCompareList.get(position);
		// Positive for a gain: before 2 and now 3 give 1, and before 4 and now 2 give -2.
		int change = compareInfo.getCurrentStarCount() - compareInfo.getBeforeStarCount();

		holder.caption.setTextColor(context.getResources().getColor(mCaptionColor));
		holder.caption.setText(compareInfo.getCapabilityName());
		holder.rating.setRating(compareInfo.getCurrentStarCount());
		// red for a gain, green for a loss
		holder.quantity.setTextColor(Color.parseColor(change > 0 ? "#E24A4A" : "#3BA55C"));
		// Only a gain gets a "+"; a loss keeps the int's own minus sign. So 1 shows "+1", -2 shows
		// "-2", and 0 shows "0" in the loss colour.
		holder.quantity.setText((change > 0 ? "+" : "") + change);
		holder.line.setBackgroundResource(mLineColor);
		holder.line.setVisibility(compareInfo.isIsLastSliding() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
