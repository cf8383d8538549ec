/*
 * Callback interface that receives a single String identifier through onValue.
 */
package com.midabex.homebuh.listener;

public interface ValueListener {
    void onValue(String uid);
}
