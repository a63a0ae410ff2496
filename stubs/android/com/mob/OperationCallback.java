// Stand-in for com.mob.OperationCallback (MobSDK): only the parameter type of
// MobSDK.submitPolicyGrantResult; the app passes null.
package com.mob;

public abstract class OperationCallback<T> {
}
