/*
 * Registration outcome tagged with the fixed type code 4 for BaseResult, holding a LoginInfo when
 * one is supplied.
 */
package com.fenvozo.stovesdkcore.models;

public class RegisterModel extends BaseResult {

    private LoginInfo register_info;
    private int ui_num;

    /**
     * Both constructors set ui_num to 11, and only setUi_num changes it later. This form also
     * leaves register_info null.
     */
    public RegisterModel(String requestId, int return_code, String return_message) {
        super(4, requestId, return_code, return_message);

        this.ui_num = 11;
        register_info = null;
    }

    public RegisterModel(String requestId, int return_code, String return_message, LoginInfo registerInfo) {
        super(4, requestId, return_code, return_message);

        this.ui_num = 11;
        this.register_info = registerInfo;
    }

    public LoginInfo getRegister_info() {
        return register_info;
    }

    public void setRegister_info(LoginInfo register_info) {
        this.register_info = register_info;
    }

    public int getUi_num() {
        return ui_num;
    }

    public void setUi_num(int ui_num) {
        this.ui_num = ui_num;
    }
}
