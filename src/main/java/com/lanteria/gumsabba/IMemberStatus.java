/*
 * Callback reporting a member id and whether it is a member, has a password and is adult.
 */
package com.lanteria.gumsabba;

public interface IMemberStatus {

	public void onMemberStatus(String memberId, boolean isMember, boolean isPwExists, boolean isAdult); 
}
