package com.ltad.core;

/**
 * What the Unity side hands to AdSDKApi.setUnityAdListener; the SDK keeps it and calls nothing on
 * it.
 */
public interface UnityAdListener {
}
