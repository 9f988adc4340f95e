/*
 * Shows test marks in a RecyclerView, one marks_layout card per entry. Each holder saves its
 * card's default colour, radius and text colours when created; every bind first restores these and
 * any removed views, then styles the row as a header (negative ID), a low mark in red, or a plain
 * mark. The shown average is the mark scaled to 2400 and rounded up.
 */
package com.elnelin.maahadi.my_adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.TheMark;

import java.util.ArrayList;

public class MarksAdapter extends
        RecyclerView.Adapter<MarksAdapter.MarksViewHolder> {

    private ArrayList<TheMark> marksList;

    public MarksAdapter(ArrayList<TheMark> marksList) {
        this.marksList = marksList;
    }

    @NonNull
    @Override
    public MarksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View markView = inflater.inflate(R.layout.marks_layout, parent, false);

        // Return a new holder instance
        return new MarksViewHolder(markView);
    }

    @Override
    public void onBindViewHolder(@NonNull MarksViewHolder holder, int position) {
        holder.bindMark(marksList.get(position));
    }

    @Override
    public int getItemCount() {
        return marksList.size();
    }

    class MarksViewHolder extends RecyclerView.ViewHolder {
        CardView cvTheMark;
        TextView tvTestMark, tvTestName, tvTestMarkAverage, tvTestDescription;
        ColorStateList cardColor, textColors;
        float cardRadius;

        /**
         * The defaults are read here before any bind changes the card, so bindMark can undo header
         * and low-mark styling on reuse; tvTestMark's colours are later applied to all three
         * texts.
         */
        MarksViewHolder(@NonNull final View itemView) {
            super(itemView);
            cvTheMark = itemView.findViewById(R.id.cvTheMark);
            tvTestMark = itemView.findViewById(R.id.tvTestMark);
            tvTestMarkAverage = itemView.findViewById(R.id.tvTestMarkAverage);
            tvTestName = itemView.findViewById(R.id.tvTestName);
            tvTestDescription = itemView.findViewById(R.id.tvTestDescription);
            cardColor = cvTheMark.getCardBackgroundColor();
            cardRadius = cvTheMark.getRadius();
            textColors = tvTestMark.getTextColors();
        }

        void bindMark(final TheMark mark) {
            tvTestMark.setText(String.valueOf(mark.getMarkValue()));
            tvTestName.setText(mark.getTestName());
            // Scales the mark to 2400 and rounds up: 15 of 20 gives 15 * 2400.0 / 20 = 1800.0, and
            // 7 of 9 gives ceil(1866.67) = 1867.0. A zero maximum yields Infinity or NaN, neither
            // of which is below 960.
            double markAverage = Math.ceil(mark.getMarkValue() * 2400.0 / mark.getMaxMarkValue());
            // String.valueOf of a double keeps the decimal point, so the view shows 1800.0 rather
            // than 1800.
            tvTestMarkAverage.setText(String.valueOf(markAverage));
            // Both the literal text "null" and an empty string count as no description.
            if (mark.getMarkDescription().equals("null") || mark.getMarkDescription().equals(""))
                tvTestDescription.setVisibility(View.GONE);
            else {
                // VISIBLE is set again because a recycled holder may have hidden this view for an
                // earlier mark.
                tvTestDescription.setVisibility(View.VISIBLE);
                tvTestDescription.setText(mark.getMarkDescription());
            }

            // A recycled holder may have drawn a header or a low mark: its removed views and plain
            // styling come back first.
            if (tvTestDescription.getParent() == null) cvTheMark.addView(tvTestDescription);
            if (tvTestMarkAverage.getParent() == null) cvTheMark.addView(tvTestMarkAverage);
            cvTheMark.setCardBackgroundColor(cardColor);
            cvTheMark.setRadius(cardRadius);
            tvTestMark.setTextColor(textColors);
            tvTestName.setTextColor(textColors);
            tvTestMarkAverage.setTextColor(textColors);

            // Negative IDs mark header rows, which lose the average and description views.
            if (mark.getMarkID() < 0) {
                // Header styling: dark card, square corners and light grey mark and name text.
                cvTheMark.setCardBackgroundColor(itemView.getResources().getColor(R.color.colorPrimaryDark));
                cvTheMark.setRadius(0);
                tvTestMark.setTextColor(itemView.getResources().getColor(R.color.colorGreyLight));
                tvTestName.setTextColor(itemView.getResources().getColor(R.color.colorGreyLight));
                cvTheMark.removeView(tvTestMarkAverage);
                cvTheMark.removeView(tvTestDescription);
            } else if (markAverage < 960) {
                // 960 is 40 percent of 2400, so a mark under 40 percent of its maximum turns red:
                // 7 of 20 gives 840.
                tvTestMark.setTextColor(Color.rgb(200, 0, 0));
                tvTestMarkAverage.setTextColor(Color.rgb(200, 0, 0));
            }
        }
    }
}
