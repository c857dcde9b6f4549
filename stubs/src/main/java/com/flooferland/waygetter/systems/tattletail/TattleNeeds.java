// Stand-in for waygetter's TattleNeeds (not served by any registry): a Tattletail's feed, groom and battery levels (0..1).
package com.flooferland.waygetter.systems.tattletail;

public record TattleNeeds(float feed, float groom, float battery) {
    public float getFeed() { return feed; }
    public float getGroom() { return groom; }
    public float getBattery() { return battery; }
    public TattleNeeds copy(float feed, float groom, float battery) { return new TattleNeeds(feed, groom, battery); }
}
