/*
 * Initialization response holding company, market, billing-key and SMS policy values. They are
 * filled through setters after the two-argument constructor, which leaves request_id null and
 * api_id 0. Only setMarket_type changes its input; every other setter stores the value as given.
 */
package com.fenvozo.stovesdkcore.models;

/***
 * SDK API 초기화 요청 데이터
 * SDK API 초기화 요청 성공시 반환되는 데이터 객체입니다.
 */
public class InitializeResult extends BaseResult {
    /**
     * 회사 아이디
     */
    private String company_id;

    /**
     * Company display name; it starts null like the other fields.
     */
    private String company_name;
    /**
     * 회사 이미지
     */
    private String company_image;
    /**
     * 마켓 타입
     */
    private String market_type;
    /**
     * 인앱 결제 빌링 키
     */
    private String in_app_billing_key;
    /**
     * SMS 광고 수신 정책 동의 여부
     */

    private String sms_ad_policy_yn;

    /**
     * 서버 타임스템프
     */

    private String server_timestamp;

    public InitializeResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public String getIn_app_billing_key() {
        return in_app_billing_key;
    }

    public void setIn_app_billing_key(String in_app_billing_key) {
        this.in_app_billing_key = in_app_billing_key;
    }

    public String getMarket_type() {
        return market_type;
    }

    /**
     * Converts to upper case, so 'google' is stored as 'GOOGLE'. A null argument throws
     * NullPointerException from toUpperCase, so the value must be present.
     */
    public void setMarket_type(String market_type) {
        this.market_type = market_type.toUpperCase();
    }

    public String getCompany_image() {
        return company_image;
    }

    public void setCompany_image(String company_image) {
        this.company_image = company_image;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getSms_ad_policy_yn() {
        return sms_ad_policy_yn;
    }

    public void setSms_ad_policy_yn(String sms_ad_policy_yn) {
        this.sms_ad_policy_yn = sms_ad_policy_yn;
    }

    public String getServer_timestamp() {
        return server_timestamp;
    }

    /**
     * Kept as text; no parsing or format check happens here.
     */
    public void setServer_timestamp(String server_timestamp) {
        this.server_timestamp = server_timestamp;
    }
}
