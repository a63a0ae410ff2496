// Stand-in for com.mob.MobSDK (the SMS SDK's base): records the user's answer to the privacy policy.
package com.mob;

public class MobSDK {

    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
    }
}
