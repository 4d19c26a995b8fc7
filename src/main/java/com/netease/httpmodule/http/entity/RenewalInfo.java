/*
 * Holds update details as strings: version code, description, date and the necessaria value.
 * HttpRequestVersion fills it from JSON, and a field stays null when its key is absent. toString
 * lists all four fields.
 */
package com.netease.httpmodule.http.entity;

public class RenewalInfo {
    private String versidonCode;
    private String des;
    private String date;
    private String necessaria;

    public String getDate() {
        return date;
    }

    public String getDes() {
        return des;
    }

    public String getNecessaria() {
        return necessaria;
    }

    public String getVersidonCode() {
        return versidonCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * HttpRequestVersion fills this from the JSON key upDataInfo, not from a key named des.
     */
    public void setDes(String des) {
        this.des = des;
    }

    public void setNecessaria(String necessaria) {
        this.necessaria = necessaria;
    }

    public void setVersidonCode(String versidonCode) {
        this.versidonCode = versidonCode;
    }

    @Override
    public String toString() {
        return "RenewalInfo{" +
                "versidonCode='" + versidonCode + '\'' +
                ", des='" + des + '\'' +
                ", date='" + date + '\'' +
                ", necessaria='" + necessaria + '\'' +
                '}';
    }
}
