/*
 * UI launch result, tagged with api_id 4 and carrying the number of the UI involved.
 */
package com.fenvozo.stovesdkcore.models;

/***
 * 결과 수신 (LaunchUI)
 */
public class LaunchUIModel extends BaseResult {
    private int ui_num;

    public LaunchUIModel(String requestId, int returnCode, String returnMessage, int uiNum) {
        super(4, requestId, returnCode, returnMessage);
        this.ui_num = uiNum;
    }

    /**
     * Stores -1 rather than the int default of 0, so a result built without a UI number differs
     * from one built with uiNum 0.
     */
    public LaunchUIModel(String requestId, int returnCode, String returnMessage) {
        super(4, requestId, returnCode, returnMessage);
        this.ui_num = -1;
    }


    public int getUi_num() {
        return ui_num;
    }

    public void setUi_num(int ui_num) {
        this.ui_num = ui_num;
    }
}
