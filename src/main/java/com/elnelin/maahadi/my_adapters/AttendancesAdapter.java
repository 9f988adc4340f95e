/*
 * Feeds a RecyclerView with one row per attendance record, each showing its date-time and state.
 * The adapter inflates attendance_layout for each new holder, and on every bind hands the record
 * at that position to the holder, which writes both texts. The row count is the list's current
 * size.
 */
package com.elnelin.maahadi.my_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.TheAttendance;

import java.util.ArrayList;

public class AttendancesAdapter extends
        RecyclerView.Adapter<AttendancesAdapter.AttendancesViewHolder> {

    /**
     * The caller's list itself, not a copy: items added or removed later appear only after the
     * owner notifies the adapter.
     */
    private ArrayList<TheAttendance> attendancesList;

    public AttendancesAdapter(ArrayList<TheAttendance> attendancesList) {
        this.attendancesList = attendancesList;
    }

    @NonNull
    @Override
    public AttendancesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false below because RecyclerView adds the row to its parent itself; the
        // parent is still passed so the layout's width and height parameters apply.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View attendanceView = inflater.inflate(R.layout.attendance_layout, parent, false);

        // Return a new holder instance
        return new AttendancesViewHolder(attendanceView);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendancesViewHolder holder, int position) {
        // position indexes straight into the list, so the list must not change size between a
        // change and its notify call.
        holder.bindAttendances(attendancesList.get(position));
    }

    @Override
    public int getItemCount() {
        return attendancesList.size();
    }

    class AttendancesViewHolder extends RecyclerView.ViewHolder {
        TextView tvAttendanceDateTime, tvAttendanceState;

        AttendancesViewHolder(@NonNull final View itemView) {
            super(itemView);
            // Both views are looked up once here and reused on each rebind of this holder.
            tvAttendanceDateTime = itemView.findViewById(R.id.tvAttendanceDateTime);
            tvAttendanceState = itemView.findViewById(R.id.tvAttendanceState);
        }

        /**
         * String.valueOf shows a missing date-time as the text "null" rather than an empty view.
         */
        void bindAttendances(final TheAttendance attendance) {
            tvAttendanceDateTime.setText(String.valueOf(attendance.getTheDateTime()));
            tvAttendanceState.setText(attendance.getTheState());
        }
    }
}
