/*
 * Mutable pair of number and amount, both kept as strings with plain getters and setters and null
 * until set.
 */
package com.cyretra.master.Models;

public class NtoNModel {
    private String number;
    private String amount;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
