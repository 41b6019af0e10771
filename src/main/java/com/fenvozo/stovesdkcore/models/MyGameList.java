/*
 * Plain holder for one entry of a game list: a game name, a last-login date and an icon URL, all
 * kept as unparsed strings that start null.
 */
package com.fenvozo.stovesdkcore.models;

public class MyGameList {

    private String game_name;
    private String last_login_date;
    private String game_icon_url;

    public String getGame_name() {
        return game_name;
    }
    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }
    public String getLast_login_date() {
        return last_login_date;
    }
    public void setLast_login_date(String last_login_date) {
        this.last_login_date = last_login_date;
    }
    public String getGame_icon_url() {
        return game_icon_url;
    }
    public void setGame_icon_url(String game_icon_url) {
        this.game_icon_url = game_icon_url;
    }

}
