/*
 * Backs the golf course list: rows come from a fixed course array or, after a search, from a
 * filtered list that stays in place until a blank search clears it. The Filter matches courses on
 * a background thread and passes the list to publishResults, which swaps it in and refreshes the
 * view. Matches are ordered by distance using the nearest-course array. setNearestCourses may
 * replace that array from another thread, so it and the sort share the adapter's lock. Rows whose
 * course id is -1 are drawn as alphabet separators.
 */
package com.raldabex.base.screens.golfselection;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.NearestGolfCourse;
import com.raldabex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GolfsAdapter extends ArrayAdapter<GolfCourse> {
	private LayoutInflater inflater;	
	private GolfCourse[] elements;
	/**
	 * Null means no search is active, and getItem and getCount then read elements directly.
	 */
	private List<GolfCourse> filtered; 
	private NearestGolfCourse [] nearestCourses;

	
	public GolfsAdapter(Context context, GolfCourse[] elements, NearestGolfCourse [] nearestCourses){
		super(context, R.layout.golf_list_row, R.id.golf_list_label);
		inflater = (LayoutInflater)	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.elements = elements;
		this.nearestCourses = nearestCourses;
		
	}

	@Override
	public GolfCourse getItem(int position) {
		if(filtered != null){
			// An out-of-range position yields null instead of throwing.
			return position < filtered.size() ?  filtered.get(position) : null;
		}else{
			return position < elements.length ? elements[position] : null;
		}
	}
	@Override
	public int getCount() {
		return filtered != null ? filtered.size() : elements.length; 
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		GolfCourse strItem = getItem(position);
		ViewHolder viewHolder;
		DynamicTextView textView;
		// A recycled row carries its ViewHolder in its tag, which is only set here when the row is
		// first inflated.
		if (convertView == null) {
			retView = inflater.inflate(R.layout.golf_list_row, null);
			viewHolder = new ViewHolder(retView);
			retView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) retView.getTag();
		}

		textView = viewHolder.getLabel();
		textView.setText(strItem.getName());	
		
		// Both branches set every style property because a recycled row may last have been styled
		// by the other branch, which is why the course branch clears the separator background.
		if(strItem.getId() == -1l){
			((LinearLayout)retView).setPadding(0, 0, 0, 0);
			textView.setTextSize(18);
			textView.setTypeFace(Typeface.DEFAULT);
			textView.setTextAlign(Paint.Align.LEFT);
			textView.setPadding(10, 0, 0, 0);
			textView.setBackgroundResource(R.drawable.alphabet_separator_bg);
			
		}else{
			((LinearLayout)retView).setPadding(0, 0, 0, 0);
			textView.setBackgroundDrawable(null);
			textView.setTextSize(26);
			textView.setTypeFace(Typeface.DEFAULT);
			textView.setTextAlign(Paint.Align.CENTER);
			textView.setPadding(0, 0, 80, 25);
		}
		
		return retView;
	}
	
	
	/**
	 * Scans the full array even while a search is active, returns the first index with that id,
	 * and falls back to 0 when none matches.
	 */
	public int getCoursePosition(long courseId){
		int ret = 0; 
		for (int i = 0; i < elements.length; i++) {
			if(elements[i].getId() == courseId ){
				ret = i;
				break;
			}
				
		}
		return ret;
	}

	/**
	 * Synchronized so the array cannot be swapped while performFiltering sorts against it.
	 */
	public synchronized void setNearestCourses(NearestGolfCourse [] courses){
		nearestCourses = courses;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null) {
					filtered = (List<GolfCourse>) results.values;
				}
				else {
					// A null result, from a blank search or an empty array, brings back the full
					// unfiltered list.
					filtered = null;
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String searchStr = constraint.toString().toLowerCase();
				List<GolfCourse> courses = null;
				FilterResults result = null;
				if(StringUtils.isEmpty(searchStr)){
					result = null;
				}else{
					if(elements.length == 0){
						result = null;
					}else{
						SearchInterface searchMethod = getSearchMethod(elements[0]);
						courses = new ArrayList<GolfCourse>();
						for (GolfCourse course : elements) {
							if(searchMethod.contains(course, searchStr)){
								// A matching club is replaced by its member courses, those whose
								// parent id equals the club's id, and the club row itself is not
								// added. The contains checks stop a course that matches both
								// directly and through its club from appearing twice.
								if(course.isClub()){
									for (GolfCourse clubCourse : elements) {
										if(clubCourse.getParentId() == course.getId()){
											if(!courses.contains(clubCourse)){
												courses.add(clubCourse);
											}
										}
									}
								}else{
									if(!courses.contains(course)){
										courses.add(course);
									}
								}
							}
						}
						synchronized (GolfsAdapter.this) {
							if (nearestCourses != null && nearestCourses.length > 0){
								Collections.sort(courses, new Comparator<GolfCourse>() {
									public int compare(GolfCourse lhs, GolfCourse rhs) {
										// Courses with a known distance sort before those without,
										// nearer first. Equal or unknown distances fall back to
										// club members first, then to name order. For example, 2.5
										// against 4.0 returns -1, while 3.0 against 3.0 goes on to
										// the club and name tests.
										int ret = -1;
										float ldistance = -1;
										float rdistance = -1;
										for (NearestGolfCourse element : nearestCourses) {
											if (element.getGolfCourse().getId() == lhs.getId()){
												ldistance = element.getDistance();									
											}
											if (element.getGolfCourse().getId() == rhs.getId()){
												rdistance = element.getDistance();									
											}
											// Stops scanning the nearest list once both distances
											// have been found.
											if (ldistance >= 0 && rdistance >= 0){
												break;
											}
										}

										if (ldistance >= 0 && rdistance < 0){
											return ret;
										}if (rdistance >= 0 && ldistance < 0){
											return 1;
										}else if (ldistance >= 0.0f && rdistance >= 0.0f && ldistance != rdistance){
											return ldistance < rdistance ? ret : 1;   	
										}else if(lhs.isInClub() && !rhs.isInClub()){
											return ret;
										}else if(rhs.isInClub() && !lhs.isInClub()){
											return 1;
										}
										return lhs.getName().compareTo(rhs.getName());
									}
								});
							}
						}
						result = new FilterResults();
						result.values = courses;
						result.count = courses.size();
					}
				}				
				return result;
			}
		};

		return filter;
	}	
	
	/**
	 * Prefix match on the lowercased name: the search "pin" finds "Pine Valley" but not "Spring
	 * Pines".
	 */
	private static final SearchInterface defaultSearchMethod = new SearchInterface(){
		public boolean contains(GolfCourse course, String searchString) {
			return course.getName().toLowerCase().startsWith(searchString);
		}
	};
	
	private static final SearchInterface japanSearchMethod = new SearchInterface(){
		public boolean contains(GolfCourse course, String searchString) {
			return course.getName().toLowerCase().contains(searchString);
		}
	};	
	
	private static interface SearchInterface {
		public boolean contains(GolfCourse course, String searchString);		
	}
	

	public static SearchInterface getSearchMethod(GolfCourse golfCourse) {
		// Japanese locales match anywhere in the name, others match the name prefix
		if(!Locale.getDefault().equals(Locale.JAPANESE) && !Locale.getDefault().equals(Locale.JAPAN)){
			return defaultSearchMethod;
		}else{
			return japanSearchMethod;
		}
				
	}
	
}
