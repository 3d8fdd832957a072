/*
 * Mutable row for one game as GameResultsAdapter shows it, with plain getters and setters for
 * gamename, time, result and result2. Each field stays null until set. result fills the row's
 * result view and result2 its result2 view.
 */
package com.cyretra.master.Models;

public class GameResultsModel {
    private String gamename;
    private String result;
    private String result2;
    private String time;

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult2() {
        return result2;
    }

    public void setResult2(String result2) {
        this.result2 = result2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
