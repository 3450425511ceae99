/*
 * Mutable data object pairing an account number with a percent; the percent is 0.0 until set.
 */
package com.lanmedor.sdk.hybrid.demo.model;

public class MultiplexingModel {

    private String accountNumber;
    private double percent;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
