// Stand-in for a Supersonic placement: its name and the reward it grants.
package com.supersonic.mediationsdk.model;

public class Placement {
    private final String name, rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name; this.rewardName = rewardName; this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() { return name; }

    public String getRewardName() { return rewardName; }

    public int getRewardAmount() { return rewardAmount; }
}
