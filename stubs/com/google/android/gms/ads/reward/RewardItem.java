/*
 * Stand-in for the Google Mobile Ads SDK: the reward a rewarded ad grants.
 */
package com.google.android.gms.ads.reward;

/**
 * Empty here, unlike the SDK's RewardItem, which gives getType and getAmount.
 */
public interface RewardItem {
}
