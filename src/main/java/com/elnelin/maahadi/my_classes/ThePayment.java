/*
 * Holds one payment record: an ID, an integer amount, a date string, a receipt number and a
 * description, each kept as given with a plain getter and setter.
 */
package com.elnelin.maahadi.my_classes;

public class ThePayment {

    private long paymentID; // the payment id.

    /**
     * An int, so only whole amounts fit; zero and negative values are stored unchanged.
     */
    private int value; // the payment money value.

    /**
     * Kept as a raw string; nothing here parses or checks its format.
     */
    private String date; // the date of payment.

    private String receiptNumber; // the receipt number.

    private String paymentDescription; // a little description about the payment itself.

    /**
     * Arguments map one-to-one onto the fields in declaration order.
     */
    public ThePayment(long paymentID, int value, String date,
                      String receiptNumber, String paymentDescription) {

        this.paymentID = paymentID;
        this.value = value;
        this.date = date;
        this.receiptNumber = receiptNumber;
        this.paymentDescription = paymentDescription;

    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(long paymentID) {
        this.paymentID = paymentID;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }
}
