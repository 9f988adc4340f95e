/*
 * Lists payments in a RecyclerView, one payment_layout row each with value, date, receipt number
 * and an optional description. The adapter inflates rows and passes the payment at each position
 * to its holder, which fills the texts and hides the description when it is the text "null".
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
import com.elnelin.maahadi.my_classes.ThePayment;

import java.util.ArrayList;

public class PaymentsAdapter extends
        RecyclerView.Adapter<PaymentsAdapter.PaymentsViewHolder> {
	
	/**
	 * Held by reference; the row count follows its current size.
	 */
	private ArrayList<ThePayment> paymentsArrayList;
	
	public PaymentsAdapter(ArrayList<ThePayment> paymentsArrayList) {
		this.paymentsArrayList = paymentsArrayList;
	}
	
	@NonNull
	@Override
	public PaymentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The row is inflated with attachToRoot false, as RecyclerView attaches it itself.
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflate the custom layout
		View paymentView = inflater.inflate(R.layout.payment_layout, parent, false);
		
		// Return a new holder instance
		return new PaymentsViewHolder(paymentView);
	}
	
	@Override
	public void onBindViewHolder(@NonNull PaymentsViewHolder holder, int position) {
		holder.bindPayment(paymentsArrayList.get(position));
	}
	
	@Override
	public int getItemCount() {
		return paymentsArrayList.size();
	}
	
	
	class PaymentsViewHolder extends RecyclerView.ViewHolder {
		
		TextView tvPaymentValue, tvPaymentDate, tvReceiptNumber, tvPaymentDescription;
		
		PaymentsViewHolder(@NonNull final View itemView) {
			super(itemView);
			// Views are found once per holder and reused on every rebind.
			tvPaymentValue = itemView.findViewById(R.id.tvPaymentValue);
			tvPaymentDate = itemView.findViewById(R.id.tvPaymentDate);
			tvReceiptNumber = itemView.findViewById(R.id.tvReceiptNumber);
			tvPaymentDescription = itemView.findViewById(R.id.tvPaymentDescription);
		}
		
		void bindPayment(final ThePayment payment) {
			// The value is turned into text with String.valueOf, so a numeric value shows its
			// digits.
			tvPaymentValue.setText(String.valueOf(payment.getValue()));
			tvPaymentDate.setText(payment.getDate());
			tvReceiptNumber.setText(payment.getReceiptNumber());
			// Only the literal string "null" hides the description; an empty string still shows an
			// empty view. A recycled row that hid it shows it again.
			if (payment.getPaymentDescription().equals("null"))
				tvPaymentDescription.setVisibility(View.GONE);
			else {
				tvPaymentDescription.setVisibility(View.VISIBLE);
				tvPaymentDescription.setText(payment.getPaymentDescription());
			}
		}
	}
}
