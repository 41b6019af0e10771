package com.fenvozo.stovesdkcore.models;

/**
 * Profile details of a member (user_detail): nickname, status message and four profile images,
 * each as a big (_b) and a small (_s) URL.
 */
public class UserDetail {

    private String nickname;
    private String status_message;
    private String profile_img_url_first_b;
    private String profile_img_url_first_s;
    private String profile_img_url_second_b;
    private String profile_img_url_second_s;
    private String profile_img_url_third_b;
    private String profile_img_url_third_s;
    private String profile_img_url_fourth_b;
    private String profile_img_url_fourth_s;

    public String getNickname() {
        return nickname;
    }

    public String getStatus_message() {
        return status_message;
    }

    public String getProfile_img_url_first_b() {
        return profile_img_url_first_b;
    }

    public void setProfile_img_url_first_b(String profile_img_url_first_b) {
        this.profile_img_url_first_b = profile_img_url_first_b;
    }

    public String getProfile_img_url_first_s() {
        return profile_img_url_first_s;
    }

    public void setProfile_img_url_first_s(String profile_img_url_first_s) {
        this.profile_img_url_first_s = profile_img_url_first_s;
    }

    public String getProfile_img_url_second_b() {
        return profile_img_url_second_b;
    }

    public void setProfile_img_url_second_b(String profile_img_url_second_b) {
        this.profile_img_url_second_b = profile_img_url_second_b;
    }

    public String getProfile_img_url_second_s() {
        return profile_img_url_second_s;
    }

    public void setProfile_img_url_second_s(String profile_img_url_second_s) {
        this.profile_img_url_second_s = profile_img_url_second_s;
    }

    public String getProfile_img_url_third_b() {
        return profile_img_url_third_b;
    }

    public void setProfile_img_url_third_b(String profile_img_url_third_b) {
        this.profile_img_url_third_b = profile_img_url_third_b;
    }

    public String getProfile_img_url_third_s() {
        return profile_img_url_third_s;
    }

    public void setProfile_img_url_third_s(String profile_img_url_third_s) {
        this.profile_img_url_third_s = profile_img_url_third_s;
    }

    public String getProfile_img_url_fourth_b() {
        return profile_img_url_fourth_b;
    }

    public void setProfile_img_url_fourth_b(String profile_img_url_fourth_b) {
        this.profile_img_url_fourth_b = profile_img_url_fourth_b;
    }

    public String getProfile_img_url_fourth_s() {
        return profile_img_url_fourth_s;
    }

    public void setProfile_img_url_fourth_s(String profile_img_url_fourth_s) {
        this.profile_img_url_fourth_s = profile_img_url_fourth_s;
    }
}
