/*
 * Holds one ledger line as four display strings (title, amount, description and date), set by the
 * constructor and changeable through setters. Amount and date stay as text, so nothing here
 * parses, formats or validates them; callers supply them already formatted.
 */
package com.calvemex.betterleasing.attachment;

public class LedgerEntry {

    private String tvTitle;
    private String tvAmount;
    private String tvDesc;
    private String tvDate;

    public LedgerEntry(String tvTitle, String tvAmount, String tvDesc, String tvDate) {
        this.tvTitle = tvTitle;
        this.tvAmount = tvAmount;
        this.tvDesc = tvDesc;
        this.tvDate = tvDate;
    }

    public String getTvAmount() {
        return tvAmount;
    }

    public String getTvDate() {
        return tvDate;
    }

    public String getTvDesc() {
        return tvDesc;
    }

    public String getTvTitle() {
        return tvTitle;
    }

    public void setTvAmount(String tvAmount) {
        this.tvAmount = tvAmount;
    }

    public void setTvDate(String tvDate) {
        this.tvDate = tvDate;
    }

    public void setTvDesc(String tvDesc) {
        this.tvDesc = tvDesc;
    }

    public void setTvTitle(String tvTitle) {
        this.tvTitle = tvTitle;
    }
}
