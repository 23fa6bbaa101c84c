/*
 * Callback reporting the phone, profile and social state flags for a given userIdx.
 */
package com.lanteria.gumsabba.interfaces;

public interface IMemberStatus {
    public void onMemberStatus(String userIdx, boolean state_phone, boolean state_profile, boolean state_social);
}
