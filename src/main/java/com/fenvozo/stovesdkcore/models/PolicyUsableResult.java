/*
 * Response that adds one PolicyUsableEntity to BaseResult's return code and message. The
 * constructor does not take the entity, so it stays null until setPolicy_management_usable is
 * called.
 */
package com.fenvozo.stovesdkcore.models;

public class PolicyUsableResult extends BaseResult {

    private PolicyUsableEntity policy_management_usable;

    public PolicyUsableResult(int returnCode, String returnMessage) {
        super( returnCode, returnMessage );
    }

    public PolicyUsableEntity getPolicy_management_usable() {
        return policy_management_usable;
    }

    public void setPolicy_management_usable(PolicyUsableEntity policy_management_usable) {
        this.policy_management_usable = policy_management_usable;
    }

}
