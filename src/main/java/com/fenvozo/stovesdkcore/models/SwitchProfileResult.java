/*
 * Holds a profile-switch response on top of BaseResult's state: eight profile image URLs, a b and
 * an s variant for each of four slots. Three constructors decide how BaseResult is built. The
 * ten-argument one fills all eight URLs along with the return code and message. The obType form
 * passes a caller-chosen type code and request id through to the four-argument BaseResult
 * constructor. The two-argument form sets only the code and message. URLs the chosen constructor
 * does not supply stay null until their setters run.
 */
package com.fenvozo.stovesdkcore.models;

public class SwitchProfileResult extends BaseResult {

    private String profile_img_url_first_b;
    private String profile_img_url_first_s;
    private String profile_img_url_second_b;
    private String profile_img_url_second_s;
    private String profile_img_url_third_b;
    private String profile_img_url_third_s;
    private String profile_img_url_fourth_b;
    private String profile_img_url_fourth_s;

    /**
     * Arguments pair b before s for each slot, first through fourth. All eight are Strings, so
     * swapping two still compiles and silently stores URLs in the wrong fields.
     */
    public SwitchProfileResult(int return_code, String return_message,
                               String profile_img_url_first_b,String profile_img_url_first_s,
                               String profile_img_url_second_b,String profile_img_url_second_s,
                               String profile_img_url_third_b, String profile_img_url_third_s,
                               String profile_img_url_fourth_b, String profile_img_url_fourth_s) {
        super(return_code, return_message);
        this.profile_img_url_first_b = profile_img_url_first_b;
        this.profile_img_url_first_s = profile_img_url_first_s;
        this.profile_img_url_second_b = profile_img_url_second_b;
        this.profile_img_url_second_s = profile_img_url_second_s;
        this.profile_img_url_third_b = profile_img_url_third_b;
        this.profile_img_url_third_s = profile_img_url_third_s;
        this.profile_img_url_fourth_b = profile_img_url_fourth_b;
        this.profile_img_url_fourth_s = profile_img_url_fourth_s;
    }

    /**
     * The Model classes hard-code their type code, but this form lets the caller pick obType, so
     * the value passed decides how BaseResult is tagged.
     */
    public SwitchProfileResult(int obType, String requestId, int return_code, String return_message) {
        super(obType, requestId, return_code, return_message);
    }

    /**
     * Leaves all eight image URLs null, as for a response that carries only a code and message.
     */
    public SwitchProfileResult(int return_code, String return_message) {
        super(return_code, return_message);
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
