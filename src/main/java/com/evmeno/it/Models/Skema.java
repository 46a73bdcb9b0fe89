/*
 * Plain holder for eight string values, each with a matching getter and setter, and no logic or
 * validation of its own. The empty constructor leaves every field null, so a mapper that builds
 * objects reflectively can create an instance and then fill it. The full constructor sets all
 * eight at once.
 */
package com.evmeno.it.Models;

public class Skema {

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * directly without the accessors.
     */
    String inapp,inappimg,inappurl,fanbanner,faninters,skemasplash,skemalogin,skemautama;

    public Skema() {
    }

    /**
     * Arguments are assigned in the order of the field declaration, and all of them are strings,
     * so two swapped values at a call site still compile.
     */
    public Skema(String inapp, String inappimg, String inappurl, String fanbanner, String faninters, String skemasplash, String skemalogin, String skemautama) {
        this.inapp = inapp;
        this.inappimg = inappimg;
        this.inappurl = inappurl;
        this.fanbanner = fanbanner;
        this.faninters = faninters;
        this.skemasplash = skemasplash;
        this.skemalogin = skemalogin;
        this.skemautama = skemautama;
    }

    public String getInapp() {
        return inapp;
    }

    public void setInapp(String inapp) {
        this.inapp = inapp;
    }

    public String getInappimg() {
        return inappimg;
    }

    public void setInappimg(String inappimg) {
        this.inappimg = inappimg;
    }

    public String getInappurl() {
        return inappurl;
    }

    public void setInappurl(String inappurl) {
        this.inappurl = inappurl;
    }

    public String getFanbanner() {
        return fanbanner;
    }

    public void setFanbanner(String fanbanner) {
        this.fanbanner = fanbanner;
    }

    public String getFaninters() {
        return faninters;
    }

    public void setFaninters(String faninters) {
        this.faninters = faninters;
    }

    public String getSkemasplash() {
        return skemasplash;
    }

    public void setSkemasplash(String skemasplash) {
        this.skemasplash = skemasplash;
    }

    public String getSkemalogin() {
        return skemalogin;
    }

    public void setSkemalogin(String skemalogin) {
        this.skemalogin = skemalogin;
    }

    public String getSkemautama() {
        return skemautama;
    }

    public void setSkemautama(String skemautama) {
        this.skemautama = skemautama;
    }
}
