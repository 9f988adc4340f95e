/*
 * Backs a list-style AdapterView with lectures, showing each one's name, description and ID in
 * lecture_name_layout. getView reuses any row it is handed and fills it from getItem at that
 * position.
 */
package com.elnelin.maahadi.my_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.TheLecture;

import java.util.ArrayList;

public class LecturesAdapter extends BaseAdapter {

    private ArrayList<TheLecture> lecturesArrayList;

    public LecturesAdapter(ArrayList<TheLecture> lecturesArrayList) {
        this.lecturesArrayList = lecturesArrayList;
    }

    @Override
    public int getCount() {
        return lecturesArrayList.size();
    }

    @Override
    public TheLecture getItem(int index) {
        return lecturesArrayList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.lecture_name_layout, parent, false);
        }
        TextView tvLectureName = view.findViewById(R.id.tvLectureName),
                tvLectureDescription = view.findViewById(R.id.tvLectureDescription),
                tvLectureID = view.findViewById(R.id.tvLectureID);

        TheLecture lecture = getItem(position);
        tvLectureName.setText(lecture.getLectureName());
        tvLectureDescription.setText(lecture.getLectureDescription());
        // String.valueOf makes text of the ID; an int passed straight to setText would be read as
        // a string resource ID.
        tvLectureID.setText(String.valueOf(lecture.getLectureID()));

        return view;
    }
}
