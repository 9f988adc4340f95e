/*
 * Backs a list-style AdapterView with test forms, filling test_form_layout with each form's name
 * and ID. getView reuses the row it is given, inflating one only when none is offered, and the
 * position doubles as the item ID.
 */
package com.elnelin.maahadi.my_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.TestForm;

import java.util.ArrayList;

public class TestsFormsAdapter extends BaseAdapter {
	
	private ArrayList<TestForm> testFormArrayList;
	
	public TestsFormsAdapter(ArrayList<TestForm> testFormArrayList) {
		this.testFormArrayList = testFormArrayList;
	}
	
	@Override
	public int getCount() {
		return testFormArrayList.size();
	}
	
	@Override
	public TestForm getItem(int index) {
		return testFormArrayList.get(index);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			view = layoutInflater.inflate(R.layout.test_form_layout, parent, false);
		}
		TextView tvTestFormName = view.findViewById(R.id.tvTestFormName),
				tvTestFormID = view.findViewById(R.id.tvTestFormID);
		
		TestForm testForm = getItem(position);
		tvTestFormName.setText(testForm.getFormName());
		// String.valueOf makes text of the ID; an int passed straight to setText would be read as
		// a string resource ID.
		tvTestFormID.setText(String.valueOf(testForm.getFormID()));
		
		return view;
	}
}
