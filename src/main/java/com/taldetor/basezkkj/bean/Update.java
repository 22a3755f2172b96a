/*
 * A plain holder for the version-check reply, which UpdateManager turns into its update dialog and
 * download.
 */
package com.taldetor.basezkkj.bean;

/**
 * The server's newest app version: verName, the download url of its package, and state (1 forces
 * the update, any other value lets the user skip it).
 */
public class Update {
    private String verName;
    private String url;
    /**
     * Defaults to 0, which counts as skippable.
     */
    private int state;

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
